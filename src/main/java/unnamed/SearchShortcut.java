package unnamed;

import android.net.Uri;

import com.weltaza.astrq.gui.ISort;
import com.weltaza.astrq.preference.AstroPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A saved search: roots, file types, ignore patterns, result limit and how results are shown.
 */
public class SearchShortcut extends Shortcut {
    /** Every search carries SEARCH, the flag getSearchShortcuts and the shortcut dialogs look for. */
    public SearchShortcut(ShortcutType... types) {
        super(types);
        addFlag(ShortcutType.SEARCH);
    }

    public void setSearchUris(ArrayList<Uri> uris) {
        List<String> list = new ArrayList<String>();
        for (Uri uri : uris) {
            list.add(uri.toString());
        }
        put("searchUris", new JSONArray(list));
    }

    public List<Uri> getSearchUris() {
        List<Uri> uris = new ArrayList<Uri>();
        for (String uri : getList("searchUris")) {
            uris.add(Uri.parse(uri));
        }
        return uris;
    }

    public void setRecursive(boolean recursive) {
        put("recursive", recursive);
    }

    public boolean isRecursive() {
        return data.optBoolean("recursive");
    }

    public List<String> getMimeTypes() {
        return getList("mimeTypes");
    }

    public void setMimeTypes(Collection<MimeType> types) {
        List<String> list = new ArrayList<String>();
        for (MimeType type : types) {
            list.add(type.toString());
        }
        put("mimeTypes", new JSONArray(list));
    }

    public void setMaxResults(int maxResults) {
        put("maxResults", maxResults);
    }

    public ViewSettings getViewSettings() {
        return new ViewSettings();
    }

    /**
     * How the results are shown, kept with the search.
     */
    public class ViewSettings {
        public void setViewType(AstroPreferences.ViewType type) {
            put("viewType", type.name());
        }

        public void setSortDirection(ISort.SortDirection direction) {
            put("sortDirection", direction.name());
        }

        public void setSortType(ISort.SortType type) {
            put("sortType", type.name());
        }
    }
}
