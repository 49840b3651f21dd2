/*
 * Creates the vw_aie view in one transaction. Reusing AppDatabaseHelper.aieViewSql gives fresh and
 * upgraded stores the same view definition.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class V590Upgrade {
    private static String tag;

    static {
        tag = "V590_V6000";
    }

    public static void performUpdate(SqlDatabase database) {
        List<String> sql;

        Log2.i(V590Upgrade.tag, "--> performUpdate()");
        database.beginTransaction();
        try {
            sql = new ArrayList<String>();
            sql.add(AppDatabaseHelper.aieViewSql);
            for (String ex : sql) {
                database.execSql(ex);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log2.warn(V590Upgrade.tag, Log2.format("Error [%s]", e.getMessage()));
        } finally {
            database.endTransaction();
            Log2.i(V590Upgrade.tag, "<-- performUpdate()");
        }
    }
}
