package com.weltaza.astrq.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypedPreferencesTest {

    enum Mode { LIST, GRID }

    @Test
    public void storesAndReadsBackAnEnumBesideOtherValues() {
        TypedPreferences prefs = new TypedPreferences(
                RuntimeEnvironment.getApplication().getSharedPreferences("typed", Context.MODE_PRIVATE));

        assertEquals(Mode.LIST, prefs.getEnum("mode", Mode.LIST));
        prefs.newEditor().putEnum("mode", Mode.GRID).putString("name", "x").putLong("when", 7L).commit();

        TypedPreferences again = new TypedPreferences(
                RuntimeEnvironment.getApplication().getSharedPreferences("typed", Context.MODE_PRIVATE));
        assertEquals(Mode.GRID, again.getEnum("mode", Mode.LIST));
        assertEquals("x", again.getString("name", null));
        assertEquals(7L, again.getLong("when", 0L));
    }
}
