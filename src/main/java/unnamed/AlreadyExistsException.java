package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exception sub-class providing the Uri to a file that cannot be created because a file
 * of the same name/path already exists.
 */
public class AlreadyExistsException extends AppException {

  public final Uri uri;

  /**
   * FileNode throws this with the target uri when the target exists and overwrite is not set.
   */
  public AlreadyExistsException(Uri uri) {
    super();
    // uri is stored without a null check.
    this.uri = uri;
  }

  public static final Parcelable.Creator<AlreadyExistsException> CREATOR =
      new ExceptionCreator<AlreadyExistsException>(AlreadyExistsException.class) {
        @Override
        protected AlreadyExistsException readFromParcel(Parcel source, ClassLoader classLoader) {
          // The uri is the only parcelled field.
          Uri uri = Uri.CREATOR.createFromParcel(source);
          return new AlreadyExistsException(uri);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
  }

}
