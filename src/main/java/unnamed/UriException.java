/*
 * Wraps an optional cause together with a required uri, and the one-argument form passes a null
 * cause. Parcelling writes the uri and then the cause via writeValue, and the creator reads both
 * back in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class UriException extends AppException {

  public final Uri uri;

  public UriException(Uri uri) {
    this(uri, null);
  }

  public UriException(Uri uri, Throwable throwable) {
    super(throwable);
    this.uri = Preconditions.checkNotNull(uri);
  }

  public static final Parcelable.Creator<UriException> CREATOR =
      new ExceptionCreator<UriException>(UriException.class) {
        @Override
        protected UriException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          Throwable cause = (Throwable) source.readValue(classLoader);
          return new UriException(uri, cause);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeValue(getCause());
  }

}
