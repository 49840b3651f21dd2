/*
 * Shows one message and two buttons. Retry sends a start for the JobId stored in the arguments and
 * Cancel sends a cancel for it, each through JobSender and each followed by dismissal. The JobId
 * is read in onViewCreated after the message is set, so a dialog built without newInstance fails
 * there with IllegalStateException.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

import unnamed.DialogManager.ButtonType;

/**
 * Offers to start a paused job again, identified by its JobId; Cancel ends it.
 */
public class RetryDialog extends AppDialogFragment {

    private TextView messageView;
    private JobId jobId;

    public static RetryDialog newInstance(JobId jobId) {
        Bundle args = new Bundle();
        args.putParcelable("job_id", jobId);
        RetryDialog dialog = new RetryDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setText(R.string.retry_dialog_message);
        // The check runs on every view creation. A bundle without "job_id" stops the dialog before
        // any button can send a null JobId.
        if (getArguments() == null || !getArguments().containsKey("job_id")) {
            throw new IllegalStateException("RetryDialogFragment missing required attribute(s)");
        }
        jobId = getArguments().getParcelable("job_id");
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                JobSender.sendStart(getActivity(), jobId);
                dialogManager.dismiss();
                break;
            case Negative:
                // The paused job ends.
                JobSender.sendCancel(getActivity(), jobId);
                dialogManager.dismiss();
                break;
            default:
                super.onButtonClicked(button);
                break;
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.retry, R.string.cancel};
    }

    @Override
    public String getDialogTag() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getIconResId() {
        return 0;
    }
}
