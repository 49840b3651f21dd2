/*
 * Deletes old rows from usage, reporter_check_in and usage_stat. The cutoff comes from the
 * last_usage_report_time context value and a floor seven days before the start of today.
 * trimTables is the only public entry besides setTrimRunning, and it always clears the shared
 * running flag before returning, which lets DbTrimHelper start the next trim.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UsageTableTrimmer {
    /**
     * Read and written only inside the synchronized setTrimRunning.
     */
    private static boolean trimRunning;

    /**
     * Only rows with usage_category 0 are deleted. A separate IS NULL pass is needed because
     * plan_config_id = ? never matches NULL in SQL.
     */
    private static void deleteUsageRows(SqlDatabase db, long startTime) {
        Logger2.i("UsageTableTrim", "--> deleteUsageRows()");

        for (Long planConfigId : fetchAllPlanConfigIds(db)) {
            int rows = db.delete(
                    "usage",
                    "plan_config_id = ? and usage_category = 0 and timestamp < ?",
                    new String[]{planConfigId.toString(), String.valueOf(startTime)}
            );
            Logger2.i("UsageTableTrim", Strings2.format("Deleted %d rows for plan config %d", rows, planConfigId));
        }

        int rows = db.delete(
                "usage",
                "plan_config_id is null and usage_category = 0 and timestamp < ?",
                new String[]{String.valueOf(startTime)}
        );
        Logger2.i("UsageTableTrim", Strings2.format("Deleted %d rows for the NULL plan config", rows));
        Logger2.i("UsageTableTrim", "<-- deleteUsageRows()");
    }

    /**
     * Errors are logged and swallowed, so the list holds whatever ids were read before the
     * failure, possibly none. In that case deleteUsageRows runs only its NULL pass.
     */
    private static List<Long> fetchAllPlanConfigIds(SqlDatabase db) {
        Logger2.i("UsageTableTrim", "--> fetchAllPlanConfigIds()");

        List<Long> ids = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select distinct(id) from plan_config", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception error) {
            Logger2.warn("UsageTableTrim", error.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            Object[] args = {ids.size()};
            Logger2.i("UsageTableTrim", Strings2.format("<-- fetchAllPlanConfigIds(count = %d)", args));
        }

        return ids;
    }

    private static Date fetchContextValueAsDate(SqlDatabase db, String key, Date defaultDate) {
        Logger2.i("UsageTableTrim", "--> fetchContextValueAsDate()");

        Cursor cursor = null;
        Date result = null;

        try {
            // The key is matched with LIKE, so % or _ in it act as wildcards, and only the first
            // returned row is parsed.
            cursor = db.rawQuery(Strings2.format("select value from persistent_context where key like '%s' ", key), null);
            if (cursor != null && cursor.moveToFirst()) {
                result = DateUtil.parseUtcDate(cursor.getString(0));
            }
        } catch (Exception error) {
            Logger2.warn("UsageTableTrim", error.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Logger2.i("UsageTableTrim", "<-- fetchContextValueAsDate()");
        }

        // A missing, unparsable or future date falls back to the default. For example, a stored
        // time one hour ahead of now yields defaultDate.
        if (result == null || result.getTime() > System.currentTimeMillis()) {
            return defaultDate;
        }
        return result;
    }

    /**
     * Works as get-and-set under the class lock: only the caller that sees false returned has
     * actually claimed the flag.
     */
    public synchronized static boolean setTrimRunning(boolean value) {
        boolean previous = trimRunning;
        trimRunning = value;
        return previous;
    }

    /**
     * Usage deletion commits in its own transaction before the check-in and usage_stat deletions
     * start a second one. A failure in the second step therefore leaves the usage deletion
     * committed. Returns true only when both transactions finish.
     */
    public static boolean trimTables(DatabaseSession session) {
        Logger2.i("UsageTableTrim", "--> trimTables(). Start time: " + new Date());
        boolean success = false;
        boolean transactionStarted = false;
        SqlDatabase db = null;

        try {
            db = session.getHelper().getWritableWrapper();

            Date defaultDate = DateUtil.startOfDay(new Date());
            // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, so the floor is exactly seven days before
            // midnight today.
            final long defaultThreshold = defaultDate.getTime() - 1000L * 60 * 60 * 24 * 7;
            // The epoch default makes the floor win in the max below when no report time is
            // stored.
            Date checkpointDate = fetchContextValueAsDate(db, "last_usage_report_time", new Date(0));
            // Deletes usage older than the later of the last report time and the seven-day floor.
            long threshold = Math.max(checkpointDate.getTime(), defaultThreshold);

            db.beginTransaction();
            transactionStarted = true;
            deleteUsageRows(db, threshold);
            db.setTransactionSuccessful();
            // Cleared before endTransaction so the finally block does not end the same transaction
            // a second time.
            transactionStarted = false;
            db.endTransaction();

            db.beginTransaction();
            transactionStarted = true;

            Logger2.i("UsageTableTrim", "--> deleteCheckinRows()");
            // Uses only the seven-day floor, not the report checkpoint. The timestamp > MIN clause
            // keeps the earliest check-in row even when it is old and sent.
            db.execSql(Strings2.format("delete from reporter_check_in where status = 'Sent' and timestamp < %d and timestamp > (select MIN(timestamp) from reporter_check_in)", defaultThreshold));
            Logger2.i("UsageTableTrim", "<-- deleteCheckinRows()");

            Logger2.i("UsageTableTrim", "--> deleteUsageStatRows()");
            // usage_stat rows are cut by end_time against the same seven-day floor.
            db.execSql(Strings2.format("delete from usage_stat where end_time < %d", defaultThreshold));
            Logger2.i("UsageTableTrim", "<-- deleteUsageStatRows()");

            db.setTransactionSuccessful();
            transactionStarted = false;
            db.endTransaction();
            success = true;
        } catch (Exception error) {
            Logger2.warn("UsageTableTrim", Logger2.formatMessage("Error [%s]", error.getMessage()));
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            Logger2.i("UsageTableTrim", "<-- trimTables(). End time: " + new Date());
        }

        // Runs after the catch as well, so a failed trim still releases the flag set by
        // performAsyncTrim.
        setTrimRunning(false);
        return success;
    }
}
