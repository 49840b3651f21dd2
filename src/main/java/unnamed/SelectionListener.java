package unnamed;

/**
 * Told when a list's selection is cleared.
 */
public interface SelectionListener {
    void onSelectionCleared();
}
