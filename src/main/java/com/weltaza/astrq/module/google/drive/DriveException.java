/*
 * Checked exception for a failed Drive call; the constructors forward to AppException, and CREATOR
 * rebuilds instances from a Parcel through the generic ExceptionCreator.
 */
package com.weltaza.astrq.module.google.drive;

import android.os.Parcelable;

import unnamed.AppException;

public class DriveException extends AppException {

	public static final Parcelable.Creator<DriveException> CREATOR = new ExceptionCreator<DriveException>(
			DriveException.class );

	public DriveException() {
		super();
	}

	public DriveException( String message, Throwable cause ) {
		super( message, cause );
	}

	public DriveException( String message ) {
		super( message );
	}

	public DriveException( Throwable cause ) {
		super( cause );
	}

}
