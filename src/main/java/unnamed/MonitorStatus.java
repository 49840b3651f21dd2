package unnamed;

/**
 * Allows "is-active" introspection of a monitor
 */
public interface MonitorStatus {
    boolean isActive();
}
