package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.jobs.Command;

/**
 * Retries the step a paused job failed on under a new name.
 */
public class RenameCommand implements Command {
    public final String newName;

    public RenameCommand(String newName) {
        this.newName = newName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newName);
    }

    public static final Parcelable.Creator<RenameCommand> CREATOR = new Parcelable.Creator<RenameCommand>() {
        @Override
        public RenameCommand createFromParcel(Parcel source) {
            return new RenameCommand(source.readString());
        }

        @Override
        public RenameCommand[] newArray(int size) {
            return new RenameCommand[size];
        }
    };
}
