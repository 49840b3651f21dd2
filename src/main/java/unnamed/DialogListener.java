package unnamed;

import unnamed.DialogManager.ButtonType;

/**
 * Told which button closed a dialog, by the dialog's tag.
 */
public interface DialogListener {
    void onDialogResult(String tag, ButtonType button);

    default void onResult(String tag, ButtonType button) {
        onDialogResult(tag, button);
    }

    default void onDialogButtonClick(String tag, ButtonType button) {
        onDialogResult(tag, button);
    }
}
