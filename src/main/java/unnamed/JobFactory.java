package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.JobArgs;

/**
 * Job arguments of the operations that have no request builder.
 */
public class JobFactory {

    public static JobArgs createDirectory(String name, Uri parent) {
        JobQueue queue = new JobQueue();
        queue.addLast(new MakeDirectoryJob(parent, name));
        return new JobRequest(queue);
    }

    /**
     * Creates a directory; a failure names it, for the dialog that offers to retry.
     */
    static class MakeDirectoryJob implements Job {
        private final String parent;
        private final String name;

        MakeDirectoryJob(Uri parent, String name) {
            this.parent = parent.toString();
            this.name = name;
        }

        @Override
        public void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback callback) {
            Uri parentUri = Uri.parse(parent);
            FileInfo.Builder dir = FileInfo.builder().setUri(parentUri.buildUpon().appendPath(name).build());
            dir.isDir = true;
            dir.mimetype = MimeType.DIRECTORY;
            try {
                fileSystem.getFile(parentUri).createChild(dir.build(), false);
            } catch (AlreadyExistsException | FailedOperationException | NotImplementedException e) {
                throw new NamedUriException(dir.getUri(), name);
            }
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(parent);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<MakeDirectoryJob> CREATOR = new Parcelable.Creator<MakeDirectoryJob>() {
            @Override
            public MakeDirectoryJob createFromParcel(Parcel source) {
                return new MakeDirectoryJob(Uri.parse(source.readString()), source.readString());
            }

            @Override
            public MakeDirectoryJob[] newArray(int size) {
                return new MakeDirectoryJob[size];
            }
        };
    }
}
