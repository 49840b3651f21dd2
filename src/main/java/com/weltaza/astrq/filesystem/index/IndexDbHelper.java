package com.weltaza.astrq.filesystem.index;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.weltaza.astrq.filesystem.index.IndexContract.FileIndexTable;
import com.weltaza.astrq.filesystem.index.IndexContract.FileIndexTable.IndexColumn;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The file index database, index.db: one file_index row per file, unique by uri, so a file indexed
 * again replaces its row.
 */
public class IndexDbHelper extends SQLiteOpenHelper {
    public IndexDbHelper(Context context) {
        super(context, "index.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + FileIndexTable.TABLE + " (");
        for (IndexColumn column : IndexColumn.values()) {
            sql.append(column.ordinal() == 0 ? "" : ", ").append(column.name).append(' ').append(column.type);
        }
        db.execSQL(sql.append(')').toString());
        db.execSQL("CREATE INDEX file_index_parent ON " + FileIndexTable.TABLE + " (" + IndexColumn.PARENT.name + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void bulkInsert(List<? extends Map<IndexColumn, Object>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map<IndexColumn, Object> row : rows) {
                ContentValues values = new ContentValues();
                for (Map.Entry<IndexColumn, Object> value : row.entrySet()) {
                    Object v = value.getValue();
                    String column = value.getKey().name;
                    if (v == null) {
                        values.putNull(column);
                    } else if (v instanceof Boolean) {
                        values.put(column, (Boolean) v ? 1 : 0);
                    } else if (v instanceof Number) {
                        values.put(column, ((Number) v).longValue());
                    } else if (v instanceof byte[]) {
                        values.put(column, (byte[]) v);
                    } else {
                        values.put(column, v.toString());
                    }
                }
                db.insertWithOnConflict(FileIndexTable.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs an UPDATE or DELETE with the arguments bound as text; returns the rows it changed.
     */
    public int executeSql(String sql, Collection<?> args) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            int i = 0;
            for (Object arg : args) {
                statement.bindString(++i, arg.toString());
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public void deleteAll() {
        getWritableDatabase().delete(FileIndexTable.TABLE, null, null);
    }
}
