package unnamed;

import android.net.Uri;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.util.UriUtils;

/**
 * Tells content observers that a file changed; its directory changed with it.
 */
public class ChangeNotifier {

    public static void notifyChange(Uri uri, boolean isDeletion) {
        ASTRO.getInstance().getContentResolver().notifyChange(uri, null);
        Uri parent = UriUtils.getParent(uri);
        if (parent != null) {
            ASTRO.getInstance().getContentResolver().notifyChange(parent, null);
        }
    }
}
