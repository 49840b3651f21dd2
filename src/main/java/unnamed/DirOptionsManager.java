/*
 * Keeps directory display options in DirOptionsStore, keyed by each shortcut's token, through a
 * lazily created single instance. Reads cast the stored value to DirOptions. Writes store whatever
 * options the shortcut holds, and log first when it has none.
 */
package unnamed;

import com.weltaza.astrq.gui.filepanel.DirOptions;

/**
 * This class wraps the static {@link DirOptionsStore} and accesses its data based on a
 * {@link Shortcut} object.
 */
public final class DirOptionsManager {

    private static DirOptionsManager instance;

    public static DirOptionsManager getInstance() {

        if (instance == null) {
            instance = new DirOptionsManager();
        }

        return instance;
    }

    /**
     * Private Constructor.  Use {@link #getInstance()}
     */
    private DirOptionsManager() {
    }

    public DirOptions getDirOptions(Shortcut shortcut) {
        return (DirOptions) DirOptionsStore.get(shortcut.getToken());
    }

    public void setDirOptions(Shortcut shortcut) {

        // Missing options are only logged, and the put below still runs with the shortcut's
        // current value.
        if (!shortcut.hasDirOptions()) {
            Logger.d(DirOptionsManager.class, "setOptions.  No dir options set for shortcut.  Uri:",
                       shortcut.getUri());
        }

        DirOptionsStore.put(shortcut.getToken(), shortcut.getDirOptions());
    }

    public static final void saveDirOptions(Shortcut shortcut) {
        if (!shortcut.hasDirOptions()) {
            Logger.d(DirOptionsManager.class, "save.  No dir options set for shortcut.  Uri:",
                       shortcut.getUri());
        }

        // The missing-options case is logged here and again inside setDirOptions, so it can appear
        // twice.
        DirOptionsManager.getInstance().setDirOptions(shortcut);
    }

}
