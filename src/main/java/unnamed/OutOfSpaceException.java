package unnamed;

import android.os.Parcelable;

public class OutOfSpaceException extends AppException {

  public static final Parcelable.Creator<OutOfSpaceException> CREATOR = new ExceptionCreator<OutOfSpaceException>(OutOfSpaceException.class);
}
