/*
 * Holds byte, packet, error and drop counters for one network interface, identified by interface
 * id, uid, set and tag. key() joins those four identifiers into the string that InterfaceStatsMap
 * indexes by. totalBytes() gives the rx plus tx size that the map compares when it keeps the
 * larger entry. The copy constructor duplicates each identifier and counter field by field, so the
 * new entry shares no mutable state with the source.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//
// Represents usage data collected from a single network interface.
//
public final class InterfaceStats implements Serializable {

    static final String EMPTY_KEY = null;

    String interfaceType;
    String interfaceId;

    int tag;
    int uid;
    int set;

    long rxBytes;
    long rxPackets;
    long txBytes;
    long txPackets;

    long rxBytesBackground;
    long txBytesBackground;

    long rxBytesRoaming;
    long txBytesRoaming;

    long rxBytesWifi;
    long txBytesWifi;

    long rxBytesMobile;
    long txBytesMobile;

    long rxErrors;
    long txErrors;
    long rxDrops;
    long txDrops;

    InterfaceStats() {
    }

    InterfaceStats(InterfaceStats other) {
        interfaceId = other.interfaceId;
        tag = other.tag;
        uid = other.uid;
        set = other.set;
        rxBytes = other.rxBytes;
        rxPackets = other.rxPackets;
        txBytes = other.txBytes;
        txPackets = other.txPackets;
        rxBytesBackground = other.rxBytesBackground;
        txBytesBackground = other.txBytesBackground;
        rxBytesRoaming = other.rxBytesRoaming;
        txBytesRoaming = other.txBytesRoaming;
        rxBytesWifi = other.rxBytesWifi;
        txBytesWifi = other.txBytesWifi;
        rxBytesMobile = other.rxBytesMobile;
        txBytesMobile = other.txBytesMobile;
        rxErrors = other.rxErrors;
        txErrors = other.txErrors;
        rxDrops = other.rxDrops;
        txDrops = other.txDrops;
        interfaceType = other.interfaceType;
    }

    /**
     * Sums only rxBytes and txBytes; the background, roaming, wifi and mobile split counters are
     * not added in.
     */
    final long totalBytes() {
        return rxBytes + txBytes;
    }

    /**
     * Entries with equal id, uid, set and tag produce the same key and collide in
     * InterfaceStatsMap, e.g. id wlan0, uid 10012, set 0, tag 0 gives wlan0|10012|0|0|.
     */
    public final String key() {
        return Strings2.format("%s|%d|%d|%d|", interfaceId, uid, set, tag);
    }

    /**
     * Adds to the byte count only, leaving packet counts unchanged; a negative delta lowers the
     * total.
     */
    final void addRxBytes(long aDelta) {
        rxBytes += aDelta;
    }

    final void addTxBytes(long aDelta) {
        txBytes += aDelta;
    }

    @Override
    public final String toString() {
        // Lists only type, tag, uid, set and rx/tx bytes, joined with commas.
        List<String> stringParts = new ArrayList<>();
        stringParts.add(Log2.format("mInterfaceType [%s]", interfaceType));
        stringParts.add(Log2.format("mTag [%d]", tag));
        stringParts.add(Log2.format("mUid[%d]", uid));
        stringParts.add(Log2.format("mSet [%d]", set));
        stringParts.add(Log2.format("mRxBytes [%d]", rxBytes));
        stringParts.add(Log2.format("mTxBytes [%d]", txBytes));

        return TextHelper.join(stringParts, ",");
    }
}
