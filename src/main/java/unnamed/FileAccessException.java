package unnamed;

import android.os.Parcelable;

public class FileAccessException extends AppException {

  public static final Parcelable.Creator<FileAccessException> CREATOR = new ExceptionCreator<FileAccessException>(FileAccessException.class);
}
