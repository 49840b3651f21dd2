package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltaza.astrq.gui.filepanel.DirOptions;

import org.json.JSONException;

/**
 * The view options stored per directory token, in AstroDatabase's "diropt" table.
 */
public final class DirOptionsStore {
    /** The options stored under the token, null when none are. */
    public static DirOptions get(String token) {
        Cursor cursor = AstroDatabase.getInstance().getReadableDatabase().query("diropt", new String[] { "options" },
                "token = ?", new String[] { token }, null, null, null);
        try {
            return cursor.moveToFirst() ? DirOptions.parse(cursor.getString(0)) : null;
        } catch (JSONException e) {
            Logger.warn(DirOptionsStore.class, "Unreadable options for ", token, e);
            return null;
        } finally {
            cursor.close();
        }
    }

    public static void put(String token, DirOptions options) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("options", options.toString());
        AstroDatabase.getInstance().getWritableDatabase().insertWithOnConflict("diropt", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops every stored directory option. */
    public static void reset() {
        AstroDatabase.getInstance().getWritableDatabase().delete("diropt", null, null);
    }

    private DirOptionsStore() {
    }
}
