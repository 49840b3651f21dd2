package unnamed;

import android.net.Uri;

/**
 * The documents provider has no document at the uri.
 */
public class DocumentNotFoundException extends ItemNotFoundException {

  public DocumentNotFoundException(Uri uri) {
    super(uri);
  }
}
