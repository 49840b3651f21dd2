/*
 * Carries a set of integer-keyed string values and applies them to the file at a URI, but only
 * when that file is a StateFile. It is a parcelable Command that is written and read in the same
 * field order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.filesystem.StateFile;
import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.util.ParcelUtils;

public class StateApplyJob implements Command {

    public final Uri uri;
    public final SparseArray<String> values;
    public final boolean overwrite;

    public StateApplyJob(Uri uri, SparseArray<String> values, boolean overwrite) {
        this.uri = uri;
        this.values = values;
        this.overwrite = overwrite;
    }

    public void applyTo(FileSystem fileSystem) {
        File2 file = fileSystem.getFile(uri);
        // Files that are not StateFile instances are skipped silently.
        if (file instanceof StateFile) {
            StateFile file2 = (StateFile) file;
            file2.applyState(values, overwrite);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue supports SparseArray. The order values, uri, overwrite must match
        // readParcel.
        dest.writeValue(values);
        dest.writeParcelable(uri, flags);
        ParcelUtils.writeBoolean(dest, overwrite);
    }

    public static final Parcelable.Creator<StateApplyJob> CREATOR = new ParcelUtils.TypedParcelCreator(StateApplyJob.class) {
        @Override
        protected Object createFromParcel(Parcel in, ClassLoader loader) {
            return readParcel(in, loader);
        }

        protected StateApplyJob readParcel(Parcel in, ClassLoader loader) {
            // readValue returns an Object, hence the unchecked cast back to SparseArray<String>.
            SparseArray<String> values = (SparseArray<String>) in.readValue(loader);
            Uri uri = in.readParcelable(loader);
            boolean overwrite = ParcelUtils.readBoolean(in);
            return new StateApplyJob(uri, values, overwrite);
        }
    };
}
