package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server holding the uri could not be reached.
 */
public class RemoteAccessException extends UriException {

  public RemoteAccessException(Uri uri) {
    super(uri);
  }

  public static final Parcelable.Creator<RemoteAccessException> CREATOR =
      new ExceptionCreator<RemoteAccessException>(RemoteAccessException.class) {
        @Override
        protected RemoteAccessException readFromParcel(Parcel source, ClassLoader classLoader) {
          RemoteAccessException e = new RemoteAccessException(Uri.CREATOR.createFromParcel(source));
          source.readValue(classLoader);
          return e;
        }
      };
}
