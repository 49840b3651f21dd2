package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Database calls used by the store and the upgrade steps. SqlDatabaseWrapper retries lock errors
 * only outside a transaction.
 */
public interface SqlDatabase {
    abstract void beginTransaction();

    abstract int delete2(String table, String whereClause, String[] whereArgs);

    abstract void endTransaction();

    abstract void execSql(String sql);

    abstract int getVersion();

    abstract long insert2(String table, ContentValues values);

    abstract boolean inTransaction();

    abstract Cursor query2(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit);

    /**
     * In SqlDatabaseWrapper this is query2 with no ordering and no limit.
     */
    abstract Cursor query3(String table, String[] columns, String selection, String[] selectionArgs, String groupBy);

    abstract Cursor rawQuery2(String sql, String[] whereArgs);

    abstract void setTransactionSuccessful();

    abstract int update2(String table, ContentValues values, String whereClause, String[] whereArgs);
}
