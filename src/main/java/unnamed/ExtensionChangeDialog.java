/*
 * Asks whether a job may go on with a rename whose extension differs from the old name;
 * RenameJobCommandDialog shows it in that case. newInstance packs the JobId and the new name into
 * the arguments, onCreate reads them back, and onViewCreated puts the warning and the confirmation
 * text into the layout's two text views. Continue sends a RenameCommand carrying the new name to
 * that job through JobSender. Cancel sends a cancel for the same job. Either choice dismisses the
 * dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class ExtensionChangeDialog extends AppDialogFragment {

    private String newName;
    private JobId jobId;

    public static ExtensionChangeDialog newInstance(JobId jobId, String newName) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.ID", jobId);
        args.putString("com.weltaza.astrq.NEW_NAME", newName);

        ExtensionChangeDialog dialog = new ExtensionChangeDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments come only from newInstance; a dialog built any other way fails here with a
        // NullPointerException instead of failing later on a null JobId.
        Preconditions.checkNotNull(args);

        jobId = args.getParcelable("com.weltaza.astrq.ID");
        newName = args.getString("com.weltaza.astrq.NEW_NAME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

        message.setText(R.string.extension_change_warning);
        subtitle.setText(R.string.change_extension_confirmation);
    }

    /**
     * Sends the rename as a command to the existing job rather than starting a new job, then
     * closes the dialog.
     */
    private void resume() {
        Logger.info("JobCommandExtensionChange", "Resuming job");
        RenameCommand renameJob = new RenameCommand(newName);
        JobSender.sendCommand(getActivity(), jobId, renameJob);
        dialogManager.dismiss();
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                resume();
                break;
            case Negative:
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
        // Continue leads to resume() and Cancel leads to the job cancel in onButtonClicked.
        return new int[] { R.string.continue_text, R.string.cancel };
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_extension_changed;
    }

    @Override
    public int getTitleResId() {
        return R.string.extension_changed;
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String getDialogTag() {
        return "JobCommandExtensionChange";
    }
}
