package unnamed;

import android.content.Context;

import com.weltaza.astrq.ASTRO;

/**
 * The view options stored per directory.
 */
public final class DirOptionsStore {
    /** Drops every stored directory option. */
    public static void reset() {
        ASTRO.getInstance().getSharedPreferences("dir_options", Context.MODE_PRIVATE).edit().clear().apply();
    }

    private DirOptionsStore() {
    }
}
