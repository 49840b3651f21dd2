/*
 * Callback that NotifyObserversTask invokes once per registered listener per run.
 */
package unnamed;

public interface DataObserver {
    abstract void onChanged();
}
