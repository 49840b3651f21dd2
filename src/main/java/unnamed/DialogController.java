package unnamed;

/**
 * Another name of DialogManager.
 */
public interface DialogController extends DialogManager {
}
