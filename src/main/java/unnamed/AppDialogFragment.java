package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.tools.app_manager.JobResultListener;

import unnamed.DialogManager.ButtonType;

/**
 * Base of the app's dialogs: a frame with title, icon and up to three buttons around the layout of
 * the subclass. Subclasses override the hooks under any of their names; each name falls through to
 * the next, and an unhandled button dismisses the dialog.
 */
public abstract class AppDialogFragment extends DialogFragment {
    private static final int[] BUTTON_IDS = {R.id.dialog_positive, R.id.dialog_negative, R.id.dialog_neutral};

    private final Controller controller = new Controller();
    protected final ConfirmDialog dialogManager = controller, dialog = controller, dialogHost = controller;
    protected DialogListener resultListener, dialogListener;
    /** Told the result of the job the dialog starts. */
    protected JobResultListener jobListener;
    private View frame;

    public void setDialogListener(DialogListener listener) {
        resultListener = dialogListener = listener;
    }

    public void setListener(DialogListener listener) {
        setDialogListener(listener);
    }

    public void setJobListener(JobResultListener listener) {
        jobListener = listener;
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return getLayoutRes();
    }

    public int getLayoutRes() {
        return 0;
    }

    public int getTitleResId() {
        return getTitleId();
    }

    public int getTitleId() {
        return getTitleRes();
    }

    public int getTitleRes() {
        return 0;
    }

    public int getIconResId() {
        return getIconId();
    }

    public int getIconId() {
        return getIconRes();
    }

    public int getIconRes() {
        return 0;
    }

    public String getDialogTag() {
        return getDialogName();
    }

    public String getDialogName() {
        return null;
    }

    public int getMessageRes() {
        return 0;
    }

    public int[] getButtonLabels() {
        return new int[0];
    }

    public boolean isFullWidth() {
        return false;
    }

    public void onButtonClicked(ButtonType type) {
        onDialogButtonClick(type);
    }

    public void onDialogButtonClick(ButtonType type) {
        onDialogButton(type);
    }

    public void onDialogButton(ButtonType type) {
        onButtonClick(type);
    }

    public void onButtonClick(ButtonType type) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        frame = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_frame, null);
        final ViewGroup body = frame.findViewById(R.id.dialog_body);
        // DialogFragment hands the view of onCreateView to setContentView: it goes into the frame.
        Dialog frameDialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void setContentView(View view) {
                body.addView(view);
            }
        };
        frameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        frameDialog.setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getTitleResId() != 0) {
            controller.setTitle(getString(getTitleResId()));
        }
        if (getIconResId() != 0) {
            controller.setIcon(getIconResId());
        }
        if (getMessageRes() != 0) {
            show((TextView) frame.findViewById(R.id.dialog_message)).setText(getMessageRes());
        }
        int[] labels = getButtonLabels();
        for (int i = 0; i < labels.length; i++) {
            final ButtonType type = ButtonType.values()[i];
            Button button = show(controller.button(type));
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked(type);
                }
            });
        }
        return frameDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFullWidth()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutResId() == 0 ? null : inflater.inflate(getLayoutResId(), container, false);
    }

    private static <T extends View> T show(T view) {
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private final class Controller implements ConfirmDialog {
        Button button(ButtonType type) {
            return frame.findViewById(BUTTON_IDS[type.ordinal()]);
        }

        @Override
        public void dismiss() {
            AppDialogFragment.this.dismiss();
        }

        @Override
        public void dismissAllowingStateLoss() {
            AppDialogFragment.this.dismissAllowingStateLoss();
        }

        @Override
        public void setTitle(String title) {
            show((TextView) frame.findViewById(R.id.dialog_title)).setText(title);
        }

        @Override
        public void setIcon(int iconRes) {
            show((ImageView) frame.findViewById(R.id.dialog_icon)).setImageResource(iconRes);
        }

        @Override
        public void setValue(int value) {
            show((TextView) frame.findViewById(R.id.dialog_value)).setText(String.valueOf(value));
        }

        @Override
        public void setButtonEnabled(ButtonType type, boolean enabled) {
            button(type).setEnabled(enabled);
        }

        @Override
        public void setButtonText(ButtonType type, String text) {
            button(type).setText(text);
        }

        @Override
        public void setButtonLabel(ButtonType type, String text) {
            setButtonText(type, text);
        }

        @Override
        public void setButtonVisible(ButtonType type, boolean visible) {
            button(type).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public Fragment getOwnerFragment() {
            return AppDialogFragment.this;
        }

        @Override
        public DialogFragment getDialogFragment() {
            return AppDialogFragment.this;
        }
    }
}
