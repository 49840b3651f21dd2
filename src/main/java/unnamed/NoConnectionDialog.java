/*
 * Reports that a connection to a location could not be made and offers Retry or Cancel for the job
 * that failed. The job id and the exception holding the location's URI arrive through the
 * arguments and are read in onCreate. The message is built in onViewStateRestored, after
 * onViewCreated has found the text view. When a dialog listener is set, button presses are
 * forwarded to it; otherwise the dialog restarts or cancels the job itself through JobSender.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.util.UriUtils;

import unnamed.DialogManager.ButtonType;

public class NoConnectionDialog extends AppDialogFragment {

    private JobId jobId;
    private UriIoErrorException exception;
    private TextView messageView;

    public static NoConnectionDialog newInstance(JobId id, UriIoErrorException e) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.ID", id);
        args.putParcelable("com.weltaza.astrq.EXCEPTION", e);

        NoConnectionDialog ncd = new NoConnectionDialog();
        ncd.setArguments(args);

        return ncd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Guava throws NullPointerException here if the dialog was created without arguments.
        Preconditions.checkNotNull(args);

        exception = (UriIoErrorException) args.getParcelable("com.weltaza.astrq.EXCEPTION");
        jobId = (JobId) args.getParcelable("com.weltaza.astrq.ID");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView) view.findViewById(R.id.tv_message);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        String message;

        // A "dropbox" scheme is named by the generic Dropbox label; any other URI is shown by its
        // display path after the shared prefix.
        if (isDropbox(exception.uri)) {
            message = getString(R.string.could_not_establish_connection_to) + " " + getString(R.string.dropbox);
        } else {
            message = getString(R.string.could_not_establish_connection_to) + " " + UriUtils.getDisplayPath(exception.uri);
        }

        messageView.setText(message);
    }

    /**
     * onCreate reassigns jobId from the arguments, so a value set here before onCreate runs is
     * overwritten.
     */
    public void setJobId(JobId jobId) {
        this.jobId = jobId;
    }

    private void onRetry() {
        // Without a listener, the dialog restarts the stored job itself; with one, it only reports
        // a Positive click and leaves the retry to the listener.
        if (null == dialogListener) {
            JobSender.sendStart(getActivity(), jobId);
            dialog.dismiss();
        } else {
            dialogListener.onDialogButtonClick("NoConnection", ButtonType.Positive);
            dialog.dismiss();
        }
    }

    private void cancel() {
        if(null != dialogListener) {
            dialogListener.onDialogButtonClick("NoConnection", ButtonType.Negative);
        } else {
            // Cancelling the job directly is the fallback used only when no listener is attached.
            JobSender.sendCancel(getActivity(), jobId);
        }

        dialog.dismiss();
    }

    private boolean isDropbox(Uri uri) {
        return "dropbox".equals(uri.getScheme());
    }

    @Override
    public void onButtonClick(ButtonType button) {
        switch(button) {
        case Positive:
            onRetry();
            break;
        case Negative:
            cancel();
            break;
        default:
            super.onButtonClick(button);
            break;
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.retry, R.string.cancel };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogTag() {
        return "NoConnection";
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.connection_failed;
    }
}
