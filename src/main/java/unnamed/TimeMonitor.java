/*
 * Adds no members to ListenerMonitor; it serves as a distinct monitor type.
 */
package unnamed;

public interface TimeMonitor extends ListenerMonitor{
}
