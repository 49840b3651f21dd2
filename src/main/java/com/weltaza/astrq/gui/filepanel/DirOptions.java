package com.weltaza.astrq.gui.filepanel;

import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.AstroPreferences.IconSize;
import com.weltaza.astrq.preference.AstroPreferences.ViewSortField;
import com.weltaza.astrq.preference.AstroPreferences.ViewType;
import com.weltaza.astrq.preference.TypedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How one folder is shown: sort order, folders first, hidden files, view type and size. New
 * options take the preferences' values for their view type; DirOptionsManager keeps them per location.
 */
public class DirOptions implements IPanelViewOptions {
    public ViewSortField sort;
    public boolean dirsFirst, showHidden;
    public ViewType viewType;
    public IconSize viewSize;

    public DirOptions() {
        TypedPreferences prefs = AstroPreferences.getPreferences();
        dirsFirst = prefs.getBoolean("list_directories_first_key", true);
        showHidden = prefs.getBoolean("hidden_files_pref", false);
        viewType = prefs.getEnum("view_type", ViewType.LIST);
        // The grid's or the list's sort and size, as the settings give them (stored by name).
        boolean grid = viewType == ViewType.GRID;
        sort = prefs.getEnum(grid ? "grid_sort" : "list_sort", prefs.getEnum("view_sort", AstroPreferences.viewSort));
        viewSize = prefs.getEnum(grid ? "grid_size" : "list_size", prefs.getEnum("view_size", AstroPreferences.viewSize));
    }

    @Override
    public IconSize getViewSize() {
        return viewSize;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("sort", sort.name()).put("dirsFirst", dirsFirst).put("showHidden", showHidden)
                    .put("viewType", viewType.name()).put("viewSize", viewSize.name()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads back what toString wrote. */
    public static DirOptions parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        DirOptions options = new DirOptions();
        options.sort = ViewSortField.valueOf(json.getString("sort"));
        options.dirsFirst = json.getBoolean("dirsFirst");
        options.showHidden = json.getBoolean("showHidden");
        options.viewType = ViewType.valueOf(json.getString("viewType"));
        options.viewSize = IconSize.valueOf(json.getString("viewSize"));
        return options;
    }
}
