package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.google.common.base.Optional;

import java.io.File;

/**
 * Maps documents of the device's own storage provider to the file uris of the same files.
 */
public class DocumentsResolver {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final DocumentsResolver instance = new DocumentsResolver();

    public static DocumentsResolver getInstance() {
        return instance;
    }

    public static boolean isLocalDocumentsUri(Uri uri) {
        return AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Only the primary volume ("primary:path" ids) maps to a known directory.
     */
    public Optional<Uri> toLocalUri(Uri uri) {
        String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
        if (!"primary".equals(id[0])) {
            return Optional.absent();
        }
        File file = new File(Environment.getExternalStorageDirectory(), id.length > 1 ? id[1] : "");
        return Optional.of(Uri.fromFile(file));
    }
}
