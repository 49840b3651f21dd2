/*
 * Reports a failed operation on a uri, which must be non-null, optionally with the underlying
 * cause.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class FailedOperationException extends AppException {

  public final Uri uri;

  public FailedOperationException(Uri uri) {
    super();
    this.uri = Preconditions.checkNotNull(uri);
  }

  public FailedOperationException(Uri uri, Throwable throwable) {
    super(throwable);
    this.uri = Preconditions.checkNotNull(uri);
  }

  public static final Parcelable.Creator<FailedOperationException> CREATOR =
      new ExceptionCreator<FailedOperationException>(FailedOperationException.class) {
        @Override
        protected FailedOperationException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          // The cause is written with writeValue after the uri, so it is read back in that order
          // and may come back null when there was none.
          Throwable cause = (Throwable) source.readValue(classLoader);
          return new FailedOperationException(uri, cause);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeValue(getCause());
  }

}
