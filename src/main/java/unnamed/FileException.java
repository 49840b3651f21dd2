/*
 * A file error with an optional message and cause; the class declares no fields, and its creator
 * is built from the class alone.
 */
package unnamed;

import android.os.Parcelable;

public class FileException extends AppException {

  public FileException() {
    super();
  }

  public FileException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public FileException(String detailMessage) {
    super(detailMessage);
  }

  public static final Parcelable.Creator<FileException> CREATOR =
      new ExceptionCreator<FileException>(FileException.class);

}
