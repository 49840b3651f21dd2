package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads back the text ShortcutBase.toString() writes.
 */
public final class ShortcutParser {
    /**
     * Returns null for text that is not a stored shortcut.
     */
    public static Shortcut parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Shortcut shortcut = (Shortcut) Class.forName(ShortcutParser.class.getPackage().getName()
                    + "." + json.remove("class")).getConstructor(ShortcutBase.ShortcutType[].class)
                    .newInstance((Object) new ShortcutBase.ShortcutType[0]);
            JSONArray flags = (JSONArray) json.remove("flags");
            for (int i = 0; i < flags.length(); i++) {
                shortcut.addFlag(ShortcutBase.ShortcutType.valueOf(flags.getString(i)));
            }
            JSONObject extras = (JSONObject) json.remove("extras");
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                shortcut.putExtra(key, extras.getBoolean(key));
            }
            if (json.has("id")) {
                shortcut.setId(json.getLong("id"));
                shortcut.setTimeStamp(json.getLong("timeStamp"));
            }
            json.remove("id");
            json.remove("timeStamp");
            shortcut.data = json;
            return shortcut;
        } catch (Exception e) {
            Logger.warn(ShortcutParser.class, "Not a shortcut: ", text, e);
            return null;
        }
    }

    private ShortcutParser() {
    }
}
