package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.weltaza.astrq.MainActivity2;

import java.util.List;

/**
 * Opens locations: a shortcut's own activity, or else the main screen at the shortcut's address.
 */
public final class LocationLauncher {

    public static void open(Activity activity, Shortcut shortcut) {
        Intent intent = shortcut.getIntent();
        if (intent.getComponent() == null) {
            intent.setClass(activity, MainActivity2.class).setAction(Intent.ACTION_VIEW);
        }
        activity.startActivity(intent);
    }

    /** Opens the first of the shortcuts, if any. */
    public static void launch(HostActivity host, List<? extends Shortcut> shortcuts) {
        if (!shortcuts.isEmpty()) {
            open(host, shortcuts.get(0));
        }
    }

    private LocationLauncher() {
    }
}
