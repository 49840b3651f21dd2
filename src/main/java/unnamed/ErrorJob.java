/*
 * Wraps an AppException as a parcelable Command so an error can travel with other commands and be
 * rebuilt from a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.util.ParcelUtils;

public class ErrorJob implements Command {
    public final AppException error;

    public ErrorJob(AppException e) {
        // checkNotNull rejects a null exception with NullPointerException, so error is never null.
        error = Preconditions.checkNotNull(e);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(error, flags);
    }

    public static final Parcelable.Creator<ErrorJob> CREATOR = new ParcelUtils.TypedParcelCreator(ErrorJob.class) {
        @Override
        protected Object createFromParcel(Parcel in, ClassLoader loader) {
            return readParcel(in, loader);
        }

        protected ErrorJob readParcel(Parcel in, ClassLoader loader) {
            // The loader lets readParcelable rebuild the concrete AppException subclass recorded
            // by writeParcelable.
            AppException e = (AppException) in.readParcelable(loader);
            return new ErrorJob(e);
        }
    };
}
