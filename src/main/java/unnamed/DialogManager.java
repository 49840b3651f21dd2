package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Drives the frame of an AppDialogFragment: title, icon, value and buttons.
 */
public interface DialogManager {
    enum ButtonType {
        Positive, Negative, Neutral
    }

    void dismiss();

    void dismissAllowingStateLoss();

    void setTitle(String title);

    void setIcon(int iconRes);

    void setValue(int value);

    void setButtonEnabled(ButtonType type, boolean enabled);

    void setButtonText(ButtonType type, String text);

    void setButtonLabel(ButtonType type, String text);

    void setButtonVisible(ButtonType type, boolean visible);

    Fragment getOwnerFragment();

    DialogFragment getDialogFragment();
}
