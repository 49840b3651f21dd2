package com.weltaza.astrq.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission the Facebook login has to ask for (again when rerequest is set).
 */
public class FacebookPermissionException extends FacebookAuthException {
    public static final Parcelable.Creator<FacebookPermissionException> CREATOR = new ExceptionCreator<FacebookPermissionException>(
            FacebookPermissionException.class) {
        @Override
        protected FacebookPermissionException readFromParcel(Parcel source, ClassLoader loader) {
            return new FacebookPermissionException(source.readString(), source.readInt() != 0);
        }
    };

    public final String permission;
    public final boolean rerequest;

    public FacebookPermissionException(String permission, boolean rerequest) {
        super(permission);
        this.permission = permission;
        this.rerequest = rerequest;
    }

    @Override
    public void writeFields(Parcel dest, int flags) {
        dest.writeString(permission);
        dest.writeInt(rerequest ? 1 : 0);
    }
}
