/*
 * Subtype of UriIoException that adds only a constructor leaving the cause null.
 */
package unnamed;

import android.net.Uri;

public class UriIoFailureException extends UriIoException {

  public UriIoFailureException(Uri uri) {
    this(uri, null);
  }

  public UriIoFailureException(Uri uri, Throwable throwable) {
    super(uri, throwable);
  }

}
