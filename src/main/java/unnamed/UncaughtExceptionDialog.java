/*
 * Offers to send feedback about an intercepted exception: newInstance puts a WrappedException into
 * the arguments, onCreate reads it back as an Exception, and the positive button hands it to
 * FeedbackActivity under the extra "extra.error". The message text is written straight into the
 * view rather than supplied through getMessageRes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.activities.FeedbackActivity;

/**
 *
 * Dialog to show when an uncaught exception is intercepted in the app
 *
 */
public class UncaughtExceptionDialog extends AppDialogFragment {

    private Exception exception;

    public static UncaughtExceptionDialog newInstance(WrappedException e) {
        Bundle args = new Bundle();
        // The exception rides in the arguments as a Parcelable under the same key that onCreate
        // checks for.
        args.putParcelable("extra.exception", e);

        UncaughtExceptionDialog fragment = new UncaughtExceptionDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the argument the field stays null, and the feedback intent then carries a null
        // extra.
        if (args != null && args.containsKey("extra.exception")) {
            exception = (Exception) args.getParcelable("extra.exception");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.unknown_error_message);
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                feedbackIntent.putExtra("extra.error", exception);
                startActivity(feedbackIntent);
                dialogHost.dismiss();
                break;
            case Negative:
                dialogHost.dismiss();
                break;
            default:
                // Only positive and negative are handled here; any other button type goes to the
                // AppDialogFragment handler.
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.send_feedback, R.string.cancel};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "UncaughtException";
    }

    @Override
    public int getTitleRes() {
        return R.string.exception_dialog_title;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }
}
