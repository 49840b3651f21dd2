package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The file types known by extension, kept in the "extensions" table.
 */
public final class FileTypes {
    /**
     * Empties the table, so the types are learnt again.
     */
    public static void dropTables(SQLiteDatabase db) {
        db.delete("extensions", null, null);
    }

    private FileTypes() {
    }
}
