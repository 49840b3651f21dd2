/*
 * Carries a file name as a string, which may be null, and parcels that single string.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exception sub-class providing the name of a file.
 */
public class NamedFileException extends AppException {

  public final String fileName;

  public NamedFileException(String fileName) {
    super();
    this.fileName = fileName;
  }

  public static final Parcelable.Creator<NamedFileException> CREATOR =
      new ExceptionCreator<NamedFileException>(NamedFileException.class) {
        @Override
        protected NamedFileException readFromParcel(Parcel source, ClassLoader classLoader) {
          // readString returns what writeString stored, including null, so a null name survives
          // the round trip.
          String fileName = source.readString();
          return new NamedFileException(fileName);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    dest.writeString(fileName);
  }

}
