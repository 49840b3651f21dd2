/*
 * Asks for a new name on behalf of a running job, given its JobId, the old name and the target
 * URI, and sends the answer back as a RenameCommand. The target's FileInfo is needed to tell a
 * folder from a file. onCreate reads it directly, or through LoadFileInfoTask when the file's
 * system is a BaseFileSystem, and falls back to FileInfo.from(uri) on AppException. applyRename
 * and LoadFileInfoTask share nameSubmitted and pendingName, so a Rename pressed before the
 * FileInfo arrives is carried out once it does.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.google.common.base.Preconditions;
import com.weltaza.astrq.util.Utils2;

import unnamed.DialogManager.ButtonType;

public class RenameJobCommandDialog extends AppDialogFragment implements
                TextWatcher {

    private EditText inputView;
    private ProgressBar mProgressBar;
    private JobId jobId;
    private String oldName;
    private FileInfo fileInfo;
    /**
     * Holds the name submitted while fileInfo was still null. LoadFileInfoTask.onPostExecute
     * applies it.
     */
    private String pendingName;
    /**
     * Set on the first Rename press and never cleared. It tells the finished task whether to apply
     * pendingName.
     */
    private boolean nameSubmitted;

    public static RenameJobCommandDialog newInstance(JobId jobId, String oldName, Uri target) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.ID", jobId);
        args.putString("com.weltaza.astrq.OLD_NAME", oldName);
        args.putParcelable("com.weltaza.astrq.URI", target);

        RenameJobCommandDialog dialog = new RenameJobCommandDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Preconditions.checkNotNull(args);

        jobId = args.getParcelable("com.weltaza.astrq.ID");
        oldName = args.getString("com.weltaza.astrq.OLD_NAME");
        Uri uri = args.getParcelable("com.weltaza.astrq.URI");
        try {
            File2 file = FileSystem.getInstance().getFile(uri);
            // Files on a BaseFileSystem are read on a background thread; all others are read right
            // here on the calling thread.
            if (file.getFileSystem() instanceof BaseFileSystem) {
                new LoadFileInfoTask().execute(file);
            } else {
                fileInfo = file.getFileInfo();
            }
        } catch (AppException e) {
            Logger.warn(this, e.getMessage());
            fileInfo = FileInfo.from(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = (EditText) view.findViewById(R.id.et_input_one);
        inputView.addTextChangedListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The old name is prefilled only on a fresh start, so text restored after recreation is
        // kept.
        if (savedInstanceState == null)
            inputView.setText(oldName);

        // Make sure button states are correct.
        afterTextChanged(inputView.getText());
    }

    @Override
    public void onResume() {
        super.onResume();
        inputView.requestFocus();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_one_input;
    }

    @Override
    public int getTitleResId() {
        return R.string.rename;
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.rename, R.string.cancel };
    }

    @Override
    public String getDialogTag() {
        return "RenameJobCommand";
    }

    private class LoadFileInfoTask extends AsyncTask<File2, Void, Void> {
        @Override
        protected Void doInBackground(File2... params) {
            // Only a single file is handled. Any other count leaves fileInfo null, and a submitted
            // name then stays pending.
            if (params == null || params.length != 1) {
                return null;
            }

            try {
                fileInfo = params[0].getFileInfo();
            } catch (AppException e) {
                Logger.warn(this, e.getMessage());
                fileInfo = FileInfo.from(params[0].getUri());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once loading ends. Without this step, a name submitted
            // during the load would never be applied.
            if (nameSubmitted) {
                applyRename(pendingName);
            }
        }
    }

    private void applyRename(String newName) {
        Logger.debug(this, "NCC - Old name: ", oldName,
                          " New name: ", newName);
        // Example: Rename pressed during loading shows the progress bar and stores pendingName.
        // When the task ends, this branch hides the bar and renames with the stored name.
        if (fileInfo != null) {
            mProgressBar.setVisibility(View.GONE);

            // An empty name returns without dismissing, leaving the dialog open for another try.
            if (Strings.isNullOrEmpty(newName))
                return;

            // The new name is compared with oldName from the arguments, not with fileInfo.name,
            // and folders always take the plain rename. A file whose extension changes goes to
            // ExtensionChangeDialog, which then sends the same RenameCommand or cancels the job.
            if (!Utils2.hasSameExtension(newName, oldName)
                    && !fileInfo.isDir) {
                Logger.warn(this, "NCC - Changed Extensions");
                ExtensionChangeDialog dialog1 = ExtensionChangeDialog.newInstance(jobId, newName);
                dialog1.show(getActivity().getSupportFragmentManager(), "RenameJobCommand");
            } else {
                RenameCommand renameJob = new RenameCommand(newName);
                JobSender.sendCommand(getActivity(), jobId, renameJob);
            }

            dialogManager.dismiss();
        } else {
            pendingName = newName;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialogManager.setButtonEnabled(ButtonType.Positive, !Strings.isNullOrEmpty(s.toString()));
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                nameSubmitted = true;
                // The progress bar shows only while waiting; applyRename hides it again once
                // fileInfo is known.
                if (fileInfo == null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                applyRename(inputView.getText().toString());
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
}
