package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltaza.astrq.gui.ContentType;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A shortcut the panels open: a location, a search or a recent file.
 */
public class Shortcut extends ShortcutBase {
    public Shortcut(ShortcutType... types) {
        super(types);
    }

    public Shortcut(Uri uri) {
        setUri(uri);
    }

    /** Marks the shortcut's location as being indexed. */
    public void setActive(boolean active) {
        put("active", active);
    }

    /** Stores the shortcut, in the given database or the app's; returns its row id. */
    public long add(Context context, SQLiteDatabase db) {
        return ShortcutManager.insertShortcut(this, db != null ? db : AstroDatabase.getInstance().getWritableDatabase(), false);
    }

    public ContentType getContentType() {
        return data.has("contentType") ? ContentType.valueOf(get("contentType")) : null;
    }

    public String getCategory() {
        return get("category");
    }

    public void setCategory(String category) {
        put("category", category);
    }

    public List<String> getIgnorePatterns() {
        return getList("ignorePatterns");
    }

    public void setIgnorePatterns(List<String> patterns) {
        put("ignorePatterns", new JSONArray(patterns));
    }

    public List<String> getIgnoreContentPatterns() {
        return getList("ignoreContentPatterns");
    }

    public void setIgnoreContentPatterns(List<String> patterns) {
        put("ignoreContentPatterns", new JSONArray(patterns));
    }

    List<String> getList(String key) {
        JSONArray array = data.optJSONArray(key);
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
