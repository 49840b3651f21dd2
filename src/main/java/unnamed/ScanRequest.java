package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.util.ParcelUtils;

/**
 * What StorageScanJob scans: a root, and whether it is a directory.
 */
public class ScanRequest extends JobArgs {
    public static final Creator<ScanRequest> CREATOR = new Creator<ScanRequest>() {
        @Override
        public ScanRequest createFromParcel(Parcel source) {
            JobArgs.CREATOR.createFromParcel(source);
            return new ScanRequest((Uri) source.readParcelable(Uri.class.getClassLoader()), ParcelUtils.readBoolean(source));
        }

        @Override
        public ScanRequest[] newArray(int size) {
            return new ScanRequest[size];
        }
    };

    private final Uri uri;
    private final boolean rootDir;

    public ScanRequest(Uri uri, boolean rootDir) {
        super(StorageScanJob.TAG, true);
        this.uri = uri;
        this.rootDir = rootDir;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isRootDir() {
        return rootDir;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
        ParcelUtils.writeBoolean(dest, rootDir);
    }
}
