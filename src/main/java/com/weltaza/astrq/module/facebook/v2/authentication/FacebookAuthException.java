/*
 * Base exception for Facebook authentication failures. Its CREATOR lets instances travel as
 * Parcelables, as FacebookLoginFragment does with its arguments Bundle.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.os.Parcelable;

import unnamed.AppException;

public class FacebookAuthException extends AppException {
    public static final Parcelable.Creator<FacebookAuthException> CREATOR = new ExceptionCreator<FacebookAuthException>(
            FacebookAuthException.class);

    public FacebookAuthException() {
        super();
    }

    public FacebookAuthException(String fileUri) {
        super(fileUri);
    }

    public FacebookAuthException(String fileUri, Throwable throwable) {
        super(fileUri, throwable);
    }
}
