package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's network-stats service, which the Robolectric host lacks: Android's own
 * NetworkStatsManager reads from it the usage the test reports per network type, uid and state.
 */
public final class NetworkStatsFeed {
    private final Map<String, NetworkStats.Entry> entries = new LinkedHashMap<>();

    /** Publishes the service; the next NetworkStatsManager the app gets reads this feed. */
    NetworkStatsFeed() {
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createDelegatingProxy(INetworkStatsService.class, this));
    }

    /** Takes the service away again, as Robolectric's reset leaves it. */
    static void withdraw() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(Context.NETWORK_STATS_SERVICE);
    }

    /** The uid's usage on the network type (ConnectivityManager.TYPE_*) so far; set 1 is foreground. */
    void report(int networkType, int uid, int set, long rx, long tx) {
        String rule = String.valueOf(networkType == ConnectivityManager.TYPE_WIFI ? NetworkTemplate.MATCH_WIFI
                : NetworkTemplate.MATCH_MOBILE);
        entries.put(rule + "|" + uid + "|" + set, new NetworkStats.Entry(rule, uid, set, NetworkStats.TAG_NONE,
                NetworkStats.METERED_NO, NetworkStats.ROAMING_NO, NetworkStats.DEFAULT_NETWORK_YES, rx, 1, tx, 1, 0));
    }

    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
        return ReflectionHelpers.createDelegatingProxy(INetworkStatsSession.class, this);
    }

    public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
        NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), entries.size());
        for (NetworkStats.Entry entry : entries.values()) {
            if (entry.iface.equals(String.valueOf(template.getMatchRule()))) {
                stats = stats.addEntry(entry);
            }
        }
        return stats;
    }

    /** NetworkStatsManager sums what this answers into the device's total. */
    public NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
        return getSummaryForAllUid(template, start, end, false);
    }
}
