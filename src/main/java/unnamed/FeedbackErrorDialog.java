package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

/**
 * Tells that the feedback could not be sent. OK is reported to the screen that shows it.
 */
public class FeedbackErrorDialog extends AppDialogFragment {

    public static FeedbackErrorDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        FeedbackErrorDialog dialog = new FeedbackErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(getArguments().getString("message"));
    }

    @Override
    public void onButtonClicked(ButtonType type) {
        dismiss();
        ((DialogListener) getActivity()).onDialogResult(getDialogTag(), type);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getTitleRes() {
        return R.string.error;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "ZendeskError";
    }
}
