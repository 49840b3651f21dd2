package unnamed;

/**
 * Callbacks from a navigation host: start/stop, toolbar access, and nav/back button visibility.
 */
public interface NavigationCallbacks {

    void onStart();
    void onStop();

    StatusRecord getToolbar();

    void setNavVisible(boolean visible);
    void setBackVisible(boolean visible);
}
