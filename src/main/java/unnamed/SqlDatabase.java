/*
 * Database operations that AppDatabaseHelper, UpgradeHelper and the upgrade steps call instead of
 * SQLiteDatabase. SqlDatabaseWrapper implements this interface and adds retries while the database
 * is locked outside a transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {
    abstract void beginTransaction();

    abstract int delete(String table, String whereClause, String[] whereArgs);

    abstract void endTransaction();

    abstract void execSql(String sql);

    abstract int getVersion();

    abstract long insert(String table, ContentValues values);

    abstract boolean inTransaction();

    /**
     * Parameters follow SQLiteDatabase.query without the having clause; limit is a string such as
     * "10".
     */
    abstract Cursor query(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit);

    /**
     * In SqlDatabaseWrapper this is the seven-argument query with no ordering and no limit.
     */
    abstract Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy);

    abstract Cursor rawQuery(String sql, String[] whereArgs);

    abstract void setTransactionSuccessful();

    abstract int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
