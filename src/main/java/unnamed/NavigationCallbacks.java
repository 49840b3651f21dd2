package unnamed;

/**
 * Callbacks from a navigation host: continue/close, the consent record (getToolbar), and nav/back button visibility.
 */
public interface NavigationCallbacks {

    void onContinueClicked();
    void onCloseClicked();

    StatusRecord getToolbar();

    void setNavVisible(boolean visible);
    void setBackVisible(boolean visible);
}
