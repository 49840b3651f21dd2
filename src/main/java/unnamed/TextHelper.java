package unnamed;

import java.util.Iterator;

/** Null-safe text helpers of the usage engine. */
public final class TextHelper {

    private TextHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a non-empty run of decimal digits, with an optional leading minus sign. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    public static String join(Iterable<?> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (Iterator<?> it = parts.iterator(); it.hasNext(); ) {
            joined.append(it.next());
            if (it.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }

    /** The text with every character that XML 1.0 does not allow left out; null becomes empty. */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF)
                    || Character.isSurrogate(c) || (c >= 0xE000 && c <= 0xFFFD)) {
                clean.append(c);
            }
        }
        return clean.toString();
    }
}
