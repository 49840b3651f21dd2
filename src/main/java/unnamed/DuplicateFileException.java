/*
 * Describes a name conflict between a source item and an item at the destination. It carries both
 * URIs, the conflicting name and flags for how the conflict arose. It can be written to and
 * rebuilt from a Parcel, and the write and read order of fields must stay in step. The constructor
 * forces sameLocation to true whenever the two URIs are equal ignoring case, including after
 * unparcelling.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astrq.util.ParcelUtils;

public class DuplicateFileException extends AppException {

    public final Uri source;
    public final Uri destination;
    public final boolean fromMove;
    public final boolean allowRetry;
    public final String name;
    /**
     * Not final because checkSameLocation may switch it on after assignment.
     */
    public boolean sameLocation;

    public DuplicateFileException(Uri source, Uri destination, String name) {
        this(source, destination, name, false, false, false);
    }

    public DuplicateFileException(Uri source, Uri destination, String name, boolean fromMove, boolean allowRetry, boolean sameLocation) {
        // checkNotNull throws NullPointerException for a null source or destination, so both URIs
        // are always present.
        this.source = Preconditions.checkNotNull(source);
        this.destination = Preconditions.checkNotNull(destination);
        this.name = name;
        this.fromMove = fromMove;
        this.allowRetry = allowRetry;
        this.sameLocation = sameLocation;
        checkSameLocation();
    }

    private void checkSameLocation() {
        // Compares the full URI strings ignoring case, so two URIs that differ only in letter case
        // count as the same location.
        if (source.toString().equalsIgnoreCase(destination.toString())) {
            sameLocation = true;
        }
    }

    @Override
    public void writeData(Parcel dest, int flags) {
        // Field order here must match readParcel: source, destination, name, fromMove, allowRetry,
        // sameLocation.
        source.writeToParcel(dest, flags);
        destination.writeToParcel(dest, flags);
        dest.writeString(name);
        ParcelUtils.writeBoolean(dest, fromMove);
        ParcelUtils.writeBoolean(dest, allowRetry);
        ParcelUtils.writeBoolean(dest, sameLocation);
    }

    public static final Parcelable.Creator<DuplicateFileException> CREATOR = new AppException.ExceptionCreator(DuplicateFileException.class) {
        @Override
        protected AppException readException(Parcel in, ClassLoader loader) {
            return readParcel(in, loader);
        }

        protected DuplicateFileException readParcel(Parcel in, ClassLoader loader) {
            Uri source = Uri.CREATOR.createFromParcel(in);
            Uri destination = Uri.CREATOR.createFromParcel(in);
            String name = in.readString();
            boolean fromMove = ParcelUtils.readBoolean(in);
            // Read into showSkipAll but passed as allowRetry, matching the write order.
            boolean showSkipAll = ParcelUtils.readBoolean(in);
            boolean sameLocation = ParcelUtils.readBoolean(in);
            return new DuplicateFileException(source, destination, name, fromMove, showSkipAll, sameLocation);
        }
    };
}
