/*
 * Upgrades the schema from version 580 to 590 by creating the sdk_app table in one transaction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class V580ToV590Upgrader {
    private static String logTag = "V580_V590";

    public static void upgrade(SqlDatabase db) {
        Logger2.i(logTag, "--> performUpdate()");

        db.beginTransaction();

        try {
            List<String> scripts = new ArrayList<>();
            scripts.add("CREATE TABLE `sdk_app` (`app_version_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `sdk_version` VARCHAR);");

            for (String script : scripts) {
                db.execSql(script);
            }

            db.setTransactionSuccessful();
        } catch (Exception error) {
            // On failure the error is logged and swallowed, and endTransaction runs without a
            // success mark, so no exception reaches the caller.
            Logger2.warn(logTag, Logger2.formatMessage("Error [%s]", error.getMessage()));

        } finally {
            db.endTransaction();
            Logger2.i(logTag, "<-- performUpdate()");
        }
    }
}
