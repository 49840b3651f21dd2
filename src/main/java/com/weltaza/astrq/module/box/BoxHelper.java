package com.weltaza.astrq.module.box;

import android.net.Uri;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.util.AppResources;

import unnamed.LocationBuilder;
import unnamed.MimeType;
import unnamed.ShortcutBase.ShortcutType;

public class BoxHelper {
    /** @return the Box location offered in the navigation panel before an account is added */
    public static LocationBuilder createNavLocation(long timestamp) {
        LocationBuilder lb = new LocationBuilder(
                ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD);
        lb.setLabel(AppResources.getString(R.string.box));
        lb.setIcon(IconSet.LocationType.BOX);
        lb.setTimeStamp(timestamp);
        lb.setMimeType(MimeType.DIRECTORY.toString());
        lb.setUri(Uri.parse("box:///"));
        lb.getExtras().putBoolean("signup", true);
        return lb;
    }
}
