package unnamed;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Pair;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.UriJobArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The label/value pairs that describe a file.
 */
public class FileDetailsJob extends com.weltaza.astrq.jobs.Job<FileDetailsJob.Details> {
    private Uri uri;

    public static JobArgs create(Uri uri) {
        return new UriJobArgs(new JobClass(FileDetailsJob.class), true, uri);
    }

    @Override
    public void setJobArgs(@NonNull JobArgs args) {
        uri = ((UriJobArgs) args).uri;
    }

    @Override
    protected Details runJob() {
        FileInfo info = fileSystem.getFile(uri).getFileInfo();
        Details details = new Details();
        details.iconId = info.isDir ? R.drawable.ic_folder : R.drawable.ic_file;
        add(details, R.string.name, info.name);
        add(details, R.string.location, info.path);
        add(details, R.string.type, info.isDir ? context.getString(R.string.folder) : String.valueOf(info.mimetype));
        add(details, R.string.size, Formatter.formatFileSize(context, info.size));
        add(details, R.string.modified, DateFormat.getDateFormat(context).format(new Date(info.lastModified)));
        add(details, R.string.readable, context.getString(info.permissions.contains(Permission.READ) ? R.string.yes : R.string.no));
        add(details, R.string.writable, context.getString(info.permissions.contains(Permission.WRITE) ? R.string.yes : R.string.no));
        details.finished = true;
        return details;
    }

    private void add(Details details, int label, String value) {
        details.entries.add(Pair.create(context.getString(label), value));
    }

    public static class Details implements JobResult {
        public int iconId;
        public final Collection<Pair<String, String>> entries = new ArrayList<>();
        public boolean finished;
    }
}
