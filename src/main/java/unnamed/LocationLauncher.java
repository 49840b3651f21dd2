package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.weltaza.astrq.MainActivity2;

/**
 * Opens a location shortcut: its own activity when it names one, else the main screen.
 */
public class LocationLauncher {
    public static void open(Activity activity, Shortcut shortcut) {
        Intent intent = shortcut.getIntent();
        if (intent.getComponent() == null) {
            intent.setClass(activity, MainActivity2.class).setAction(Intent.ACTION_VIEW);
        }
        activity.startActivity(intent);
    }
}
