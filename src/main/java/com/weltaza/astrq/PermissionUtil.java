package com.weltaza.astrq;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions the app needs (storage) and the ways to get them.
 */
public final class PermissionUtil {
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int REQUEST_CODE = 1;

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static boolean needsPermissions(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGranted(int flags) {
        return hasFlag(flags, 1);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccountsPermission(Context context) {
        return hasPermission(context, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Asks through the helper when one is given, so its result handling follows the request.
     */
    public static void requestAccountsPermission(FragmentActivity activity, boolean showRationale, PermissionHelper helper) {
        String[] permissions = {Manifest.permission.GET_ACCOUNTS};
        if (helper != null) {
            helper.requestPermissions(showRationale, permissions);
        } else {
            requestPermissions(activity, permissions);
        }
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void requestAllPermissions(Activity activity) {
        requestPermissions(activity, REQUIRED_PERMISSIONS);
    }

    private PermissionUtil() {
    }
}
