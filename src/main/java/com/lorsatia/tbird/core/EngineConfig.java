/*
 * Holds the engine's settings as mutable public fields with defaults, which callers read and
 * assign directly rather than through accessors. The only derived value is isSnapshotModeActive,
 * which combines the snapshotMode flag with the running Android version. toString renders the
 * polling, server, id and build fields for logging.
 */
package com.lorsatia.tbird.core;

import android.os.Build;

import java.util.Arrays;

@SuppressWarnings("PMD.FieldNamingConventions")
public final class EngineConfig {
    public boolean appFaceTimePollingEnabled = false;
    public int appFaceTimePollingPersistInterval = 15000;
    public int appFaceTimePollingPollInterval = 1000;
    public int appFaceTimePollingPollDelay = 5000;
    public String reportingServer;
    public int reportingPort;
    public String smartSenseServer;
    public int smartSensePort;
    /**
     * Starts as an empty array, not null, so toString prints [] through Arrays.toString until an
     * id is assigned. apiAppPackage follows the same rule.
     */
    public byte[] apiAppId = new byte[0];
    public byte[] apiAppPackage = new byte[0];
    public String marketId;
    public boolean crashlyticsEnabled;
    public int usageStatsPollingPollInterval = 1800000;
    public int usageStatsPollingPollDelay = 5000;
    public String appTag = "QA";
    public boolean isBeta = false;
    public String sdkVersion = "1";
    public String appFlavor = "embedded";
    public String distributor = "exampledistributor";
    public boolean snapshotMode = false;
    public boolean disabled;

    public EngineConfig() {

    }

    /**
     * Forced on for any device below Android 8.0 (API 26), whatever snapshotMode says. On API 25
     * with snapshotMode false this still returns true, while on API 26 and above only the flag
     * decides.
     */
    public boolean isSnapshotModeActive() {
        return snapshotMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    @Override
    public String toString() {
        // Byte arrays go through Arrays.toString so that their contents print, instead of the
        // array identity that plain string concatenation would give.
        return "EngineConfig{" +
            "mAppFaceTimePollingEnabled=" + appFaceTimePollingEnabled +
            ", mAppFaceTimePollingPersistInterval=" + appFaceTimePollingPersistInterval +
            ", mAppFaceTimePollingPollInterval=" + appFaceTimePollingPollInterval +
            ", mAppFaceTimePollingPollDelay=" + appFaceTimePollingPollDelay +
            ", mReportingServer='" + reportingServer +
            ", mReportingPort=" + reportingPort +
            ", mSmartSenseServer='" + smartSenseServer +
            ", mSmartSensePort=" + smartSensePort +
            ", mApiAppId=" + Arrays.toString(apiAppId) +
            ", mApiAppPackage=" + Arrays.toString(apiAppPackage) +
            ", mMarketId='" + marketId +
            ", mCrashlyticsEnabled=" + crashlyticsEnabled +
            ", mUsageStatsPollingPollInterval=" + usageStatsPollingPollInterval +
            ", mUsageStatsPollingPollDelay=" + usageStatsPollingPollDelay +
            ", mAppTag='" + appTag +
            ", mIsBeta=" + isBeta +
            ", mSdkVersion='" + sdkVersion +
            ", mAppFlavor='" + appFlavor +
            ", mDistributor='" + distributor +
            ", mSnapshotMode=" + snapshotMode +
            "}";
    }
}
