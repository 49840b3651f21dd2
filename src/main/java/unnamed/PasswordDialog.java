/*
 * Collects the credentials a job needs for a URI and hands them back to that job. newInstance
 * requires a URI, a JobId and an array of string resource ids, one per credential. onViewCreated
 * inflates one input per id, using the password layout only for R.string.password, and gives each
 * input that id as its view id and its hint. OK gathers the text of every input into a SparseArray
 * keyed by those ids and sends it, with the save-password checkbox state, as a StateApplyJob
 * command to the job.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.util.UriUtils;

import java.util.LinkedList;

import unnamed.DialogManager.ButtonType;

public class PasswordDialog  extends AppDialogFragment
                implements View.OnFocusChangeListener {

    private TextView messageView;
    private ViewGroup inputFrame;
    private CheckBox savePasswordBox;
    private Uri uri;
    private JobId jobId;
    /**
     * Each entry names one credential field. The same value becomes the EditText id and the key in
     * the map sent to the job.
     */
    private int[] creds;
    /**
     * Holds the inputs in the order of creds. The first one takes focus once the view is built.
     */
    private final LinkedList<EditText> inputs = Lists.newLinkedList();

    public static PasswordDialog newInstance(Uri uri, JobId jobId, int[] creds) {
        Bundle args = new Bundle();
        // The null checks fail at creation time, before anything is put into the bundle.
        args.putParcelable("uri", Preconditions.checkNotNull(uri));
        args.putParcelable("jobId", Preconditions.checkNotNull(jobId));
        args.putIntArray("creds", Preconditions.checkNotNull(creds));

        PasswordDialog dialog = new PasswordDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Preconditions.checkNotNull(args);

        jobId = args.getParcelable("jobId");
        uri = args.getParcelable("uri");
        creds = args.getIntArray("creds");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        inputFrame = (ViewGroup) view.findViewById(R.id.input_frame);
        savePasswordBox = (CheckBox) view.findViewById(R.id.cb_save_password);
        int layoutId;
        EditText edit;
        String message = getActivity().getString(R.string.enter_password_message);
        String filePath = UriUtils.getDisplayPath(uri);
        messageView.setText(message + " " + filePath);

        // Example: two ids where the second is R.string.password give an input from
        // dialog_body_input followed by one from dialog_body_input_password, in that order.
        for (int cred : creds) {

            if (cred == R.string.password)
                layoutId = R.layout.dialog_body_input_password;
            else
                layoutId = R.layout.dialog_body_input;

            LayoutInflater layoutInflater
                  = (LayoutInflater) getContext().getSystemService(
                          Context.LAYOUT_INFLATER_SERVICE);
            // Passing false for attachToRoot returns the inflated view itself rather than the
            // parent, which is what makes the cast to EditText work. The view is then added
            // explicitly.
            edit = (EditText) layoutInflater.inflate(layoutId, inputFrame, false);
            edit.setId(cred);
            edit.setHint(cred);
            inputFrame.addView(edit);
            inputs.add(edit);
            edit.setOnFocusChangeListener(this);
        }
        // Focus and soft keyboard on first text input
        inputs.getFirst().requestFocus();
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
            default:
                break;
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }

    private void resume() {
        savePasswords();
        dialogManager.dismiss();
    }

    private void savePasswords() {
        // The capacity is creds.length because inputs has one entry per cred. Since keys are view
        // ids, two equal ids in creds would leave only the later text in the map.
        SparseArray<String> credsMap = new SparseArray<String>(creds.length);

        for (EditText edit : inputs) {
            credsMap.put(edit.getId(), edit.getText().toString());
        }
        StateApplyJob applyCredsCmd = new StateApplyJob(uri, credsMap,
                savePasswordBox.isChecked());
        JobSender.sendCommand(getActivity(), jobId, applyCredsCmd);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_one_password_input;
    }

    @Override
    public String getDialogTag() {
        return "Password";
    }

    @Override
    public int getTitleResId() {
        return R.string.enter_password;
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Asks the window to show the soft keyboard whenever any input gains focus; losing focus
        // changes nothing.
        if (hasFocus) {
            getActivity().getWindow().setSoftInputMode(
                   WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
