package unnamed;

/**
 * Picks shortcuts out of the store.
 */
public final class ShortcutFilter {
    public interface Check<T> {
        boolean check(T item);
    }

    private ShortcutFilter() {
    }
}
