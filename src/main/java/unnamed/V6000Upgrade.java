/*
 * Drops sdk_app and deletes the persistent_context rows for four keys, all in one transaction.
 */
package unnamed;

public final class V6000Upgrade {
    private static String tag;

    static {
        tag = "V6000_V6010";
    }

    public static void performUpdate(SqlDatabase database) {
        Log2.i(V6000Upgrade.tag, "--> performUpdate()");
        database.beginTransaction();
        try {
            // IF EXISTS lets this step run on stores that never had the table.
            database.execSql("DROP TABLE IF EXISTS `sdk_app`;");
            // If persistent_context is missing, this statement throws, the remaining deletes are
            // skipped, and the transaction ends without being marked successful. The catch below
            // logs the error and does not rethrow it.
            database.execSql("DELETE FROM `persistent_context` WHERE `key` = \'macaddress\'");
            database.execSql("DELETE FROM `persistent_context` WHERE `key` = \'imei\'");
            database.execSql("DELETE FROM `persistent_context` WHERE `key` = \'androidid\'");
            database.execSql("DELETE FROM `persistent_context` WHERE `key` = \'google_advertising_id\'");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log2.warn(V6000Upgrade.tag, Log2.format("Error [%s]", e.getMessage()));
        } finally {
            database.endTransaction();
            Log2.i(V6000Upgrade.tag, "<-- performUpdate()");
        }
    }
}
