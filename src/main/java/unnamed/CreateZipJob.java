package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.util.Utils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into a new archive of the given name in parent; {@link Writer} does it.
 */
public class CreateZipJob extends JobArgs {
    public final String zipName;
    public final Uri parent;
    public final List<Uri> files;

    public CreateZipJob(String zipName, Uri parent, List<Uri> files) {
        super(new JobClass(Writer.class), false);
        this.zipName = zipName;
        this.parent = parent;
        this.files = files;
        attachClient = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(zipName);
        dest.writeParcelable(parent, flags);
        dest.writeTypedList(files);
    }

    public static final Parcelable.Creator<CreateZipJob> CREATOR = new Parcelable.Creator<CreateZipJob>() {
        @Override
        public CreateZipJob createFromParcel(Parcel source) {
            JobArgs.CREATOR.createFromParcel(source);
            return new CreateZipJob(source.readString(), (Uri) source.readParcelable(Uri.class.getClassLoader()),
                    source.createTypedArrayList(Uri.CREATOR));
        }

        @Override
        public CreateZipJob[] newArray(int size) {
            return new CreateZipJob[size];
        }
    };

    /**
     * Writes each file under its name and each folder with what it holds under its path; bar one is
     * the current file, bar two all the bytes.
     */
    public static class Writer extends Job<JobResult> {
        private CreateZipJob args;
        private long done, total;

        @Override
        public void setJobArgs(JobArgs args) {
            this.args = (CreateZipJob) args;
        }

        @Override
        protected JobResult runJob() throws IOException {
            Map<String, FileInfo> entries = new LinkedHashMap<>();
            for (Uri uri : args.files) {
                add(entries, "", fileSystem.getFile(uri).getFileInfo());
            }
            FileInfo.Builder zip = FileInfo.builder().setUri(args.parent.buildUpon().appendPath(args.zipName).build());
            zip.isFile = true;
            Uri created = fileSystem.getFile(args.parent).createChild(zip.build(), false).uri();
            try (ZipOutputStream out = new ZipOutputStream(fileSystem.getFile(created).getOutputStream(-1))) {
                for (Map.Entry<String, FileInfo> entry : entries.entrySet()) {
                    final FileInfo info = entry.getValue();
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(info.lastModified);
                    out.putNextEntry(zipEntry);
                    if (info.isFile) {
                        try (InputStream in = fileSystem.getFile(info.uri()).getInputStream()) {
                            Utils2.copyWithProgress(in, out, null, (d, t) -> sendProgress(info.name, null, percent(d, t),
                                    null, null, percent(done + d, total), 100), info.size);
                        }
                        done += info.size;
                    }
                    out.closeEntry();
                }
            }
            return new JobResult.EmptyResult();
        }

        private void add(Map<String, FileInfo> entries, String path, FileInfo info) {
            if (info.isDir) {
                entries.put(path + info.name + "/", info);
                for (FileInfo child : fileSystem.getFile(info.uri()).listChildren()) {
                    add(entries, path + info.name + "/", child);
                }
            } else if (info.exists) {
                entries.put(path + info.name, info);
                total += info.size;
            }
        }

        private static int percent(long done, long total) {
            return total > 0 ? (int) (done * 100 / total) : 100;
        }
    }
}
