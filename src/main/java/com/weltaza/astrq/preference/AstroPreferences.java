/*
 * Keeps the app's settings in the default shared preferences, together with the default values
 * used to reset them. The class fields create the typed store once, when the class is first used.
 * The first call to getInstance builds the single instance and runs load. load migrates the stored
 * keys to version 3, then decodes the search targets from JSON. savePreferences writes those
 * targets back. resetAll restores the defaults. migratePersistentValues is separate from all of
 * this: it copies string values into the "firststart" file, one time only.
 */
package com.weltaza.astrq.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.util.Utils2;

import java.util.Map;
import java.util.Set;

import unnamed.Logger;
import unnamed.Shortcut;
import unnamed.ShortcutBase;
import unnamed.ShortcutManager;
import unnamed.StoredEnum;
import unnamed.DirOptionsStore;

/**
 * Static application preferences.
 * <p>
 * This class holds the application's preferences, as well as constant values
 * for many default preferences.
 * 
 */

public final class AstroPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Both fields are set when the class loads, so the application object must already exist by
     * then; preferences wraps the application's default SharedPreferences.
     */
    public static final ASTRO    astro          = ASTRO.getInstance();
    public static final TypedPreferences preferences  = new TypedPreferences(PreferenceManager.getDefaultSharedPreferences(astro));
    
    // Default values for preference keys
    public static final IconSize gridSize       = IconSize.MEDIUM;
    public static final IconSize listSize       = IconSize.MEDIUM;
    public static final SearchSortField defaultSearchSort  = SearchSortField.TYPE;
    public static final LocationSortField defaultLocationSort = LocationSortField.TYPE;
    public static final ViewType defaultGridType = ViewType.GRID;
    public static final ViewType locationsViewType = ViewType.GRID;
    public static final ViewType shortcutsViewType = ViewType.GROUPS;
    public static final IconSize viewSize = IconSize.MEDIUM;
    public static final ViewSortField viewSort  = ViewSortField.NAME;
    public static final ViewType appManagerViewType = ViewType.LIST;
    
    public static final String externalStorageUri  =
            Uri.fromFile(Environment.getExternalStorageDirectory()).toString();
    public static final String backupAppsUri   =
            Uri.parse(externalStorageUri)
               .buildUpon()
               .appendPath("backups")
               .appendPath("apps")
               .toString();
    /**
     * Counted once when the class loads, so storage mounted later does not change it;
     * resetPreferences writes this value to "first_storage_mounted_key".
     */
    public static final int firstStorageCount = Utils2.getStorageUris().size();
    
    public ViewType viewType = ViewType.LIST;
    /**
     * Created lazily by getInstance; the class has no other constructor path.
     */
    private static AstroPreferences instance;
    /**
     * Starts as an empty set. load replaces it only when a stored value exists, and
     * savePreferences persists it as JSON.
     */
    public UriSet searchTargets   = new UriSet();
    
    public static final TypedPreferences getPreferences() {
        return preferences;
    }
    
    /**
     * The instance listens to the shared store for as long as it exists; its callback only logs.
     */
    private AstroPreferences() {
        AstroPreferences
            .getPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * instance is assigned before load runs, so load can refer to instance in its JSON error path.
     */
    public static AstroPreferences getInstance() {
        if (instance == null) {
            instance = new AstroPreferences();
            instance.load();
        }
        return instance;
    }
    
    /**
     * Enums marked StoredEnum are saved by constant name through putEnum. A renamed constant no
     * longer resolves, and TypedPreferences.getEnum then returns the caller's default.
     */
    @StoredEnum
    public static enum SearchSortField {
        NAME,
        DATE,
        SIZE,
        TYPE
    }
    
    @StoredEnum
    public static enum LocationSortField {
        NAME,
        DATE,
        SIZE,
        TYPE
    }
    
    @StoredEnum
    public static enum ViewSortField {
        NAME,
        DATE,
        SIZE,
        TYPE
    }
    
    @StoredEnum
    public static enum ViewType {
        LIST,
        GRID,
        GROUPS,
        PICTURE,
        DATE_GROUPS
    }
    
    /**
     * Enumeration of sizes for the icons/thumbnails and text.
     */
    @StoredEnum
    public static enum IconSize {
        /**
         * The arguments are text size, icon size, selected icon size, single-line flag and
         * truncation. All three pass null truncation, and the constructor body runs after the
         * field initializers, so getTruncateAt returns null for every size.
         */
        SMALL(12, 56f, 48f, true, null),
        MEDIUM(12, 72f, 52f, true, null),
        LARGE(12, 80f, 56f, true, null);
        
        int textSize;
        float iconSize;
        float iconSelectedSize;
        boolean singleLine = true;
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MIDDLE;
        
        IconSize(int textSize, float iconSize, float iconSelectedSize, boolean singleLine,
                TextUtils.TruncateAt truncateAt) {
            this.textSize = textSize;
            this.iconSize = iconSize;
            this.iconSelectedSize = iconSelectedSize;
            this.singleLine = singleLine;
            this.truncateAt = truncateAt;
        }
        
        public int getTextSize() {
            return textSize;
        }
        
        public float getIconSize() {
            return iconSize;
        }
        
        public float getIconSelectedSize() {
            return iconSelectedSize;
        }
        
        public boolean getSingleLine() {
            return singleLine;
        }
        
        public TextUtils.TruncateAt getTruncateAt() {
            return truncateAt;
        }
    }
    
    /**
     * Commits the search targets to preferences.
     */
    public void savePreferences() {
        // Writes the whole set as one JSON string and commits synchronously, replacing any earlier
        // value.
        TypedPreferences.TypedEditor editor = getPreferences().newEditor();
        editor.putString("default_search_targets", JsonMapper.toJson(searchTargets)
                .toString());
        editor.commit();
    }
    
    /**
     * Only called from load for versions below 3.
     */
    static void migrateVersion(int lastKnownVersion) {
        TypedPreferences.TypedEditor editor = getPreferences().newEditor();
        // Each case breaks. Version 2 drops only the backup key before restamping; load migrates
        // only below 3.
        switch (lastKnownVersion) {
            case 2:
                Logger.debug(AstroPreferences.class, "Removing app manager backup directory key");
                editor.remove("app_manager_backup_key");
                break;
            case 1:
                Logger.debug(AstroPreferences.class, "Removing search targets, home dir, and home dir key");
                editor.remove("default_search_targets")
                      .remove("home_directory")
                      .remove("home_dir_name");
                Logger.debug(AstroPreferences.class, "Removing app manager backup directory key");
                editor.remove("app_manager_backup_key");
                break;
            case 0:
                // Android applies clear before the other edits in the same editor, whatever the
                // call order, so the version stamp written below still survives the wipe.
                editor.clear();
                break;
            default:
                break;
        }
        // Every path stamps version 3, so later loads skip migration.
        editor.putInt("version_key", 3);
        editor.commit();
    }
    
    public void load() {
        try {
            TypedPreferences prefs = getPreferences();
            // A missing version reads as 0, so a first run goes through the case that clears
            // everything.
            int lastKnownVersion = prefs.getInt("version_key", 0);
            if (lastKnownVersion < 3) {
                migrateVersion(lastKnownVersion);
            }
            
            // Load UriSet.
            try {
                // When the key is absent, the field keeps its empty initial set. The storage-URI
                // fallback below therefore runs only when decoding fails or yields null.
                if (prefs.contains("default_search_targets")) {
                    searchTargets = (UriSet) JsonMapper.fromJson(prefs.getString(
                                            "default_search_targets", ""));
                }
            } catch (JsonException e) {
                // When load is reached through getInstance, instance is this same object.
                instance.searchTargets = null;
            }
            
            if (searchTargets == null) {
                searchTargets = new UriSet();
                searchTargets.addAll(Utils2.getStorageUris());
            }
            
        } catch (ExceptionInInitializerError e) {
            Logger.error(this, "ERROR: " + e.getCause());
        }
    }
    
    /**
     * Restores the preferences to their default values.
     */
    private static void resetPreferences() {
        // The defaults go into one commit. Then the in-memory targets are cleared, the storage
        // URIs are handed to Utils2.saveUris, and the two home-directory keys are committed
        // separately.
        TypedPreferences prefs = getPreferences();
        prefs.newEditor()
            .putEnum("shortcuts_view_type", shortcutsViewType)
            .putEnum("locations_view_type", locationsViewType)
            .putEnum("view_sort", viewSort)
            .putEnum("view_size", viewSize)
            .putEnum("grid_size", gridSize)
            .putEnum("list_size", listSize)
            .putEnum("app_manager_view_type", appManagerViewType)
            .putBoolean("thumbnails_pref", true)
            .putBoolean("file_extensions_pref", true)
            .putBoolean("hidden_files_pref", false)
            .putBoolean("file_details_pref", true)
            .putBoolean("file_permissions_pref", true)
            .putBoolean("dir_settings_key", true)
            .putBoolean("list_directories_first_key", true)
            .putBoolean("media_mounted_notif_pref", false)
            .putBoolean("app_manager_sync_key", true)
            .putInt("first_storage_mounted_key", firstStorageCount)
            .putBoolean("home_directory_key", false)
            .putBoolean("start_screen_key", true)
            .putBoolean("did_reset_default_start_location", true)
            .commit();
        
        // getInstance may create the instance and run load first. The cleared set is not written
        // back here.
        getInstance().searchTargets.clear();
        Utils2.saveUris(Utils2.getStorageUris());
        try {
            prefs.newEditor()
                .putString("home_directory", "")
                .commit();
            prefs.newEditor()
                .putString("home_dir_name", ASTRO.getInstance().getString(R.string.home))
                .commit();
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }
        
    }
    
    public static void resetAll() {
        Logger.info(AstroPreferences.class, "reset all preferences");
        // Directory options are reset before the preference defaults are written.
        DirOptionsStore.reset();
        resetPreferences();
    }
    
    /**
     * Scans cloud shortcuts in descending order and reads the "signup" extra of the first one
     * whose scheme matches. Only if that extra is true does it remove a matching search target.
     */
    public void removeFacebookSearchTargets(SQLiteDatabase db) {
        TypedPreferences prefs = getPreferences();
        boolean hasSignup = false;
        for (Shortcut shortcut : ShortcutManager.getShortcutsDescending(
                                    db,
                                    ShortcutBase.ShortcutType.CLOUD)) {
            if (shortcut.getUri()
                    .getScheme().equalsIgnoreCase("facebook")) {
                hasSignup = shortcut.getExtras().getBoolean(
                                        "signup");
                break;
            }
        }
        
        if (hasSignup) {
            // Removes at most one matching target per call, then saves and returns at once, so the
            // loop never advances after the set has changed.
            for (Uri uri : searchTargets) {
                if (uri.getScheme() != null
                        && uri.getScheme().equalsIgnoreCase("facebook")) {
                    searchTargets.remove(uri);
                    savePreferences();
                    return;
                }
            }
        }
        
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.debug(this, "NCC - Preferences changed, reloading");
    }

    /**
     * Migrates the given persistent values into the "firststart" shared preferences, once.
     *
     * @param context the context used to open the shared preferences
     * @param dataEntries key-value pairs to migrate
     */
    public static void migratePersistentValues(Context context, Map<String, String> dataEntries) {
        // Cache a few things
        Set<String> map = dataEntries.keySet();
        // Values are written to the private "firststart" file, guarded by a completion flag in
        // that same file. Keys outside the listed cases are ignored. Null or empty values are
        // skipped, so for example "astro_tos_accepted" = "1" is stored as int 1, while "" writes
        // nothing.
        SharedPreferences destination = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = destination.edit();
        // Short-circuit if migration status is 'done'
        boolean isComplete = destination.getBoolean("preference_constants_migration_status", false);
        if (!isComplete) {
            for (String key : map) {
                String currValue;
                switch (key) {
                    case "rate_app_user_preference":  // Values
                    case "astro_tos_accepted": {
                        currValue = dataEntries.get(key);
                        // A non-numeric value makes valueOf throw NumberFormatException, which
                        // leaves this method before apply. Nothing is written, the flag stays
                        // false, and the next call tries again.
                        if ((currValue != null) && !currValue.isEmpty()) editor.putInt(key, Integer.valueOf(currValue));
                        break;
                    }
                    case "rate_app_epoch_time":
                    case "rate_app_last_never_selected_timestamp":
                    case "last_tos_notification_delivered_time":
                    case "last_tos_notification_cleared_time": {
                        currValue = dataEntries.get(key);
                        if ((currValue != null) && !currValue.isEmpty()) editor.putLong(key, Long.valueOf(currValue));
                        break;
                    }
                    case "rate_app_last_never_selected_version": {
                        currValue = dataEntries.get(key);
                        if ((currValue != null) && !currValue.isEmpty()) editor.putString(key, currValue);
                        break;
                    }
                    default:
                        break;
                }
            }
            // After migration is complete, atomically set migration completed state.
            editor.putBoolean("preference_constants_migration_status", true);
        }
        // Always:
        editor.apply();
        Logger.verbose("Preferences", "<-- migratePersistentContextValues()");
    }
}
