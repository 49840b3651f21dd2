package com.weltaza.astrq.module.google;

import android.os.Parcelable;

import unnamed.AppException;

public class GoogleException extends AppException {

  public static final Parcelable.Creator<GoogleException> CREATOR = new ExceptionCreator<GoogleException>(GoogleException.class);
}
