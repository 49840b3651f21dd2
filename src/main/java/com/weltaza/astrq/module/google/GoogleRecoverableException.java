package com.weltaza.astrq.module.google;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppException;

/**
 * A Google sign-in failure the user can recover from by starting the carried Intent.
 */
public class GoogleRecoverableException extends AppException {
    public static final Parcelable.Creator<GoogleRecoverableException> CREATOR = new ExceptionCreator<GoogleRecoverableException>(GoogleRecoverableException.class) {
        @Override
        protected GoogleRecoverableException readFromParcel(Parcel source, ClassLoader loader) {
            return new GoogleRecoverableException((Intent) source.readParcelable(loader));
        }
    };

    public final Intent intent;

    public GoogleRecoverableException(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void writeFields(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }
}
