/*
 * Asks for a zip file name and starts a job that compresses the given files into an archive under
 * the parent location. newInstance stores the parent and the file list in the arguments, and
 * onCreate reads them back. onViewStateRestored pre-fills a name when exactly one file is being
 * zipped and keeps the Create button in step with the text. Pressing Create starts a CreateZipJob
 * with this dialog as its listener. The dialog closes only when onJobEvent arrives, at which point
 * it is replaced by a progress dialog.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender.JobListener;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogManager.ButtonType;

public class NewZipDialog extends AppDialogFragment implements TextWatcher, OnFocusChangeListener, JobListener {
    private EditText nameField;

    private Uri parentUri;
    /**
     * Read from the arguments in onCreate; its size decides whether a default name is offered, and
     * its order gives the order of URIs handed to the job.
     */
    private List<FileInfo> files;

    public static NewZipDialog newInstance(Uri parent, ArrayList<FileInfo> files) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.PARENT", parent);
        args.putParcelableArrayList("com.weltaza.astrq.FILES", files);

        NewZipDialog dialog = new NewZipDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Bundle arguments = getArguments();
        parentUri = arguments.getParcelable("com.weltaza.astrq.PARENT");
        files = arguments.getParcelableArrayList("com.weltaza.astrq.FILES");
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        nameField = (EditText) view.findViewById(R.id.et_input_one);
        nameField.setFilters(new InputFilter[] { new LengthFilter(255) });
        nameField.addTextChangedListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Pre-fills only on a fresh start (no saved state), so text the user typed is not
        // overwritten after recreation. For example, "report.txt" becomes "report.txt.zip" and the
        // selection 0..10 covers "report.txt", so typing replaces the base name but keeps ".zip".
        // For "a.zip", the name becomes "a.zip.zip" and indexOf finds the first ".zip" at 1, so
        // only "a" is selected.
        if (null == savedInstanceState && files.size() == 1) {
            String name = files.get(0).name.concat(".zip");
            nameField.setText(name);
            nameField.setSelection(0, name.indexOf(".zip"));
        }

        // Runs the watcher once by hand so the button state also matches the text when nothing was
        // pre-filled, e.g. several files or restored state.
        afterTextChanged(nameField.getText());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the keyboard after a short delay.
        nameField.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameField, 0);
                    nameField.requestFocus();
                } catch (NullPointerException e ) { }
            }
        }, 200 );
    }

    private void createZip() {
        String name = nameField.getText().toString();

        // Only an empty name is refused; a name made of spaces passes and is used as is.
        if ( Strings.isNullOrEmpty(name)) {
            Logger.logMessage(this, "Create clicked even though there was no name");
            return;
        }

        try {
            // ".zip" is added unless the extension is already exactly "zip", so "data" becomes
            // "data.zip" and "data.zip" is unchanged. If getFileExtension throws a
            // NullPointerException, the suffix is added as well.
            if (!Utils2.getFileExtension(name).equals("zip")) {
                name = name.concat(".zip");
            }
        } catch (NullPointerException e) {
            name = name.concat(".zip");

        }

        List<Uri> filesToZip = new ArrayList<Uri>();
        for (FileInfo file : files) {
            filesToZip.add(file.uri());
        }

        CreateZipJob zipJobArgs = new CreateZipJob(name, parentUri, filesToZip);
        JobRunner jobRunner = new JobRunner(getActivity(), zipJobArgs);
        // The listener is attached before start() so this dialog receives onJobEvent for the job
        // it started.
        jobRunner.setListener(this);
        jobRunner.start();
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.create, R.string.cancel };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_one_input;
    }

    @Override
    public String getDialogTag() {
        return "NewZip";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_compress;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_zip;
    }

    @Override
    public void onJobEvent(JobId id, JobArgs jobArgs) {
        // The progress dialog is shown under this dialog's "NewZip" tag before this dialog is
        // dismissed.
        JobProgressDialog.newInstance(id).show(getActivity().getSupportFragmentManager(), getDialogTag());

        dialog.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even whitespace, enables Create; empty text disables it.
        dialog.setButtonEnabled(ConfirmDialog.ButtonType.Positive, !Strings.isNullOrEmpty(s.toString()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus asks the window to keep the keyboard visible; losing it asks for the
        // keyboard hidden, with no delay.
        if ( hasFocus ) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onButtonClick(ButtonType button) {
        switch(button) {
        case Positive:
            createZip();
            break;
        case Negative:
            dialog.dismiss();
            break;
        default:
            super.onButtonClick(button);
            break;
        }
    }
}
