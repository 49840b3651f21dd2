/*
 * Shows a date picker in the shared dialog host and, on the positive button, reports the chosen
 * day to a registered listener along with the integer id given to newInstance. The id travels in
 * the fragment arguments, so it is read back in onCreate, while the listener lives only in a field
 * set through setDateSetListener. Positive builds a Calendar from the picker, calls the listener
 * if one is set, then dismisses; negative dismisses with no callback.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.weltaza.astrq.R;

import java.util.Calendar;

/**
 *
 * Dialog to pick a date
 *
 */
public class DateDialogFragment extends AppDialogFragment {

    /**
     * The caller's id is passed back so one listener can tell apart several date fields it opened
     * dialogs for.
     */
    public interface DateSetListener {
        public void onDateSet(int dateID, Calendar cal);
    }

    private DatePicker datePicker;
    private DateSetListener dateSetListener;

    private int dateId;

    public void setDateSetListener(DateSetListener dialog) {
        dateSetListener = dialog;
    }

    public static DateDialogFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("dateId", id);

        DateDialogFragment f = new DateDialogFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            dateId = args.getInt("dateId");
        }

        Logger.debug(this, "onCreate dateId:", dateId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);

    }

    private void applyDate() {
        Logger.debug(this, "setDate parentFrag:", getParentFragment());

        Calendar cal = Calendar.getInstance();
        // clear() resets every field, time included, so after the set below the result is midnight
        // of the picked day in the default time zone; the picker's zero-based month matches
        // Calendar's, so it passes through unchanged.
        cal.clear();
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        if (dateSetListener != null) {
            dateSetListener.onDateSet(dateId, cal);
        }

        // Dismissal happens whether or not a listener was registered.
        dialogHost.dismiss();
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                applyDate();
                break;
            case Negative:
                dialogHost.dismiss();
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.save, R.string.cancel};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_set_date;
    }

    @Override
    public String getDialogName() {
        return "SetDate";
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

}
