package com.weltaza.astrq.module.dropbox;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppException;

/**
 * The Dropbox account of uri is not signed in, or its token was refused: the job waits for
 * DropboxLoginDialog.
 */
public class DropboxException extends AppException {
    public final Uri uri;

    public DropboxException(Uri uri) {
        super(String.valueOf(uri));
        this.uri = uri;
    }

    public static final Parcelable.Creator<DropboxException> CREATOR =
            new ExceptionCreator<DropboxException>(DropboxException.class) {
                @Override
                protected DropboxException readFromParcel(Parcel source, ClassLoader classLoader) {
                    return new DropboxException(Uri.CREATOR.createFromParcel(source));
                }
            };

    @Override
    public void writeFields(Parcel dest, int flags) {
        uri.writeToParcel(dest, flags);
    }
}
