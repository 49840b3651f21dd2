/*
 * Holds a uri and parcels only that uri; the creator reads it back and rebuilds the exception
 * through the same checked constructor.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class RestrictedException extends AppException {
  public final Uri uri;

  public RestrictedException(Uri uri) {
    super();
    // A null uri throws NullPointerException here, so writeFields can call writeToParcel on it
    // without a check.
    this.uri = Preconditions.checkNotNull(uri);
  }

  public static final Parcelable.Creator<RestrictedException> CREATOR =
      new ExceptionCreator<RestrictedException>(RestrictedException.class) {
        @Override
        protected RestrictedException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          return new RestrictedException(uri);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
  }
}
