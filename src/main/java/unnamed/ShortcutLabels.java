package unnamed;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet.LocationType;

/**
 * The label of a shortcut's kind of location, such as its cloud service.
 */
public final class ShortcutLabels {

    /** Returns 0 when the kind has no label of its own. */
    public static int getLabelResId(ShortcutBase shortcut) {
        switch (shortcut.getIcon(LocationType.DIR)) {
            case DRIVE: return R.string.google_drive;
            case ONEDRIVE: return R.string.onedrive;
            case DROPBOX: return R.string.dropbox;
            case BOX: return R.string.box;
            case FACEBOOK: return R.string.facebook;
            default: return 0;
        }
    }

    private ShortcutLabels() {
    }
}
