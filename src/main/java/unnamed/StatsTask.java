package unnamed;

/**
 * Combines Listener with two hooks for subclasses: flushing stats and clearing stored stats.
 */
public abstract class StatsTask implements Listener {
    public abstract void flushStats();

    public abstract void clearStoredStats();
}
