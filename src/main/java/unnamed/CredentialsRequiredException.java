/*
 * Signals that the user must sign in before an operation on a uri can go ahead, and carries the
 * string resource ids of the prompts to show. The exception is parcelled as the uri followed by
 * the id array, and the creator reads them back in that same order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astrq.R;

/**
 * An exception sub-class indicating that a user is to authenticate/login to a service in
 * order to perform an operation.
 */
public class CredentialsRequiredException extends AppException {

  public final Uri uri;

  public final int[] promptIds;

  public CredentialsRequiredException(Uri uri) {
    this(uri, R.string.username, R.string.password);
  }

  public CredentialsRequiredException(Uri uri, int... promptIds) {
    this.uri = Preconditions.checkNotNull(uri);
    // A null or empty prompt array is rejected, so every instance asks for at least one value.
    Preconditions.checkArgument(promptIds != null && promptIds.length > 0);
    this.promptIds = promptIds;
  }

  public static final Parcelable.Creator<CredentialsRequiredException> CREATOR =
      new ExceptionCreator<CredentialsRequiredException>(CredentialsRequiredException.class) {
        @Override
        protected CredentialsRequiredException readFromParcel(Parcel source,
            ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          int[] promptIds = source.createIntArray();
          return new CredentialsRequiredException(uri, promptIds);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeIntArray(promptIds);
  }

}
