package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.google.common.base.Optional;

import java.io.File;

/**
 * Maps documents of the device's own storage provider to the file uris of the same files, and
 * files to the volumes and volume trees that hold them.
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

    /**
     * The volume whose mount path holds the path; with mountedOnly, only a mounted one.
     */
    public Optional<StorageVolume> findVolume(String path, boolean mountedOnly) {
        try {
            for (StorageVolume volume : VolumeManager.getStorageVolumes()) {
                if ((path + "/").startsWith(volume.getPath() + "/")
                        && (!mountedOnly || Environment.MEDIA_MOUNTED.equals(volume.getState()))) {
                    return Optional.of(volume);
                }
            }
        } catch (ReflectiveOperationException e) {
            Logger.warn(this, "Storage volumes unknown", e);
        }
        return Optional.absent();
    }

    /**
     * The document tree of the volume's root, as the system's tree picker returns it.
     */
    public Uri getRootTreeUri(StorageVolume volume) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, (volume.isPrimary() ? "primary" : volume.getUuid()) + ":");
    }
}
