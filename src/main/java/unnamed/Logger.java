package unnamed;

import android.util.Log;

/**
 * The app's logging facade over {@link android.util.Log}. Every level takes a tag (a String, a Class or
 * the calling object) and the parts of the message; a Throwable among the parts is logged with its trace.
 */
public class Logger {

    private static final int MAX_TAG = 23;

    public static String format(String format, Object... args) {
        return Strings2.format(format, args);
    }

    public static String formatMessage(String format, Object... args) {
        return format(format, args);
    }

    public static String a(String format, Object... args) {
        return format(format, args);
    }

    public static void trace(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void verbose(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void fine(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void dump(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void d(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debug(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void logDebug(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void log(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void logMessage(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void i(Object tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void info(Object tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void notice(Object tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void w(Object tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void k(Object tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warn(Object tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warning(Object tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void logWarning(Object tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void e(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void error(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logError(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logException(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void severe(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void alert(Object tag, Object... parts) { write(Log.ASSERT, tag, parts); }
    public static void critical(Object tag, Object... parts) { write(Log.ASSERT, tag, parts); }

    static String tagOf(Object tag) {
        String name = tag instanceof String ? (String) tag
                : tag instanceof Class ? ((Class<?>) tag).getSimpleName()
                : tag == null ? "null" : tag.getClass().getSimpleName();
        return name.length() > MAX_TAG ? name.substring(0, MAX_TAG) : name;
    }

    private static void write(int priority, Object tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        Throwable thrown = null;
        for (Object part : parts == null ? new Object[] {null} : parts) {
            if (part instanceof Throwable && thrown == null) {
                thrown = (Throwable) part;
            } else {
                message.append(part);
            }
        }
        if (thrown != null) {
            message.append('\n').append(Log.getStackTraceString(thrown));
        }
        Log.println(priority, tagOf(tag), message.toString());
    }
}
