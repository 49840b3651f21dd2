/*
 * Renames one file or folder given as a FileInfo. The single input starts with the current name
 * and is capped at 255 characters, and the Rename button stays enabled only while the input is
 * non-empty. Focus changes show or hide the soft keyboard. On Rename, a name containing "/" is
 * refused with a toast. A file whose extension changes is passed to NameConflictDialog, and any
 * other name goes into a rename JobRequest run by a JobRunner.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.util.Utils2;

import unnamed.DialogManager.ButtonType;

public final class RenameDialog extends AppDialogFragment implements
        View.OnFocusChangeListener, TextWatcher {

    private FileInfo fileInfo;
    private EditText inputView;

    public static RenameDialog newInstance(FileInfo fileInfo) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.src", fileInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fileInfo = args.getParcelable("com.weltaza.astrq.src");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = (EditText) view.findViewById(R.id.et_input_one);
        // LengthFilter applies to both typed and pasted text, so a longer name is cut to 255
        // characters before it reaches renameTo.
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(255) };
        inputView.setFilters(filters);
        inputView.addTextChangedListener(this);
        inputView.setOnFocusChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for the keyboard again 200 ms later, in addition to the immediate requestFocus
        // below. A NullPointerException, such as getActivity() returning null after the fragment
        // has detached, is swallowed.
        inputView.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputView, 0);
                    inputView.requestFocus();
                } catch (NullPointerException e) {
                }
            }

        }, 200);

        inputView.requestFocus();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The old name is prefilled only on a fresh start; after recreation the EditText keeps its
        // restored text. The fileInfo check covers arguments that carry no FileInfo.
        if (savedInstanceState == null && fileInfo != null)
            inputView.setText(fileInfo.name);

        // Make sure button states are correct.
        afterTextChanged(inputView.getText());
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
    public int[] getButtonLabels() {
        return new int[] { R.string.rename, R.string.cancel };
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_rename;
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                renameTo(inputView.getText().toString());
                break;
            case Negative:
                dialogManager.dismiss();
                break;
            default:
                super.onButtonClicked(button);
        }
    }

    private void renameTo(String newFileName) {
        // Empty input does nothing and leaves the dialog open; afterTextChanged normally keeps the
        // button disabled in that case.
        if (Strings.isNullOrEmpty(newFileName))
            return;

        if (!isValidName(newFileName)) {
            Toast warning = Toast.makeText(getActivity(),
                    getActivity().getString(R.string.forward_slash_filename_message),
                    Toast.LENGTH_LONG);
            warning.setGravity(Gravity.CENTER, 0, 0);
            warning.show();
            return;
        }

        // Warn the user if they are changing the extension
        if (!Utils2.hasSameExtension(newFileName, fileInfo.name) && !fileInfo.isDir) {
            NameConflictDialog fragment = NameConflictDialog.newInstance(fileInfo.uri(),
                    newFileName);
            fragment.show(getActivity().getSupportFragmentManager(), null);
        } else {
            JobRequest request = new JobRequest.Builder()
                    .rename(fileInfo.uri(), newFileName, false)
                    .build();
            new JobRunner(getActivity(), request).start();
        }
        // Both branches end by hiding the keyboard and closing this dialog, so it closes even
        // while NameConflictDialog is still open.
        Utils2.hideKeyboard(getActivity());
        dialogManager.dismiss();
    }

    private boolean isValidName(String input) {
        // Only "/" is rejected; every other character passes this check.
        return !input.contains("/");
    }

    @Override
    public String getDialogTag() {
        return "Rename";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also called from onViewStateRestored, so the button state matches the prefilled text
        // before any typing.
        dialogManager.setButtonEnabled(ButtonType.Positive,
                !Strings.isNullOrEmpty(s.toString()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            Utils2.hideKeyboard(getActivity());
        }
    }
}
