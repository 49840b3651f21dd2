package unnamed;

import android.net.Uri;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astrq.util.AppResources;

import java.util.ArrayList;
import java.util.List;

import unnamed.ShortcutBase.ShortcutType;

/**
 * The Facebook location shortcuts.
 */
public final class BoxShortcuts {
    /** @return the Facebook location offered before signing in: it starts the sign-in */
    public static LocationBuilder createNavLocation() {
        LocationBuilder lb = new LocationBuilder(
                ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD);
        lb.setLabel(AppResources.getString(R.string.facebook));
        lb.setIcon(IconSet.LocationType.FACEBOOK);
        lb.setTimeStamp(System.currentTimeMillis() - 3);
        lb.setMimeType(MimeType.DIRECTORY.toString());
        lb.setUri(Uri.parse("facebook:///"));
        lb.putExtra("signup", true);
        lb.setActivityClass(FacebookLoginActivity.class);
        return lb;
    }

    /** @return the location of the signed-in Facebook user */
    public static Shortcut create(String userId, String name) {
        LocationBuilder lb = new LocationBuilder(ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD, ShortcutType.ACCOUNT);
        lb.setLabel(name);
        lb.setIcon(IconSet.LocationType.FACEBOOK);
        lb.setHomeIcon(IconSet.LocationType.IC_FACEBOOK);
        lb.setMimeType(MimeType.DIRECTORY.toString());
        lb.setUri(Uri.parse("facebook://" + userId + "/"));
        lb.updateTimeStamp();
        return lb;
    }

    /** @return the signed-in Facebook locations */
    public static List<Shortcut> getShortcuts() {
        List<Shortcut> facebook = new ArrayList<>();
        for (Shortcut shortcut : ShortcutManager.getShortcutsByFlags(ShortcutType.ACCOUNT)) {
            if ("facebook".equals(shortcut.getUri().getScheme())) {
                facebook.add(shortcut);
            }
        }
        return facebook;
    }

    private BoxShortcuts() {
    }
}
