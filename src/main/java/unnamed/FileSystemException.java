package unnamed;

import android.os.Parcelable;

public class FileSystemException extends AppException {
    public static final Parcelable.Creator<FileSystemException> CREATOR = new ExceptionCreator<>(FileSystemException.class);
}
