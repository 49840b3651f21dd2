package com.weltaza.astrq.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.weltaza.astrq.ASTRO;

/**
 * The app's resources.
 */
public final class AppResources {

    private AppResources() {
    }

    public static String getString(int id) {
        return ASTRO.getInstance().getString(id);
    }

    public static Uri rawResourceUri(int id) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ASTRO.getInstance().getPackageName() + "/" + id);
    }
}
