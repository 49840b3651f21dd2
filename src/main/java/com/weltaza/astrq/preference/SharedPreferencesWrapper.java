package com.weltaza.astrq.preference;

import android.annotation.TargetApi;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

/**
 * Wrapper for {@link SharedPreferences} suitable for decorating preferences.
 * 
 */
public class SharedPreferencesWrapper implements SharedPreferences {
    
    /**
     * Underlying wrapped SharedPreferences instance.
     */
    public final SharedPreferences preferences;
    
    /**
     * Wrapper for {@link Editor} suitable for decorating editor behavior.
     * <p>
     * Subclass to extend editor behavior.
     */
    public static class EditorWrapper implements SharedPreferences.Editor {
        
        /**
         * Wrapped target editor.
         */
        public final Editor editor;
        
        /**
         * Creates a wrapper for an {@link Editor}.
         * 
         * @param editor instance containing non-null reference to a {@link Editor} to wrap.
         */
        public EditorWrapper(Editor editor) {
            // Fails at construction instead of on first use.
            this.editor = Preconditions.checkNotNull(editor);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#apply()
         */
        @TargetApi(9)
        @Override
        public void apply() {
            // apply() exists only from API level 9 and writes to disk asynchronously.
            editor.apply();
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#clear()
         */
        @Override
        public Editor clear() {
            // Returns the wrapped editor, not this wrapper; calls chained after it skip any
            // subclass methods.
            return editor.clear();
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#commit()
         */
        @Override
        public boolean commit() {
            return editor.commit();
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putBoolean(java.lang.String, boolean)
         */
        @Override
        public Editor putBoolean(String key, boolean value) {
            // Like every put here, returns the wrapped editor, not this wrapper; chained calls
            // after one lose subclass methods such as putEnum.
            return editor.putBoolean(key, value);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putFloat(java.lang.String, float)
         */
        @Override
        public Editor putFloat(String key, float value) {
            return editor.putFloat(key, value);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putInt(java.lang.String, int)
         */
        @Override
        public Editor putInt(String key, int value) {
            return editor.putInt(key, value);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putLong(java.lang.String, long)
         */
        @Override
        public Editor putLong(String key, long value) {
            return editor.putLong(key, value);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putString(java.lang.String,
         * java.lang.String)
         */
        @Override
        public Editor putString(String key, String value) {
            return editor.putString(key, value);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putStringSet(java.lang.String,
         * java.util.Set)
         */
        @TargetApi(11)
        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // putStringSet exists only from API level 11.
            return editor.putStringSet(key, values);
        }
        
        /*
         * (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#remove(java.lang.String)
         */
        @Override
        public Editor remove(String key) {
            return editor.remove(key);
        }
    }
    
    /**
     * Creates a wrapper for {@link SharedPreferences} instance.
     * 
     * @param preferences instance containing non-null reference to a {@link SharedPreferences}
     *            to wrap.
     */
    public SharedPreferencesWrapper(SharedPreferences preferences) {
        // Fails at construction instead of on first use.
        this.preferences = Preconditions.checkNotNull(preferences);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#contains(java.lang.String)
     */
    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#edit()
     */
    @Override
    public Editor edit() {
        // Returns the unwrapped editor; TypedPreferences overrides this to return a TypedEditor.
        return preferences.edit();
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getAll()
     */
    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getBoolean(java.lang.String, boolean)
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getFloat(java.lang.String, float)
     */
    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getInt(java.lang.String, int)
     */
    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getLong(java.lang.String, long)
     */
    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getString(java.lang.String,
     * java.lang.String)
     */
    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#getStringSet(java.lang.String, java.util.Set)
     */
    @Override
    @TargetApi(11)
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // The platform forbids modifying the returned set.
        return preferences.getStringSet(key, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#registerOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(
        OnSharedPreferenceChangeListener listener) {
        // The platform holds listeners weakly, so the caller must keep its own strong reference;
        // callbacks receive the wrapped instance, not this wrapper.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences#unregisterOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(
        OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
