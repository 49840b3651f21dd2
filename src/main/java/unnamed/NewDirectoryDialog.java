/*
 * Asks for a folder name and, when the positive button is pressed, starts a job that creates that
 * folder under a parent location. The parent is passed through the fragment's arguments by
 * newInstance and read back in onCreate. onViewCreated wires up the single text field, and
 * onResume raises the keyboard 200 ms later. Pressing the button with a blank name does nothing
 * and leaves the dialog open.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.util.Utils2;

import unnamed.DialogManager.ButtonType;

public class NewDirectoryDialog extends AppDialogFragment implements OnFocusChangeListener {

    private EditText nameField;
    private Uri parentUri;

    /**
     * The parent goes into the arguments bundle rather than a field so it survives fragment
     * recreation; onCreate reads it back under the same key.
     */
    public static NewDirectoryDialog newInstance(Uri parent) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.PARENT", parent);

        NewDirectoryDialog ndd = new NewDirectoryDialog();
        ndd.setArguments(args);

        return ndd;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Expects the dialog to have been built through newInstance, which always sets the
        // arguments this reads.
        parentUri = getArguments().getParcelable("com.weltaza.astrq.PARENT");
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        nameField = (EditText) view.findViewById(R.id.et_input_one);
        nameField.setOnFocusChangeListener(this);
        // Caps the typed name at 255 characters; longer input is cut off as it is entered.
        nameField.setFilters(new InputFilter[] { new LengthFilter(255) });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the keyboard after a short delay.
        nameField.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() returns null once the fragment is detached, so if the dialog goes
                // away within the 200 ms the resulting NullPointerException is logged instead of
                // crashing.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameField, 0);
                    nameField.requestFocus();
                } catch (NullPointerException e) {
                    Logger.logException("NewDirectory", e.toString(), e);
                }
            }
        }, 200 );
    }

    @Override
    public void onButtonClick(ButtonType button) {
        // There is no default branch, so any button other than Positive or Negative is ignored.
        switch(button) {
        case Positive:
            createDirectory();
            break;
        case Negative:
            dialog.dismiss();
            break;
        }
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
        return "NewDirectory";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_create_new_folder;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_folder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus asks the window to keep the soft keyboard visible; losing it hides the
        // keyboard 200 ms later on the main thread.
        if ( hasFocus ) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            // Hide the keyboard after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils2.hideKeyboard(getActivity());
                }
            }, 200);
        }
    }

    private void createDirectory() {
        String name = nameField.getText().toString();

        // Only a name with a non-blank character starts a job, e.g. "   " trims to length 0 and
        // nothing happens. The untrimmed text is still what gets passed on, so " a " keeps its
        // spaces.
        if ( name.trim().length() > 0  ) {
            JobArgs job = JobFactory.createDirectory(name, parentUri);
            JobRunner jobRunner = new JobRunner(getActivity(), job);
            jobRunner.start();
            // Dismisses as soon as the job is started; the dialog does not wait for the folder to
            // be created.
            dialog.dismiss();
        }
    }
}
