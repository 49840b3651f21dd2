/*
 * Listener2 extension adding an active-flag setter and attach and detach callbacks.
 */
package unnamed;

public interface AppListener extends Listener2
{

    void setActive(boolean active);

    void onAttach();

    void onDetach();

}
