/*
 * Wraps a single Job as a parcelable Command so it can travel with other commands. The job is
 * written with its class, so reading rebuilds the concrete Job type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.util.ParcelUtils;

public class JobHolder implements Command {
    public final Job job;

    public JobHolder(Job job) {
        this.job = job;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(job, flags);
    }

    public static final Parcelable.Creator<JobHolder> CREATOR = new ParcelUtils.TypedParcelCreator(JobHolder.class) {
        @Override
        protected Object createFromParcel(Parcel in, ClassLoader loader) {
            return readParcel(in, loader);
        }

        protected JobHolder readParcel(Parcel in, ClassLoader loader) {
            // Reads the job with the given loader, matching the single writeParcelable in
            // writeToParcel.
            Job job = in.readParcelable(loader);
            return new JobHolder(job);
        }
    };
}
