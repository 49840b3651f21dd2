/*
 * Counts app launches by reading, incrementing and committing an integer under "counter_pref" in
 * the shared application preferences.
 */
package com.weltaza.astrq.preference;

public final class LaunchCounter {

    private static LaunchCounter instance;

    TypedPreferences preferences = AstroPreferences.preferences;

    public static LaunchCounter getInstance() {
        if (instance == null) {
            instance = new LaunchCounter();
        }
        return instance;
    }

    private LaunchCounter() {
    }

    /**
     * synchronized so that two calls on the single instance cannot read the same value and lose an
     * increment.
     */
    public synchronized void increment() {
        int counter = preferences.getInt("counter_pref", 0);
        counter += 1;
        preferences.newEditor().putInt("counter_pref", counter).commit();
    }
}
