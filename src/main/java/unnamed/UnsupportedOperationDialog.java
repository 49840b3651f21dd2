/*
 * Shows a fixed unsupported-operation message with a single OK button that closes the dialog; the
 * message is written into the shared basic-message layout in onViewCreated.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

/**
 *
 * Alert dialog that a certain operation is not supported.
 *
 */
public class UnsupportedOperationDialog extends AppDialogFragment {

    public static UnsupportedOperationDialog newInstance() {
        return new UnsupportedOperationDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.unsupported_operation_message);
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            // getButtonLabels supplies just one label, and positive is the only button handled
            // here; anything else goes to the base handler.
            case Positive:
                dialogHost.dismiss();
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "UnsupportedOperation";
    }

    @Override
    public int getTitleRes() {
        return R.string.unsupported_operation_title;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

}
