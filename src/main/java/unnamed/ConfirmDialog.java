package unnamed;

/**
 * Another name of DialogManager.
 */
public interface ConfirmDialog extends DialogController {
}
