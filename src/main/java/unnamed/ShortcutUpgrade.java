package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade of astrodb from version 7: stored shortcuts that no longer parse are dropped, as
 * {@link ShortcutManager#removeUnparseableShortcuts()} does on the open database.
 */
final class ShortcutUpgrade {

    private ShortcutUpgrade() {
    }

    static void upgrade(SQLiteDatabase db) {
        Cursor cursor = ShortcutManager.queryShortcuts(db, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (ShortcutParser.parse(cursor.getString(1)) == null) {
                    db.delete("shortcut_manager", "_id=?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
    }
}
