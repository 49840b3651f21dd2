package unnamed;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

/**
 * Asks before the feedback form is left with unsent text: Positive discards it, Negative stays on
 * the form. The listener hears which.
 */
public class FeedbackConfirmDialog extends AppDialogFragment {

    public static FeedbackConfirmDialog newInstance() {
        return new FeedbackConfirmDialog();
    }

    @Override
    public void onButtonClicked(ButtonType type) {
        if (dialogListener != null) {
            dialogListener.onDialogResult(getDialogTag(), type);
        }
        dismiss();
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.feedback_discard, R.string.cancel};
    }

    @Override
    public int getTitleRes() {
        return R.string.feedback_discard_title;
    }

    @Override
    public int getMessageRes() {
        return R.string.feedback_discard_message;
    }

    @Override
    public String getDialogName() {
        return "ZendeskConfirmation";
    }
}
