package unnamed;

/**
 * Marker for the listeners a ListenerMonitor accepts; each subtype declares its own callbacks.
 */
public interface Listener2 {
}
