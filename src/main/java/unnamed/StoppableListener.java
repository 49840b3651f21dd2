package unnamed;

/**
 * A listener that the SystemTimeMonitor stops when the system time or date changes.
 */
public abstract class StoppableListener implements Listener2 {
    /**
     * Called on a time or date change while the monitor holds its listener lock.
     */
    public abstract void stop();
}
