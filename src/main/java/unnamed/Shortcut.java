package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astrq.gui.ContentType;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.gui.filepanel.DirOptions;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A shortcut the panels open: a location, a search or a recent file.
 */
public class Shortcut extends ShortcutBase {
    private DirOptions dirOptions;

    public Shortcut(ShortcutType... types) {
        super(types);
    }

    /** Opens through the {@link Navigator}: a location in the file panel, else the screen it names. */
    @Override
    public void launch(Context context, Bundle options) {
        Navigator.open((Activity) context, this);
    }

    /** The key its folder's view options are kept under: its address, or a search's category. */
    public String getToken() {
        return getUri() != null ? getUri().toString() : getCategory();
    }

    public boolean hasDirOptions() {
        return dirOptions != null;
    }

    public DirOptions getDirOptions() {
        return dirOptions;
    }

    public void setDirOptions(DirOptions dirOptions) {
        this.dirOptions = dirOptions;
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
