/*
 * Carries a Drive lookup failure as one ErrorType, each naming a string resource for the
 * user-facing message, plus an optional URI. Only the enum name crosses a Parcel: writeFields
 * writes it and the CREATOR reads it back with valueOf, so the URI, the message and the cause are
 * dropped.
 */
package com.weltaza.astrq.module.google.drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.R;

import unnamed.AppException;
import unnamed.Logger;

public class DriveNotFoundException extends AppException {

	public static final Parcelable.Creator<DriveNotFoundException> CREATOR = new ExceptionCreator<DriveNotFoundException>( DriveNotFoundException.class ) {
		@Override
		protected DriveNotFoundException readException( Parcel parcel, ClassLoader loader ) {
			return readFromParcel( parcel, loader );
		}

		protected DriveNotFoundException readFromParcel( Parcel parcel, ClassLoader loader ) {
			String errorTypeString = parcel.readString();
			// valueOf throws IllegalArgumentException for a name that is not a constant, so the
			// writer and the reader must share the same enum names.
			ErrorType errorType = ErrorType.valueOf( errorTypeString );
			return new DriveNotFoundException(errorType);
		}
	};

	public static enum ErrorType {
		FileDoesntExist( R.string.googledrive_error_file_doesnt_exist_message ),
		Generic( R.string.googledrive_error_generic_message ),
		ConnectionError( R.string.connection_failed ),
		AccountDoesntExist( R.string.account_not_available );
		
		public final int message;
		
		ErrorType(int res) {
			this.message = res;
		}
	};
	public final ErrorType errorType;

	/**
	 * Set only by the two-argument constructor; it is null otherwise and after unparcelling.
	 */
	public Uri uri = null;
	
	public DriveNotFoundException() {
		super();
		errorType = ErrorType.Generic;
	}

	public DriveNotFoundException(ErrorType type) {
		Logger.info(this, "DriveFileDoesntExistException CREATED");
		errorType = type;
	}
	
	public DriveNotFoundException(ErrorType e, Uri u){
		Logger.info(this, "DriveDoesntExistException CREATED");
		errorType = e;
		uri = u;
	}

	@Override
	public void writeFields( Parcel dest, int flags ) {
		dest.writeString(errorType.name());
    }
}
