package unnamed;

import android.os.Parcelable;

/**
 * A stored credential can't be read back.
 */
public class CredentialsCorruptException extends AppException {

  public CredentialsCorruptException() {
  }

  public CredentialsCorruptException(Throwable cause) {
    super(cause);
  }

  public static final Parcelable.Creator<CredentialsCorruptException> CREATOR =
      new ExceptionCreator<CredentialsCorruptException>(CredentialsCorruptException.class);
}
