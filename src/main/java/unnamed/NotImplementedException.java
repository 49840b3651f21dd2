package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no fields, so parcelling writes nothing and reading creates a fresh instance.
 * FileNode.duplicate always throws it.
 */
public class NotImplementedException extends AppException {

  public static final Parcelable.Creator<NotImplementedException> CREATOR =
      new ExceptionCreator<NotImplementedException>(NotImplementedException.class) {
        @Override
        protected NotImplementedException readFromParcel(Parcel source, ClassLoader classLoader) {
          return new NotImplementedException();
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    // Nothing to do
  }

}
