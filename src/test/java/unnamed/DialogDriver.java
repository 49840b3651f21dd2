package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Finds the dialogs a test's activity shows and presses their buttons.
 */
public final class DialogDriver {
    /** The dialog of the type the activity shows now, or null. */
    public static <T extends Fragment> T showing(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((AppDialogFragment) f).getDialog() != null && ((AppDialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static void click(AppDialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogDriver() {
    }
}
