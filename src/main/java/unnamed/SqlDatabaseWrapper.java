/*
 * Adapts one SQLiteDatabase to SqlDatabase. Each data call first checks inTransaction. Outside a
 * transaction, it retries without limit while SQLiteDatabaseLockedException is thrown and logs the
 * attempt number. Inside a transaction, it calls once and lets any exception reach the caller,
 * whose try/finally then ends the transaction. The transaction and version methods pass straight
 * through.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

public final class SqlDatabaseWrapper implements SqlDatabase {
    private SQLiteDatabase database;

    /**
     * Package-private, so instances come from AppDatabaseHelper. Nothing here closes the wrapped
     * handle.
     */
    SqlDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public final void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public final void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public final void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public final boolean inTransaction() {
        return this.database.inTransaction();
    }

    @Override
    public final long insert(String table, ContentValues values) {
        // Outside a transaction, retry while the database is locked
        if (!this.database.inTransaction()) {
            // attempt only numbers the log line. The loop ends when the insert returns or throws
            // something other than a lock exception.
            int attempt = 0;

            do {
                try {
                    // null is the null-column hack, so an empty ContentValues gives SQLite no
                    // column to write.
                    return this.database.insert(table, null, values);
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("insert() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);
        } else {
            return this.database.insert(table, null, values);
        }
    }

    @Override
    public final int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Same rule as insert: retry while locked outside a transaction, a single call inside one.
        if (!this.database.inTransaction()) {
            int attempt = 0;

            do {
                try {
                    return this.database.update(table, values, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("update() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);
        } else {
            return this.database.update(table, values, whereClause, whereArgs);
        }
    }

    @Override
    public final int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of deleted rows. A lock error retries only when no transaction is
        // open.
        if (!this.database.inTransaction()) {
            int attempt = 0;

            do {
                try {
                    return this.database.delete(table, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("delete() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);
        } else {
            return this.database.delete(table, whereClause, whereArgs);
        }
    }

    @Override
    public final Cursor query(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        // having is always passed as null, so callers can group but cannot filter groups. For
        // example, query("usage", null, "plan_config_id=?", new String[]{"3"}, null, "timestamp
        // desc", "10") returns at most the ten newest rows for plan 3.
        if (!this.database.inTransaction()) {
            int attempt = 0;

            do {
                try {
                    return this.database.query(table, columns, whereClause, whereArgs, groupBy, null, orderBy, limit);
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("query() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);
        } else {
            return this.database.query(table, columns, whereClause, whereArgs, groupBy, null, orderBy, limit);
        }
    }

    @Override
    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy) {
        // Goes through the seven-argument query, so the same lock retry applies.
        return this.query(table, columns, selection, selectionArgs, groupBy, null, null);
    }

    @Override
    public final Cursor rawQuery(String sql, String[] whereArgs) {
        // whereArgs bind to the ? placeholders anywhere in sql, not only in a WHERE clause.
        if (!this.database.inTransaction()) {
            int attempt = 0;

            do {
                try {
                    return this.database.rawQuery(sql, whereArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("rawQuery() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);
        } else {
            return this.database.rawQuery(sql, whereArgs);
        }
    }

    @Override
    public final void execSql(String sql) {
        // The branches are in the opposite order from the other methods, but the rule is the same.
        // execSQL returns nothing, so the break after it is the only exit on success.
        if (this.database.inTransaction()) {
            this.database.execSQL(sql);
        } else {
            int attempt = 0;

            do {
                try {
                    this.database.execSQL(sql);
                    break;
                } catch (SQLiteDatabaseLockedException e) {
                    Log2.e("SQLiteDatabaseWrapper", Strings2.format("execSQL() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
                }
            } while (true);

        }
    }

    /**
     * Reads the schema version that SQLiteOpenHelper stores as the database's user_version.
     */
    @Override
    public final int getVersion() {
        return this.database.getVersion();
    }
}
