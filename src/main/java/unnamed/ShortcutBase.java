package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet.LocationType;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.UriSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.Locale;

/**
 * A stored shortcut: flags, label, icons, location and the intent that opens it. toString() is the
 * JSON text ShortcutParser reads back; the row id and time stamp live in their own columns, and
 * travel in the text too (as the dialogs pass a stored shortcut) so that an update finds its row.
 */
public abstract class ShortcutBase {
    public enum ShortcutType {
        DEFAULT, ACCOUNT, RECENT, HOME_FILE_TYPE, CLOUD, NAV_LOCATIONS, PRIMARY, USB_LOCATION,
        NETWORK_LOCATION, LOCATION, SEARCH, NAV_BOOKMARK, NAV_SEARCHES, USER_SEARCH
    }

    JSONObject data = new JSONObject();
    final EnumSet<ShortcutType> flags = EnumSet.noneOf(ShortcutType.class);
    final Bundle extras = new Bundle();
    private long id = -1;
    private long timeStamp;

    protected ShortcutBase(ShortcutType... types) {
        for (ShortcutType type : types) {
            addFlag(type);
        }
    }

    void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    String get(String key) {
        return data.isNull(key) ? null : data.optString(key);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void updateTimeStamp() {
        timeStamp = System.currentTimeMillis();
    }

    public boolean hasFlag(ShortcutType type) {
        return flags.contains(type);
    }

    public boolean hasType(ShortcutType type) {
        return hasFlag(type);
    }

    public boolean hasAnyFlag(ShortcutType... types) {
        for (ShortcutType type : types) {
            if (flags.contains(type)) {
                return true;
            }
        }
        return false;
    }

    public void addFlag(ShortcutType type) {
        flags.add(type);
    }

    public void removeFlag(ShortcutType type) {
        flags.remove(type);
    }

    public void setLabel(String label) {
        put("label", label);
    }

    public void setName(String name) {
        setLabel(name);
    }

    public void setLabelRes(int labelRes) {
        put("labelRes", labelRes);
    }

    public String getLabel() {
        return data.has("labelRes") ? ASTRO.getInstance().getString(data.optInt("labelRes")) : get("label");
    }

    public String getDisplayName() {
        return get("displayName");
    }

    /** The name the home screen shows. */
    public String getDisplayName(Context context) {
        return getLabel();
    }

    /**
     * Forgets what was learnt from the file the shortcut pointed at before it moved.
     */
    public void invalidate() {
        data.remove("displayName");
        data.remove("mimeType");
    }

    public LocationType getIcon(LocationType defaultType) {
        return data.has("icon") ? LocationType.valueOf(get("icon")) : defaultType;
    }

    public LocationType getIconSet(LocationType defaultType) {
        return getIcon(defaultType);
    }

    public void setIcon(LocationType type) {
        put("icon", type.name());
    }

    public void setHomeIcon(LocationType type) {
        put("homeIcon", type.name());
    }

    public void setEditable(boolean editable) {
        put("editable", editable);
    }

    public boolean isEditable() {
        return data.optBoolean("editable");
    }

    public void setVisible(boolean visible) {
        put("hidden", !visible);
    }

    public void setHidden(boolean hidden) {
        put("hidden", hidden);
    }

    public boolean isHidden() {
        return data.optBoolean("hidden");
    }

    public Optional<String> getDescription() {
        return Optional.fromNullable(getDisplayName());
    }

    /** A home file-type tile's layout (ic_home_screen_<home icon>), else the location drawable. */
    public int getIconResource() {
        String name = get("homeIcon") == null ? "" : get("homeIcon").toLowerCase(Locale.ROOT).replace("ic_home_", "");
        int layout = ASTRO.getInstance().getResources().getIdentifier("ic_home_screen_" + name, "layout",
                ASTRO.getInstance().getPackageName());
        return layout != 0 ? layout : R.drawable.ic_folder;
    }

    public MimeType getFileType() {
        return get("mimeType") == null ? MimeType.DIRECTORY : MimeType.parse(get("mimeType"));
    }

    public void launch(Context context, Bundle options) {
        context.startActivity(getIntent(), options);
    }

    public void putData(String key, String value) {
        put(key, value);
    }

    public void setMimeType(String mimeType) {
        put("mimeType", mimeType);
    }

    public void setUri(Uri uri) {
        put("uri", uri.toString());
    }

    public Uri getUri() {
        return data.has("uri") ? Uri.parse(get("uri")) : null;
    }

    public Uri getLocation() {
        return getUri();
    }

    public void setAction(String action) {
        put("action", action);
    }

    public String getAction() {
        return get("action");
    }

    public void setActivityClass(Class<?> activity) {
        setComponent(new ComponentName(ASTRO.getInstance(), activity));
    }

    public ComponentName getComponent() {
        return data.has("component") ? ComponentName.unflattenFromString(get("component")) : null;
    }

    public void setComponent(ComponentName component) {
        put("component", component.flattenToString());
    }

    public void putExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return extras.getBoolean(key, defaultValue);
    }

    public Intent getIntent() {
        return new Intent(getAction(), getUri()).setComponent(getComponent()).putExtras(extras);
    }

    public UriSet getAuthUris() {
        try {
            return data.has("authUris") ? (UriSet) JsonMapper.fromJson(get("authUris")) : new UriSet();
        } catch (JsonException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAuthUris(UriSet uris) {
        put("authUris", JsonMapper.toJson(uris).toString());
    }

    public Optional<String> getAccountType() {
        return Optional.fromNullable(get("accountType"));
    }

    @Override
    public String toString() {
        JSONArray names = new JSONArray();
        for (ShortcutType flag : flags) {
            names.put(flag.name());
        }
        JSONObject extraValues = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                extraValues.put(key, extras.getBoolean(key));
            }
            JSONObject json = new JSONObject(data.toString()).put("class", getClass().getSimpleName())
                    .put("flags", names).put("extras", extraValues);
            if (id >= 0) {
                json.put("id", id).put("timeStamp", timeStamp);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
