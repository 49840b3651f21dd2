/*
 * Asks whether to discard unsaved changes. Any button press is reported to the result listener
 * under the tag ConfirmDiscard, and then the dialog closes; acting on the choice is left to the
 * listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class DiscardChangesDialog extends AppDialogFragment {
	public static DiscardChangesDialog newInstance() {
		DiscardChangesDialog dialog = new DiscardChangesDialog();
		return dialog;
	}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView message = (TextView) view.findViewById(R.id.tv_message);
    message.setText(R.string.discard_changes_message);
  }

  @Override
  public void onDialogButtonClick(ButtonType bType) {
    // Every button type reaches the listener, because there is no switch and no fallback to the
    // superclass handler.
    if (resultListener != null) {
      resultListener.onResult("ConfirmDiscard", bType);
    }

    dialogManager.dismiss();
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.discard, R.string.cancel };
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "ConfirmDiscard";
  }

  @Override
  public int getIconRes() {
    return 0;
  }

  @Override
  public int getTitleRes() {
    return R.string.discard_changes_title;
  }
}
