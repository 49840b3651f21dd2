/*
 * Holds the uri of a missing item and parcels just that uri; FileNode raises it when its subclass
 * cannot open a stream for the file.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

/**
 * An exception sub-class that provides the identification of a file that does not exist.
 */
public class ItemNotFoundException extends AppException {

  public final Uri uri;

  public ItemNotFoundException(Uri uri) {
    super();
    // checkNotNull throws NullPointerException for a null uri, so writeFields always has a uri to
    // write.
    this.uri = Preconditions.checkNotNull(uri);
  }

  public static final Parcelable.Creator<ItemNotFoundException> CREATOR =
      new ExceptionCreator<ItemNotFoundException>(ItemNotFoundException.class) {
        @Override
        protected ItemNotFoundException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          return new ItemNotFoundException(uri);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
  }

}
