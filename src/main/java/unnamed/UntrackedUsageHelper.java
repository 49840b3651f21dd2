/*
 * Saves one UsageSnapshot to a single file under the app data directory and restores it later.
 * writeSnapshotToFile copies the snapshot into an AppUsageRecord and writes it with Java object
 * serialization. readSnapshotFromFile reads that record back and rebuilds a snapshot, looking the
 * network and subscriber up again in a UsageStore instead of storing them. Both methods, like
 * deleteStoredStats, resolve the path through getStoredStatsPath. The write and read must keep the
 * same field mapping, or restored values land in the wrong fields.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class UntrackedUsageHelper {

    /**
     * Used only to get the context from which the data directory is resolved.
     */
    private final DataUsageCollector mDataUsageCollector;

    public UntrackedUsageHelper(DataUsageCollector dataUsageCollector) {
        mDataUsageCollector = dataUsageCollector;
    }

    public final void writeSnapshotToFile(UsageSnapshot snapshot) {
        Log2.i("UntrackedUsageHelper", "writeUsageSnapshotToFile");

        // Delete any previously persisted stats before proceeding.
        deleteStoredStats();

        // When the data directory is empty this path is null; the delete above and the open below
        // then throw NullPointerException, each is caught and logged, and nothing is written.
        String path = getStoredStatsPath();

        // Record field names do not match their contents: endPeriod holds airStats, startPeriod
        // holds wifiStats, enabled holds isRoaming, packageName and deviceId hold the network's
        // mcc and mnc, networkName holds hashedImsi and count holds the time zone offset.
        AppUsageRecord appUsageRecord = new AppUsageRecord();
        appUsageRecord.endPeriod = snapshot.airStats;
        appUsageRecord.startPeriod = snapshot.wifiStats;
        appUsageRecord.enabled = snapshot.isRoaming;
        appUsageRecord.packageName = snapshot.mobileNetwork == null ? null : snapshot.mobileNetwork.mcc;
        appUsageRecord.deviceId = snapshot.mobileNetwork == null ? null : snapshot.mobileNetwork.mnc;
        appUsageRecord.networkName = snapshot.mobileSubscriber == null ? null : snapshot.mobileSubscriber.hashedImsi;
        // Stored as epoch milliseconds; a null timestamp throws here, outside the try, so the
        // exception reaches the caller.
        appUsageRecord.timestamp = snapshot.timestamp.getTime();
        appUsageRecord.count = snapshot.timeZoneOffset;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        Log2.i("UntrackedUsageHelper", "before writing.");
        try {
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            // Every object reachable from the record, including the InterfaceStatsMap and
            // InterfaceStats values, must be Serializable for this call to succeed.
            oos.writeObject(appUsageRecord);
        } catch (IOException | NullPointerException e) {
            Log2.error("UntrackedUsageHelper", "Caught exception while persisting stats. ex: " + e.getMessage());
        } finally {
            try {
                // The inner finally closes fos even when flushing or closing oos throws.
                try {
                    if (oos != null) {
                        oos.flush();
                        oos.close();
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                Log2.error("UntrackedUsageHelper", "Failed to close oos/fos while persisting stats. ex: "
                        + e.getMessage());
            }
        }
        Log2.i("UntrackedUsageHelper", "after writing.");
    }

    /**
     * Returns null when the file is missing, unreadable or not an AppUsageRecord, or when
     * usageStore is null; each such exception is caught and logged.
     */
    public final UsageSnapshot readSnapshotFromFile(UsageStore usageStore) {
        Log2.i("UntrackedUsageHelper", "readUsageSnapshotFromFile");
        UsageSnapshot snapshot = null;
        String path = getStoredStatsPath();

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        Log2.i("UntrackedUsageHelper", "before reading.");
        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            AppUsageRecord appUsageRecord = (AppUsageRecord) ois.readObject();
            if (appUsageRecord != null) {
                // Only hand out the snapshot once it has been fully restored.
                UsageSnapshot restored = new UsageSnapshot();
                restored.isRoaming = appUsageRecord.enabled;
                // Network and subscriber are looked up again from the store by mcc/mnc and by
                // hashedImsi; the log below allows either to come back null.
                MobileNetwork mobileNetwork = usageStore.fetchMobileNetworkByMccMnc(appUsageRecord.packageName, appUsageRecord.deviceId);
                restored.mobileNetwork = mobileNetwork;
                MobileSubscriber subscriber = usageStore.fetchMobileSubscriber(appUsageRecord.networkName);
                restored.mobileSubscriber = subscriber;
                restored.timestamp = new Date(appUsageRecord.timestamp);
                restored.timeZoneOffset = appUsageRecord.count;
                restored.airStats = appUsageRecord.endPeriod;
                restored.wifiStats = appUsageRecord.startPeriod;
                Log2.i(
                    "UntrackedUsageHelper",
                    "mIsRoaming: " + restored.isRoaming
                        + ". mobileNetwork: " + (mobileNetwork == null ? null : mobileNetwork.id)
                        + ". mobileSubscriber: " + (subscriber == null ? null : subscriber.id)
                        + ". mTimeStamp: " + restored.timestamp
                        + ". mTimeZoneOffset: " + restored.timeZoneOffset);
                snapshot = restored;
            }
        } catch (Exception e) {
            Log2.error("UntrackedUsageHelper", "Caught exception while reading stats. ex:: " + e.getMessage());
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log2.error("UntrackedUsageHelper", "Failed to close ois/fis while reading stats. ex: "
                        + e.getMessage());
            }
        }
        Log2.i("UntrackedUsageHelper", "after reading.");
        return snapshot;
    }

    /**
     * A missing file is ignored; a null path makes new File throw, and that exception is caught
     * and logged.
     */
    public final void deleteStoredStats() {
        String path = getStoredStatsPath();
        try {
            new File(path).delete();
        } catch (NullPointerException e) {
            Log2.error("UntrackedUsageHelper", "Caught an NPE while deleting the stored stats file. ex: "
                    + e.getMessage());
        }
    }

    /**
     * With data directory D, creates D/snapshot if needed and returns D/snapshot/stored_stats;
     * returns null when the data directory is empty. Because every caller goes through here, even
     * a read or a delete may create the directory.
     */
    private String getStoredStatsPath() {
        String fileName;
        String dataDir = AppInfoUtil.getDataDir(mDataUsageCollector.getContext());
        if (TextHelper.isNotEmpty(dataDir)) {
            // Create the directory if it doesn't exist.
            File snapshotDir = new File(dataDir + "/snapshot/");
            snapshotDir.mkdirs();

            fileName = dataDir + "/snapshot/stored_stats";
        } else {
            fileName = null;
        }
        return fileName;
    }
}
