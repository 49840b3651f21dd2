package com.weltaza.astrq.preference;

import android.content.SharedPreferences;

import unnamed.Logger;

/**
 * A {@link SharedPreferencesWrapper} that allows typed preferences and other
 * type-specific functionality.
 */
public class TypedPreferences extends SharedPreferencesWrapper {
    
    /**
     * An editor for the typed shared preferences.
     */
    public static class TypedEditor extends EditorWrapper {
        
        public TypedEditor(Editor editor) {
            super(editor);
        }
        
        /**
         * Stores an enum value in preferences for the given key
         * <p>
         * Convenience method to store an enum value.
         * 
         * @param key The key of the preference.
         * @param value The enum value to store.
         * @return This editor for chaining.
         */
        public TypedEditor putEnum(String key, Enum<?> value) {
            // Stores the constant's name(), so renaming a constant makes values written earlier
            // unresolvable; getEnum then falls back to its default. A null value throws here.
            putString(key, value.name());
            return this;
        }
        
    }
    
    /**
     * @param preferences The {@link SharedPreferences} instance to wrap.
     */
    public TypedPreferences(SharedPreferences preferences) {
        super(preferences);
    }
    
    /**
     * Returns a new preferences editor
     * 
     * @return A new {@link TypedEditor}.
     */
    public TypedEditor newEditor() {
        // Uses super.edit(), not edit(): the override below calls back into this method, so
        // calling edit() here would recurse without end.
        return new TypedEditor(super.edit());
    }
    
    /**
     * Initializes an enum value from that stored in preferences.
     * <p>
     * This is a convenience method for retrieving an enum value from
     * preferences. If the enum value could not be resolved the exception is
     * logged and the default is returned.
     * 
     * @param key The key to retrieve the value for.
     * @param defaultValue The default value.
     * @return The resolved enum value or the default if one could not be
     *         resolved.
     */
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E getEnum(String key, E defaultValue) {
        // getDeclaringClass() rather than getClass() so constants with their own bodies still
        // resolve to the enum type. defaultValue must not be null.
        Class<E> clazz = defaultValue.getDeclaringClass();
        String stored = getString(key, defaultValue.name());
        try {
            return (E) Enum.valueOf(clazz, stored);
        } catch (IllegalArgumentException throwable) {
            // An unknown stored name, such as one left by a renamed constant, is logged rather
            // than thrown.
            Logger.warn(this, throwable);
        } catch (NullPointerException throwable) {
            Logger.warn(this, throwable);
        }
        return defaultValue;
    }
    
    /* (non-Javadoc)
     * @see com.weltaza.astrq.preference.SharedPreferencesWrapper#edit()
     */
    @Override
    public Editor edit() {
        // Callers using the plain SharedPreferences interface still get a TypedEditor.
        return newEditor();
    }
    
}
