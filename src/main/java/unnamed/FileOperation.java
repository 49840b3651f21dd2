/*
 * Base for file jobs that holds a source URI, a destination URI, an optional new name, the replace
 * flag and a byte size, and handles their parcel form. Subclasses write an OperationType tag and
 * then call writeToParcel here. The CREATOR reads that tag first and hands the Parcel to the
 * matching subclass constructor, which reads the shared fields in the same order. The size is
 * known up front when a parent job sets it; otherwise it is fetched on demand. updateNames
 * repoints saved shortcuts at a file's new location.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.util.ParcelUtils;
import com.weltaza.astrq.util.UriUtils;

import java.util.List;

public abstract class FileOperation implements Job {

    /**
     * Both URIs are kept as strings and parsed again on each getSourceUri or getDestUri call.
     */
    private String sourceUri;
    private String destUri;
    /**
     * -1 means not yet known; getSize then looks it up.
     */
    private long size = -1;

    /**
     * A subclass sets this once its destination exists. It is not part of the parcel form, so it
     * starts as false after unparcelling.
     */
    protected boolean started;
    protected boolean replace;
    protected String newName;

    FileOperation(Uri toMove, Uri destUri, String name, boolean replace) {
        this.sourceUri = toMove.toString();
        this.destUri = destUri.toString();
        this.newName = name;
        this.replace = replace;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readOperation has already
     * consumed the type tag.
     */
    FileOperation(Parcel parcel) {
        this.sourceUri = parcel.readString();
        this.destUri = parcel.readString();
        this.newName = parcel.readString();
        this.replace = ParcelUtils.readBoolean(parcel);
        this.size = parcel.readLong();
    }

    public enum OperationType {
        COPY, COPY_CHILDREN, MOVE, DELETE, RENAME
    }

    private static FileOperation readOperation(Parcel source) {
        OperationType type = (OperationType) source.readSerializable();
        // Maps the leading tag to the subclass whose Parcel constructor reads the rest.
        switch (type) {
            case COPY:
                return new CopyJob(source);
            case MOVE:
                return new MoveJob(source);
            case DELETE:
                return new DeleteJob(source);
            case RENAME:
                return new RenameJob(source);
            case COPY_CHILDREN:
                return new CopyChildrenJob(source);
            default:
                return null;
        }
    }

    private long fetchSize(Uri uri) {
        long length;
        try {
            // A failed lookup is logged and counted as 0 bytes.
            length = FileSystem.getInstance().getFile(uri).getFileInfo().size;
        } catch (AppException e) {
            Logger.severe(this, e.getMessage());
            length = 0;
        }
        return length;
    }

    protected void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getSize() {
        // A negative value triggers the lookup, and its result is stored. A lookup that yielded 0
        // is therefore never retried.
        if (size < 0) {
            size = fetchSize(UriUtils.parse(sourceUri));
        }
        return size;
    }

    protected Uri getSourceUri() {
        return UriUtils.parse(sourceUri);
    }

    protected Uri getDestUri() {
        return UriUtils.parse(destUri);
    }

    /**
     * Repoints shortcuts from the source to the new file. The first recent entry returned moves (the
     * source's others go) and the favorite is updated. Listeners are notified once, and only if something changed.
     */
    protected void updateNames(FileInfo newInfo) {
        Uri source = getSourceUri();
        boolean changed = false;
        // Recent entries pointing at the source
        List<RecentShortcut> recents = ShortcutManager.getRecentsByUri(source);
        if (!recents.isEmpty()) {
            // Only the first entry returned is kept. updateRecent runs after removeRecentsByUri,
            // so this entry, now pointing at the new URI, is saved after the source's entries are
            // removed.
            RecentShortcut mostRecentShortcut = recents.get(0);
            mostRecentShortcut.setLabel(newInfo.name);
            mostRecentShortcut.invalidate();
            mostRecentShortcut.setUri(newInfo.uri());
            ShortcutManager.removeRecentsByUri(source);
            ShortcutManager.updateRecent(mostRecentShortcut, true);
            changed = true;
        }
        // Favorite pointing at the source
        Shortcut shortcut = ShortcutManager.getFavoriteByUri(source);
        if (shortcut != null) {
            shortcut.setLabel(newInfo.name);
            shortcut.invalidate();
            shortcut.setUri(newInfo.uri());
            // The favorite is saved through the app database's writable handle.
            ShortcutManager.updateShortcut(shortcut, AstroDatabase.getInstance().getWritableDatabase());
            changed = true;
        }
        if (changed) {
            ShortcutManager.notifyShortcutsChanged();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceUri);
        dest.writeString(destUri);
        dest.writeString(newName);
        ParcelUtils.writeBoolean(dest, replace);
        dest.writeLong(size);
    }

    public static final Parcelable.Creator<FileOperation> CREATOR = new ParcelUtils.TypedParcelCreator(FileOperation.class) {
        @Override
        protected Object createFromParcel(Parcel src, ClassLoader loader) {
            return readParcel(src, loader);
        }

        protected FileOperation readParcel(Parcel src, ClassLoader loader) {
            return readOperation(src);
        }
    };
}
