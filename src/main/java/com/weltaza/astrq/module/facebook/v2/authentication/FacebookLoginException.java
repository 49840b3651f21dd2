/*
 * Login failure in the Facebook authentication flow, such as an expired access token. It has its
 * own CREATOR so that unparceling restores this type rather than its parent.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.os.Parcelable;

public class FacebookLoginException extends FacebookAuthException {
    public static final Parcelable.Creator<FacebookLoginException> CREATOR = new ExceptionCreator<FacebookLoginException>(
            FacebookLoginException.class);

    public FacebookLoginException() {
        super();
    }

    public FacebookLoginException(String fileUri) {
        super(fileUri);
    }

    public FacebookLoginException(String fileUri, Throwable throwable) {
        super(fileUri, throwable);
    }
}
