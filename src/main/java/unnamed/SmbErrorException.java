/*
 * Exception carrying an SmbErrorCode; checkLastError builds it from the file system's last error
 * after an operation returns nothing. Auth-failure codes become a CredentialsRequiredException
 * that asks for username, workgroup/domain and password. BAD_NET_RESP on the root and BAD_NETPATH
 * get localized messages, and other failing codes use a generic message with the code's name. The
 * exception is Parcelable and writes only the code's name.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluepeach.io.BlueFileSystem;
import com.google.common.base.Preconditions;
import com.weltaza.astrq.R;
import com.weltaza.astrq.util.AppResources;

import lombok.SneakyThrows;

public class SmbErrorException extends AppException {
  private static final Class<SmbErrorException> TAG = SmbErrorException.class;

  public final SmbErrorCode errorCode;

  /**
   * SneakyThrows lets the checked CredentialsRequiredException from throwAuthError escape, even
   * though this method declares no throws clause.
   */
  @SneakyThrows
  static final void checkLastError(SmbFile smbFile) {
    Logger.debug(TAG, "checkLastError");
    try {
      final SmbErrorCode error = SmbErrorCode.getLastError2();
      Logger.warn(TAG, "BlueError: ", error.name());
      if (error.throwOnError) {
        Logger.warn(TAG, "Last BlueError should be thrown. BlueError: ", error.name());

        // Checked first, so an auth failure on the root still asks for credentials instead of
        // showing the no-shares message.
        if (SmbErrorCode.authFailureCodes.contains(error)) {
          throwAuthError(smbFile);
        } else if (error.equals(SmbErrorCode.BAD_NET_RESP)
            && BlueFileSystem.getFileSystem().isRoot(smbFile.file)) {
          Logger.debug(TAG, "Couldn't find any master browsers, throwing BlueErrorException with message");
          throw new SmbErrorException(error, AppResources.getString(R.string.no_shares_found));
        } else if (error.equals(SmbErrorCode.BAD_NETPATH)) {
          throw new SmbErrorException(error, AppResources.getString(R.string.network_path_not_found));
        } else {
          Logger.debug(TAG, "Throwing BlueErrorException");
          throw new SmbErrorException(error);
        }
      }
    } catch (IllegalArgumentException e) {
      // An unknown last-error code is logged and swallowed, so the caller continues as if no error
      // occurred.
      Logger.error(TAG, e, "Last error returned an unknown error!");
    }
  }

  /**
   * Declared to return an exception but always throws, so callers can write throw
   * throwAuthError(...) and satisfy the compiler's reachability rules.
   */
  static final CredentialsRequiredException throwAuthError(SmbFile smbFile)
      throws CredentialsRequiredException {
    Logger.warn(TAG, "Throwing AuthenticationException for file ", smbFile);

    throw new CredentialsRequiredException(smbFile.uri, R.string.username,
        R.string.workgroup_domain, R.string.password);
  }

  SmbErrorException(SmbErrorCode error) {
    this(error, "BlueError: " + error.name());
  }

  SmbErrorException(SmbErrorCode error, String message) {
    super(message);

    // Rejects SUCCESS and NO_MORE_FILES, the only codes whose throwOnError is false.
    Preconditions.checkArgument(error.throwOnError,
        "Can't make an error for an error with throwOnError as false ~_~");

    this.errorCode = error;
  }

  @Override
  public void writeFields(Parcel dest, int flags) {
    // Only the constant's name is written, so a custom message such as the no-shares text is not
    // carried across; readException rebuilds the exception with the default message.
    dest.writeString(this.errorCode.name());
  }

  public static final Parcelable.Creator<SmbErrorException> CREATOR =
      new AppException.ExceptionCreator(SmbErrorException.class) {
        @Override
        protected AppException create(Parcel in, ClassLoader classLoader) {
          return readException(in, classLoader);
        }

        protected SmbErrorException readException(Parcel in, ClassLoader classLoader) {
          // valueOf throws IllegalArgumentException if the name read back matches no constant.
          SmbErrorCode error = SmbErrorCode.valueOf(in.readString());
          return new SmbErrorException(error);
        }
      };
}
