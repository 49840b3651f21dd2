/*
 * Holds a uri and an optional cause, parcelled as the uri then the cause; unlike the sibling
 * exceptions, it does not check the uri for null.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UriIoException extends AppException {

  public final Uri uri;

  public UriIoException(Uri uri, Throwable throwable) {
    super(throwable);
    this.uri = uri;
  }

  public static final Parcelable.Creator<UriIoException> CREATOR =
      new ExceptionCreator<UriIoException>(UriIoException.class) {
        @Override
        protected UriIoException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          // The cause comes back through readValue with the given class loader and may be null,
          // matching the null cause the subclasses pass.
          Throwable cause = (Throwable) source.readValue(classLoader);
          return new UriIoException(uri, cause);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeValue(getCause());
  }

}
