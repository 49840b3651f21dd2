package unnamed;

import android.net.Uri;
import android.os.Parcelable;

public class FileAccessException extends AppException {

  public FileAccessException() {
  }

  /** The file at the uri could not be reached or read. */
  public FileAccessException(Uri uri) {
    super(uri.toString());
  }

  public static final Parcelable.Creator<FileAccessException> CREATOR = new ExceptionCreator<FileAccessException>(FileAccessException.class);
}
