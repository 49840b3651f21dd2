package unnamed;

import android.content.Context;
import android.text.format.Formatter;

/**
 * A byte count as people read it, e.g. "1.5 MB".
 */
public final class FileSizeFormatter {

    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    private FileSizeFormatter() {
    }
}
