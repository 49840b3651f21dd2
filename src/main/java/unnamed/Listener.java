package unnamed;

/**
 * Marker for the tasks a UsageEngineBase keeps in its queue.
 */
public interface Listener<T> {
}
