package unnamed;

import android.net.Uri;

/**
 * How a file is handed to another app: through a chooser or not, with read access granted or not.
 */
public class OpenOptions {
    public final Uri uri;
    public final boolean chooser;
    public final boolean grantRead;

    public OpenOptions(Uri uri, boolean chooser, boolean grantRead) {
        this.uri = uri;
        this.chooser = chooser;
        this.grantRead = grantRead;
    }
}
