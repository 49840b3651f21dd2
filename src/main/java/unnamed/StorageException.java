package unnamed;

import android.os.Parcelable;

public class StorageException extends AppException {

  public static final Parcelable.Creator<StorageException> CREATOR = new ExceptionCreator<StorageException>(StorageException.class);
}
