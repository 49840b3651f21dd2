package com.weltaza.astrq;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import unnamed.PermissionRationaleDialog;

/**
 * Requests runtime permissions for an activity and reads the answer: flag 1 when every required
 * permission is granted. With the rationale on, a refusal shows PermissionRationaleDialog (asking
 * again, or sending the user to the app settings once Android no longer asks).
 */
public class PermissionHelper implements Parcelable {
    public static final Creator<PermissionHelper> CREATOR = new Creator<PermissionHelper>() {
        @Override
        public PermissionHelper createFromParcel(Parcel source) {
            PermissionHelper helper = new PermissionHelper(null);
            helper.showRationale = source.readInt() != 0;
            return helper;
        }

        @Override
        public PermissionHelper[] newArray(int size) {
            return new PermissionHelper[size];
        }
    };

    private Activity activity;
    private boolean showRationale = true;
    private boolean autoRequest;
    private boolean requesting;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    public void setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * 1 when every permission is held; otherwise 0, after asking for them when auto-request is on.
     */
    public int check(String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionUtil.hasPermission(activity, permission)) {
                if (autoRequest && !requesting) {
                    requestPermissions(showRationale, permissions);
                }
                return 0;
            }
        }
        return 1;
    }

    public void requestPermissions(boolean showRationale, String[] permissions) {
        this.showRationale = showRationale;
        requesting = true;
        request(permissions);
    }

    public void request(String[] permissions) {
        PermissionUtil.requestPermissions(activity, permissions);
    }

    public int handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PermissionUtil.REQUEST_CODE) {
            return 0;
        }
        requesting = false;
        boolean granted = permissions.length > 0 || !PermissionUtil.needsPermissions(activity);
        for (String permission : permissions) {
            granted &= PermissionUtil.hasPermission(activity, permission);
        }
        if (granted) {
            return 1;
        }
        if (showRationale && activity instanceof AppCompatActivity) {
            boolean askAgain = false;
            for (int i = 0; i < permissions.length; i++) {
                askAgain |= grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
            PermissionRationaleDialog dialog = PermissionRationaleDialog.newInstance(!askAgain, permissions);
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), dialog.getDialogTag());
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showRationale ? 1 : 0);
    }
}
