package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade of astrodb from version 8: the tables of the current schema that are missing are made,
 * and every stored shortcut is written again in the current form.
 */
final class SchemaUpgrade {

    private SchemaUpgrade() {
    }

    static void upgradeTables(SQLiteDatabase db) {
        createIfMissing(db, "diropt", DirectoryOptions.Schema.CREATE_TABLE_SQL);
        createIfMissing(db, "shortcut_manager", ShortcutManager.ShortcutSchema.CREATE_TABLE_SQL);
    }

    static void upgradeRows(SQLiteDatabase db) {
        Cursor cursor = ShortcutManager.queryShortcuts(db, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ShortcutBase shortcut = ShortcutParser.parse(cursor.getString(1));
                if (shortcut != null) {
                    shortcut.setId(cursor.getLong(0));
                    shortcut.setTimeStamp(cursor.getLong(2));
                    ShortcutManager.updateShortcut(shortcut, db);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static void createIfMissing(SQLiteDatabase db, String table, String createSql) {
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[]{table}) == 0) {
            db.execSQL(createSql);
        }
    }
}
