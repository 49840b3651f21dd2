package unnamed;

import android.os.Parcelable;

public class InvalidNameException extends AppException {

  public static final Parcelable.Creator<InvalidNameException> CREATOR = new ExceptionCreator<InvalidNameException>(InvalidNameException.class);
}
