package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.weltaza.astrq.tools.app_manager.AppInfo;
import com.weltaza.astrq.tools.app_manager.AppManagerData;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks unused apps
 */
public final class UnusedAppsTracker implements Serializable {

    /**
     * count and totalSizeBytes describe the apps returned by the last getUnusedApps call.
     * Serialization keeps them across HomeFragment state saves.
     */
    private int count;
    private long totalSizeBytes;

    public final int getCount() {
        return count;
    }

    /**
     * Get unused apps.
     *
     * @param result app manager data
     * @return at most nine unused apps
     */
    public final List<AppInfo> getUnusedApps(AppManagerData.AppManagerResult result) {
        Intrinsics.checkParameterIsNotNull(result, "results");

        ArrayList<AppInfo> installedApps = result.getInstalledApps();
        Intrinsics.checkExpressionValueIsNotNull(installedApps, "results.installedApps");

        /* Make a list of unused apps */
        Collection<AppInfo> unused = new ArrayList<>();
        for (AppInfo app : (Iterable<AppInfo>) CollectionsKt.sorted((Iterable) installedApps)) {
            Intrinsics.checkExpressionValueIsNotNull(app, "it");
            if (isUnused(app)) {
                unused.add(app);
            }
        }

        List<AppInfo> chosen = CollectionsKt.take((Iterable) unused, 9);

        /* Sum the sizes of the chosen apps */
        Collection<Long> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) chosen, 10));
        for (AppInfo app : chosen) {
            Intrinsics.checkExpressionValueIsNotNull(app, "it");
            sizes.add(app.getSize());
        }
        totalSizeBytes = CollectionsKt.sumOfLong((Iterable) sizes);

        count = chosen.size();
        return chosen;
    }

    /**
     * Get a sorted list of apps and their unused property flagged.
     *
     * @param results results of apps to sort
     * @return an instance of SortedApps with the count of unused apps and
     * a list with unused apps first
     */
    public final SortedApps sortApps(AppManagerData.AppManagerResult results) {
        Intrinsics.checkParameterIsNotNull(results, "results");

        ArrayList<AppInfo> list = new ArrayList<>();
        ArrayList<AppInfo> installedApps = results.getInstalledApps();
        Intrinsics.checkExpressionValueIsNotNull(installedApps, "results.installedApps");
        CollectionsKt.sort((List) installedApps);

        ArrayList<AppInfo> sortedApps = results.getInstalledApps();
        Intrinsics.checkExpressionValueIsNotNull(sortedApps, "results.installedApps");

        int unusedCount = 0;
        int index = 0;
        for(AppInfo app : sortedApps) {
            list.add(app);
            Intrinsics.checkExpressionValueIsNotNull(app, "app");

            // move up to nine unused apps to the front
            if (isUnused(app) && unusedCount < 9) {
                // Swapping moves this unused app to slot unusedCount and sends the app that was
                // there to the current index. For example, [A, B, U] with only U unused becomes
                // [U, B, A].
                Collections.swap(list, unusedCount, index);
                // Apps beyond the first nine unused ones are not flagged, so count never exceeds
                // 9.
                app.setUnused(true);
                unusedCount += 1;
            }

            index += 1;
        }

        return new SortedApps(list, unusedCount);
    }

    /**
     * @return total size of all unused apps in MB
     */
    public final int getTotalSizeMb() {
        // Bytes are divided by 1024 twice. For example, 5,242,880 bytes → 5,120 → 5 MB. The int
        // cast applies after the first division.
        return (int)(totalSizeBytes / 1024) / 1024;
    }

    /**
     * Rules for how an app is considered unused.
     *
     * @param app that should be tested.
     * @return true if it is
     */
    public final boolean isUnused(AppInfo app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        // 1,209,600,000 ms is 14 days. An app with lastUsed 0 always counts as unused.
        return app.getLastUsed() <= System.currentTimeMillis() - 1209600000L;
    }

    /**
     * Test if the dismissal expired and we need to evaluate unused apps
     *
     * @param lastDismiss time we last dismissed the evaluation
     * @return true if we need to evaluate
     */
    public final boolean isDismissExpired(long lastDismiss) {
        // 432,000,000 ms is 5 days. A lastDismiss of 0 is always expired.
        return lastDismiss <= System.currentTimeMillis() - 432000000L;
    }

    public static final UnusedAppsTracker.Companion Companion = new UnusedAppsTracker.Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the sorted list plus the number of apps flagged unused at its front.
     */
    public static final class SortedApps {
        public final int getCount() {
            return this.count;
        }

        public final ArrayList<AppInfo> getList() {
            return this.list;
        }

        private final ArrayList<AppInfo> list;
        private final int count;

        public SortedApps(ArrayList<AppInfo> list, int count) {
            super();
            Intrinsics.checkParameterIsNotNull(list, "list");
            this.list = list;
            this.count = count;
        }
    }
}
