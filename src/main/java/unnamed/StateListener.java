/*
 * Callback pair for a component being shown and hidden.
 */
package unnamed;

public interface StateListener {
    void onShow();
    void onHide();
}
