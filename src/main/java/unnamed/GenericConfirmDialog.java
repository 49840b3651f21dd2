/*
 * Asks the user to confirm a title and message given by the caller, with OK and Cancel buttons.
 * Only OK is reported: it passes the GenericConfirmation tag and the button type to
 * resultListener, if one is set, and then dismisses. Cancel just dismisses without any callback.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class GenericConfirmDialog extends AppDialogFragment {

  private static final String TITLE_TEXT_KEY = "title_text_key";
  private static final String MESSAGE_TEXT_KEY = "msg_text_key";

  private String messageText, titleText;

  public static GenericConfirmDialog newInstance(String title, String msg) {
    Bundle args = new Bundle();
    args.putString(TITLE_TEXT_KEY, title);
    args.putString(MESSAGE_TEXT_KEY, msg);
    GenericConfirmDialog frag = new GenericConfirmDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Rejects a fragment built without newInstance; the title and message read below may still be
    // null.
    Preconditions.checkNotNull(args);
    titleText = args.getString(TITLE_TEXT_KEY);
    messageText = args.getString(MESSAGE_TEXT_KEY);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    dialogManager.setTitle(titleText);
    TextView messageView = view.findViewById(R.id.tv_message);
    messageView.setText(messageText);
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        // The listener is told before dismiss, so it runs while the dialog is still attached; with
        // no listener, OK acts like Cancel.
        if (resultListener != null) {
          // This literal equals the value getDialogTag returns, so a listener shared by several
          // dialogs can tell which one answered.
          resultListener.onDialogResult("GenericConfirmation", type);
        }
        dialogManager.dismiss();
        break;
      case Negative:
        dialogManager.dismiss();
        break;
      default:
        super.onDialogButton(type);
        break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.ok, R.string.cancel};
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    // Uses dialog_message instead of the dialog_basic_message layout of the other message dialogs;
    // the layout must contain a tv_message view.
    return R.layout.dialog_message;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "GenericConfirmation";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    //override to not show a title
    return 0;
  }

}
