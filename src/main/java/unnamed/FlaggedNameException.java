/*
 * Carries a path and a boolean flag, and passes the flag to setFlag when built with both; the
 * no-argument form leaves the path null and the flag false.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class FlaggedNameException extends AppException {

  public final String path;
  public final boolean flag;

  public FlaggedNameException() {
    this.flag = false;
    this.path = null;
  }

  public FlaggedNameException(String path, boolean flag) {
    this.path = path;
    this.flag = flag;
    setFlag(flag);
  }

  public static final Parcelable.Creator<FlaggedNameException> CREATOR =
      new ExceptionCreator<FlaggedNameException>(FlaggedNameException.class) {
        @Override
        protected FlaggedNameException readFromParcel(Parcel source, ClassLoader classLoader) {
          String path = source.readString();
          // The flag travels as one byte written after the path string, 1 for true and 0 for
          // false.
          boolean flag = (source.readByte() != 0);
          return new FlaggedNameException(path, flag);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    dest.writeString(this.path);
    dest.writeByte((byte) (this.flag ? 1 : 0));
  }

}
