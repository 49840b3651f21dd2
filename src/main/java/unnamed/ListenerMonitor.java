package unnamed;

/**
 * A monitor that can accept listeners
 */
public interface ListenerMonitor extends MonitorStatus {
    void addListener(Listener2 listener);

    void removeListener(Listener2 listener);

    /**
     * Returns the object receiver intents should be passed to. BaseMonitor returns itself.
     */
    IntentHandler getIntentHandler();
}
