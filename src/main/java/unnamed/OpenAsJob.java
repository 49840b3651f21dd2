package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.provider.FileContentProvider;

import java.io.File;

/**
 * Hands a file to the viewers of the given type. A file that is not on the device is copied into
 * the cache first; the viewer reads it through {@link FileContentProvider}.
 */
public class OpenAsJob extends AsyncTask<Void, Void, Uri> {
    private final HostActivity activity;
    private final MimeType type;
    private OpenOptions options;
    private ItemNotFoundException missing;

    public OpenAsJob(HostActivity activity, MimeType type) {
        this.activity = activity;
        this.type = type;
    }

    public OpenAsJob setOptions(OpenOptions options) {
        this.options = options;
        return this;
    }

    public void start() {
        execute();
    }

    @Override
    protected Uri doInBackground(Void... params) {
        if (ContentResolver.SCHEME_CONTENT.equals(options.uri.getScheme())) {
            return options.uri;
        }
        FileSystem fileSystem = FileSystem.getInstance();
        try {
            return FileContentProvider.toContentUri(Uri.fromFile(new File(fileSystem.fileCache.getPath(options.uri, fileSystem, null))));
        } catch (ItemNotFoundException e) {
            missing = e;
            return null;
        }
    }

    /** A file gone meanwhile is shown as a job's missing file is, by the host's error dialogs. */
    @Override
    protected void onPostExecute(Uri uri) {
        if (missing != null) {
            activity.jobErrorReceiver.showError(null, missing);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type.toString());
        if (options.grantRead) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(options.chooser ? Intent.createChooser(intent, null) : intent);
        } catch (ActivityNotFoundException e) {
            // The system chooser tells the user that no app can open this type.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
