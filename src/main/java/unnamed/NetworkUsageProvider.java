package unnamed;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the per-uid traffic counters. Type 1 reads the kernel's xt_qtaguid stats file (one line
 * per interface, tag, uid and counter set, counted since boot); only untagged lines (tag 0x0)
 * count, the tagged ones being parts of them. Type 3 asks Android's NetworkStatsManager for the
 * mobile and Wi-Fi usage since a given time; there each network type's name ("Mobile", "Wifi")
 * stands for the interface, and the foreground state is counter set 1.
 */
public final class NetworkUsageProvider {
    static String statsPath = "/proc/net/xt_qtaguid/stats";
    private static final int[] NETWORK_TYPES = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};

    public boolean forcePolling;
    public int providerType;
    private final NetworkStatsManager statsManager;

    public NetworkUsageProvider(ServiceHost host) {
        statsManager = (NetworkStatsManager) host.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
        providerType = determineProviderType2();
    }

    /**
     * 1 while the stats file can be read; 3 (NetworkStatsManager) otherwise.
     */
    public int determineProviderType2() {
        return new java.io.File(statsPath).canRead() ? 1 : 3;
    }

    /**
     * Per-interface totals (uid -1, set 0) summed over all uids and sets.
     */
    public InterfaceStatsMap fetchCounters(int kind, long since) {
        if (providerType == 3) {
            return queryNetworkStats(kind, since, true);
        }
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
        return providerType == 3 ? queryNetworkStats(3, dayStartMs, false) : readStats(providerType);
    }

    public String getInterfaceType(String iface) {
        return providerType == 3 ? iface : NwkInterfaceTypes.typeFromName(iface);
    }

    /**
     * Type 3: each network type's usage from since to now, per uid and state, or as the device's
     * total (uid -1, set 0). Without the service or usage access nothing is counted.
     */
    private InterfaceStatsMap queryNetworkStats(int subscriptionId, long since, boolean deviceTotals) {
        InterfaceStatsMap map = new InterfaceStatsMap(subscriptionId);
        if (statsManager == null) {
            return map;
        }
        long now = System.currentTimeMillis();
        for (int networkType : NETWORK_TYPES) {
            String type = NwkInterfaceTypes.typeFromCode(networkType);
            try {
                if (deviceTotals) {
                    NetworkStats.Bucket total = statsManager.querySummaryForDevice(networkType, null, since, now);
                    if (total != null) {
                        map.accumulate(toStats(type, -1, 0, total));
                    }
                } else {
                    NetworkStats stats = statsManager.querySummary(networkType, null, since, now);
                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                    while (stats.getNextBucket(bucket)) {
                        int set = bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND ? 1 : 0;
                        map.accumulate(toStats(type, bucket.getUid(), set, bucket));
                    }
                    stats.close();
                }
            } catch (RemoteException | SecurityException e) {
                Log2.w("NetworkUsageProvider", "No " + type + " network stats: " + e.getMessage());
            }
        }
        return map;
    }

    private static InterfaceStats toStats(String type, int uid, int set, NetworkStats.Bucket bucket) {
        InterfaceStats stats = new InterfaceStats();
        stats.interfaceId = type;
        stats.interfaceType = type;
        stats.uid = uid;
        stats.set = set;
        stats.rxBytes = bucket.getRxBytes();
        stats.rxPackets = bucket.getRxPackets();
        stats.txBytes = bucket.getTxBytes();
        stats.txPackets = bucket.getTxPackets();
        return stats;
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
