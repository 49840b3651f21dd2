/*
 * Records app-open times as millisecond strings in a string set in the "firststart" preferences,
 * keeping at most the 10 newest. Callers can count the opens that fall in a time window. Both
 * operations lock on the singleton, so a count never runs between the two writes an increment
 * makes.
 */
package com.weltaza.astrq.preference;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpenTimestampTracker {
    private static OpenTimestampTracker instance;

    public static OpenTimestampTracker getInstance() {
        if (instance == null) {
            instance = new OpenTimestampTracker();
        }

        return instance;
    }

    private TypedPreferences getPreferences() {
        return ASTRO.getInstance().getTypedPreferences("firststart", 0);
    }

    public synchronized void increment() {
        synchronized (getInstance()) {
            // Duplicate timestamps within the same millisecond collapse, because the values form a
            // set.
            Set<String> stringSet = CollectionUtils.toHashSet(getPreferences().getStringSet(getTimestampsKey(), null));
            stringSet.add(String.valueOf(System.currentTimeMillis()));
            if (stringSet.size() > 10) {
                List<String> values = new ArrayList<>(stringSet);
                // Sorted numerically, not as text. With 11 entries, subList(1, 11) keeps the 10
                // newest and drops the oldest.
                Collections.sort(values, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return Long.compare(Long.parseLong(a), Long.parseLong(b));
                    }
                });
                final int length = values.size();
                stringSet = new HashSet<>(values.subList(length - 10, length));
            }
            // Writing null for a string set removes the key; the new set is then committed as a
            // fresh value.
            getPreferences().newEditor().putStringSet(getTimestampsKey(), null).apply();
            getPreferences().newEditor().putStringSet(getTimestampsKey(), stringSet).commit();
        }
    }

    public int countOpensBetween(long fromTimestamp, long toTimestamp) {
        synchronized (getInstance()) {
            int count = 0;
            for (String stringTimestamp : CollectionUtils.toList(CollectionUtils.toHashSet(getPreferences().getStringSet(getTimestampsKey(), null)))) {
                long openTimestamp = Long.parseLong(stringTimestamp);
                // The window is half-open, so with from = 1000 and to = 2000, a stamp of 2000 is
                // not counted.
                if (fromTimestamp <= openTimestamp && openTimestamp < toTimestamp)
                    count += 1;
            }
            return count;
        }
    }

    private String getTimestampsKey() {
        return "app.open.timestamps";
    }
}
