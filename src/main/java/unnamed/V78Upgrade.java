/*
 * Adds the app_installation_event and usage_stat tables, the usage.backfill_period column and
 * usagestat_index, all in one transaction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class V78Upgrade {
    private static String tag;

    static {
        tag = "V78_V580";
    }

    public static void performUpdate(SqlDatabase database) {
        List<String> sql;

        Log2.i(V78Upgrade.tag, "--> performUpdate()");
        database.beginTransaction();
        try {
            sql = new ArrayList<String>();
            // These are plain CREATE statements. If either table or the index already exists, that
            // statement throws, the later statements are skipped, and the transaction ends
            // unmarked with only a warning logged.
            sql.add("CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_config_id` INTEGER NOT NULL, `timestamp` BIGINT NOT NULL);");
            sql.add("ALTER TABLE `usage` ADD COLUMN `backfill_period` INTEGER;");
            sql.add("CREATE TABLE `usage_stat` (`app_version_id` INTEGER, `end_time` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `interval_type` INTEGER, `last_time_used` BIGINT, `plan_config_id` INTEGER, `start_time` BIGINT, `time_in_foreground` BIGINT, `last_event` INTEGER, `launch_count` INTEGER);");
            // The same index definition that createIndices builds for new stores.
            sql.add("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
            for (String ex : sql) {
                database.execSql(ex);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log2.warn(V78Upgrade.tag, Log2.format("Error [%s]", e.getMessage()));
        } finally {
            database.endTransaction();
            Log2.i(V78Upgrade.tag, "<-- performUpdate()");
        }
    }
}
