package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's consent as the engine keeps it: app consent and intel consent (2 granted, 1
 * refused, 0 not asked) and whether the user confirmed them.
 */
public final class StatusRecord implements Parcelable {
    private int appConsent;
    private int intelConsent;
    private boolean confirmed;

    public int getAppConsent() {
        return appConsent;
    }

    public void setAppConsent(int appConsent) {
        this.appConsent = appConsent;
    }

    public int getIntelConsent() {
        return intelConsent;
    }

    public void setIntelConsent(int intelConsent) {
        this.intelConsent = intelConsent;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appConsent);
        dest.writeInt(intelConsent);
        dest.writeInt(confirmed ? 1 : 0);
    }

    public static final Parcelable.Creator<StatusRecord> CREATOR = new Parcelable.Creator<StatusRecord>() {
        @Override
        public StatusRecord createFromParcel(Parcel source) {
            StatusRecord record = new StatusRecord();
            record.appConsent = source.readInt();
            record.intelConsent = source.readInt();
            record.confirmed = source.readInt() != 0;
            return record;
        }

        @Override
        public StatusRecord[] newArray(int size) {
            return new StatusRecord[size];
        }
    };
}
