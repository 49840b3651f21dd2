package com.weltaza.astrq.module.one_drive;

import android.os.Parcelable;

import unnamed.AppException;

public class GoogleDriveOneDriveException extends AppException {

  public static final Parcelable.Creator<GoogleDriveOneDriveException> CREATOR = new ExceptionCreator<GoogleDriveOneDriveException>(GoogleDriveOneDriveException.class);
}
