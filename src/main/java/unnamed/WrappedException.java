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
          // The wrapped exception is the only parcelled field; writeValue stores it as a
          // Serializable.
          Exception exception = (Exception) source.readValue(classLoader);
          return new WrappedException(exception);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    dest.writeValue(exception);
  }

}
