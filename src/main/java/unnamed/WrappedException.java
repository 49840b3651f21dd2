package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class WrappedException extends AppException {

  public final Exception exception;

  /**
   * The exception is also set as the cause. A null argument reaches super first and is then
   * rejected by the check.
   */
  public WrappedException(Exception exception) {
    super(exception);
    this.exception = Preconditions.checkNotNull(exception);
  }

  public static final Parcelable.Creator<WrappedException> CREATOR =
      new ExceptionCreator<WrappedException>(WrappedException.class) {
        @Override
        protected WrappedException readFromParcel(Parcel source, ClassLoader classLoader) {
          // The wrapped exception is parcelled (writeValue stores it as a Serializable), then the
          // stack trace, so that the trace is the failure's, not the reader's.
          Exception exception = (Exception) source.readValue(classLoader);
          WrappedException wrapped = new WrappedException(exception);
          wrapped.setStackTrace((StackTraceElement[]) source.readSerializable());
          return wrapped;
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    dest.writeValue(exception);
    dest.writeSerializable(getStackTrace());
  }

}
