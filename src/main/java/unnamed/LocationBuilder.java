package unnamed;

import android.net.Uri;

/**
 * A shortcut to a folder or account location.
 */
public class LocationBuilder extends Shortcut {
    public LocationBuilder(ShortcutType... types) {
        super(types);
    }

    public LocationBuilder(Uri uri) {
        setUri(uri);
    }
}
