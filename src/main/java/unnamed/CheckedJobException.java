package unnamed;

import android.os.Parcelable;

public class CheckedJobException extends AppException {
    public static final Parcelable.Creator<CheckedJobException> CREATOR = new ExceptionCreator<>(CheckedJobException.class);
}
