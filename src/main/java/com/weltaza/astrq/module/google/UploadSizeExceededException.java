package com.weltaza.astrq.module.google;

import android.os.Parcelable;

import unnamed.AppException;

public class UploadSizeExceededException extends AppException {

  public static final Parcelable.Creator<UploadSizeExceededException> CREATOR = new ExceptionCreator<UploadSizeExceededException>(UploadSizeExceededException.class);
}
