package com.weltaza.astrq.module.dropbox;

import android.net.Uri;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.util.AppResources;

import unnamed.LocationBuilder;
import unnamed.MimeType;
import unnamed.ShortcutBase.ShortcutType;

public class DropboxHelper {
    /** @return the Dropbox location offered in the navigation panel before an account is added */
    public static LocationBuilder createNavLocation(long timestamp) {
        LocationBuilder lb = new LocationBuilder(
                ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD);
        lb.setLabel(AppResources.getString(R.string.dropbox));
        lb.setIcon(IconSet.LocationType.DROPBOX);
        lb.setTimeStamp(timestamp);
        lb.setMimeType(MimeType.DIRECTORY.toString());
        lb.setUri(Uri.parse("dropbox:///"));
        lb.getExtras().putBoolean("signup", true);
        return lb;
    }
}
