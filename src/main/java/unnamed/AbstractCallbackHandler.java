/*
 * Abstract Listener2 base requiring subclasses to implement start, resume and stop callbacks.
 */
package unnamed;

public abstract class AbstractCallbackHandler implements Listener2 {

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onStop();

}
