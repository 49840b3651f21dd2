package com.weltaza.astrq.module.one_drive;

import android.net.Uri;
import android.os.Parcelable;

import unnamed.AppException;

public class OneDriveException extends AppException {
    public OneDriveException() {
    }

    /**
     * The request to uri was refused: the account's sign-in is missing or no longer valid.
     */
    public OneDriveException(Uri uri) {
        super(String.valueOf(uri));
    }

    public static final Parcelable.Creator<OneDriveException> CREATOR = new ExceptionCreator<>(OneDriveException.class);
}
