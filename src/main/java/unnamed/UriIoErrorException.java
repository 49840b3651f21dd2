/*
 * A UriIoException subtype whose one-argument form passes a null cause.
 */
package unnamed;

import android.net.Uri;

public class UriIoErrorException extends UriIoException {

  public UriIoErrorException(Uri uri) {
    this(uri, null);
  }

  public UriIoErrorException(Uri uri, Throwable throwable) {
    super(uri, throwable);
  }

}
