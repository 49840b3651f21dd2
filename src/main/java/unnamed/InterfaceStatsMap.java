/*
 * Indexes InterfaceStats by their key() for one subscription id. Repeated keys are merged either
 * by keeping whichever entry has more total bytes or by summing rx and tx bytes into the first
 * entry stored.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class InterfaceStatsMap implements Serializable {

    final int subscriptionId;
    final Map<String, InterfaceStats> entries;

    InterfaceStatsMap(int subscriptionId) {
        this.subscriptionId = subscriptionId;
        this.entries = new HashMap<String, InterfaceStats>();
    }

    public final void keepLarger(InterfaceStats other) {
        InterfaceStats existing = entries.get(other.key());
        // Ties keep the stored entry, e.g. a stored total of 500 against a new total of 500 leaves
        // the old object in place.
        if (existing == null || other.totalBytes() > existing.totalBytes()) {
            entries.put(other.key(), other);
        }
    }

    public final void accumulate(InterfaceStats other) {
        InterfaceStats existing = entries.get(other.key());
        if (existing == null) {
            // Stores the caller's own object, so later accumulate calls add into it and change
            // that instance.
            entries.put(other.key(), other);
        } else {
            existing.addRxBytes(other.rxBytes);
            existing.addTxBytes(other.txBytes);
        }
    }

    public final Collection<InterfaceStats> getEntries() {
        return entries.values();
    }

    public final InterfaceStats getByKey(String aKey) {
        return entries.get(aKey);
    }

    public final InterfaceStats findByInterfaceId(String aInterfaceId) {
        // Linear scan; when several keys share an interface id, HashMap iteration order decides
        // which entry is returned. A null id matches entries whose id is null.
        for (InterfaceStats eachStat : entries.values()) {
            if (eachStat.interfaceId == null ? aInterfaceId == null
                    : eachStat.interfaceId.equals(aInterfaceId)) {
                return eachStat;
            }
        }

        return null;
    }
}
