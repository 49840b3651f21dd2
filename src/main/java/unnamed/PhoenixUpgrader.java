/*
 * Rebuilds the schema inside one transaction. It drops every table except persistent_context and
 * the two SQLite/Android bookkeeping tables, recreates tables, indices and views through
 * AppDatabaseHelper, and then deletes two persistent_context keys. Any exception is logged and
 * swallowed, and the transaction is ended without being marked successful.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

public final class PhoenixUpgrader {
    private static String logTag = "PhoenixUpgrade";

    public static void upgrade(Context context, SqlDatabase db) {
        Logger2.i(logTag, "--> performUpdate()");

        db.beginTransaction();

        try {
            Logger2.i(logTag, "--> updateDatabaseSchema()");
            ArrayList<String> scripts = new ArrayList<>();
            // Each result row is a ready-made DROP TABLE IF EXISTS statement for one table name.
            Cursor cursor = db.rawQuery("SELECT 'DROP TABLE IF EXISTS ' || name || ';' FROM sqlite_master WHERE type = 'table' AND name NOT IN ('persistent_context', 'sqlite_sequence', 'android_metadata');", null);

            try {
                // Statements are collected first and run only after the cursor is closed, so no
                // table is dropped while sqlite_master is still being read.
                while (cursor.moveToNext()) {
                    scripts.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }

            for (String script : scripts) {
                db.execSql(script);
            }

            // The helper is built with the database's current version and creates tables on the
            // already open db passed in.
            AppDatabaseHelper databaseHelper = new AppDatabaseHelper(context, "mdm.db", db.getVersion());
            databaseHelper.createTables(db, false);
            AppDatabaseHelper.createIndices(db);
            AppDatabaseHelper.createViews(db);

            // Produces DELETE FROM persistent_context WHERE key IN ('a','b'); by joining the two
            // key names with the quote-comma-quote separator.
            String contextQuery = "DELETE FROM persistent_context WHERE key IN ('"
                    + TextHelper.join(Arrays.asList("next_usage_stats_query_for_events_begin_time", "next_usage_stats_query_for_stats_begin_time"), "','") + "');";

            db.execSql(contextQuery);

            Logger2.i(logTag, "<-- updateDatabaseSchema()");

            db.setTransactionSuccessful();
        } catch (Exception error) {
            Logger2.warn(logTag, Logger2.formatMessage("Error [%s]", error.getMessage()));
        } finally {
            db.endTransaction();
            Logger2.i(logTag, "<-- doUpgrade()");
        }
    }
}
