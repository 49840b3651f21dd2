package unnamed;

/**
 * A shortcut to a folder or account location.
 */
public class LocationBuilder extends Shortcut {
    public LocationBuilder(ShortcutType... types) {
        super(types);
    }
}
