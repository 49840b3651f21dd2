package unnamed;

import android.os.Parcelable;

public class ReadOnlyException extends AppException {

  public static final Parcelable.Creator<ReadOnlyException> CREATOR = new ExceptionCreator<ReadOnlyException>(ReadOnlyException.class);
}
