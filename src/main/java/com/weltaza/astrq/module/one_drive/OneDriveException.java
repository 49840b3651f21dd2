package com.weltaza.astrq.module.one_drive;

import android.os.Parcelable;

import unnamed.AppException;

public class OneDriveException extends AppException {
    public static final Parcelable.Creator<OneDriveException> CREATOR = new ExceptionCreator<>(OneDriveException.class);
}
