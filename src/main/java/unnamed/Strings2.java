package unnamed;

import java.util.Locale;

/** String.format with a fixed locale, so that numbers in reports and SQL never follow the device's. */
public final class Strings2 {

    private Strings2() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
