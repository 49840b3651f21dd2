package unnamed;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the kernel's per-uid traffic counters (the xt_qtaguid stats file: one line per
 * interface, tag, uid and counter set, counted since boot). Only untagged lines (tag 0x0) count,
 * the tagged ones being parts of them.
 */
public final class NetworkUsageProvider {
    static String statsPath = "/proc/net/xt_qtaguid/stats";

    public boolean forcePolling;
    public int providerType;

    public NetworkUsageProvider(ServiceHost host) {
        providerType = determineProviderType2();
    }

    /**
     * 1 while the stats file can be read; 3 (polling) otherwise.
     */
    public int determineProviderType2() {
        return new java.io.File(statsPath).canRead() ? 1 : 3;
    }

    /**
     * Per-interface totals (uid -1, set 0) summed over all uids and sets.
     */
    public InterfaceStatsMap fetchCounters(int kind, long since) {
        InterfaceStatsMap totals = new InterfaceStatsMap(kind);
        for (InterfaceStats stats : readStats(kind).getEntries()) {
            stats.uid = -1;
            stats.set = 0;
            totals.accumulate(stats);
        }
        return totals;
    }

    /**
     * Per-uid counters, one entry per interface, uid and set; subscriptionId is the provider type.
     */
    public InterfaceStatsMap getUsageCounters(long dayStartMs) {
        return readStats(providerType);
    }

    public String getInterfaceType(String iface) {
        return NwkInterfaceTypes.typeFromName(iface);
    }

    private InterfaceStatsMap readStats(int subscriptionId) {
        InterfaceStatsMap map = new InterfaceStatsMap(subscriptionId);
        StatsFileReader reader = null;
        try {
            reader = new StatsFileReader(new FileInputStream(statsPath));
            reader.skipLine();
            while (reader.hasBufferedData()) {
                reader.nextToken();
                InterfaceStats stats = new InterfaceStats();
                stats.interfaceId = reader.nextToken();
                String tag = reader.nextToken();
                stats.uid = reader.nextInt();
                stats.set = reader.nextInt();
                stats.rxBytes = reader.nextLong();
                stats.rxPackets = reader.nextLong();
                stats.txBytes = reader.nextLong();
                stats.txPackets = reader.nextLong();
                reader.skipLine();
                if ("0x0".equals(tag)) {
                    stats.interfaceType = getInterfaceType(stats.interfaceId);
                    map.accumulate(stats);
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log2.w("NetworkUsageProvider", "Failed to read " + statsPath + ": " + e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return map;
    }
}
