package unnamed;

/**
 * A recently opened file.
 */
public class RecentShortcut extends Shortcut {
    public RecentShortcut(ShortcutType... types) {
        super(types);
    }
}
