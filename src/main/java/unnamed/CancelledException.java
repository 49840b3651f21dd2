package unnamed;

import android.os.Parcelable;

public class CancelledException extends AppException {

  public static final Parcelable.Creator<CancelledException> CREATOR = new ExceptionCreator<CancelledException>(CancelledException.class);
}
