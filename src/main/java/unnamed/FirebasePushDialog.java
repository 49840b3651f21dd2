/*
 * Shows a push-message dialog whose title, body, button texts and optional link all come from the
 * data bundle given to newInstance. With a non-empty button_1_action, the positive button opens
 * that link with an ACTION_VIEW intent and the negative button closes the dialog. Without one,
 * only a single button labelled with button_2_text is shown, and it just closes the dialog.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class FirebasePushDialog extends AppDialogFragment {

  private String actionUrl;

  public static FirebasePushDialog newInstance(Bundle data) {
    FirebasePushDialog frag = new FirebasePushDialog();
    frag.setArguments(data);
    return frag;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Bundle args = getArguments();
    final TextView msgText = view.findViewById(R.id.tv_message);

    msgText.setText(args.getString("dialog_body"));
    dialogManager.setTitle(args.getString("dialog_title"));

    // After recreation, the action saved in onSaveInstanceState takes priority over the arguments;
    // both lookups fall back to the empty string, so actionUrl is not null after this.
    if (savedInstanceState != null && savedInstanceState.containsKey("extra.action")) {
      actionUrl = savedInstanceState.getString("extra.action", "");
    } else {
      actionUrl = args.getString("button_1_action", "");
    }

    if (!actionUrl.isEmpty()) {
      dialogManager.setButtonText(ButtonType.Positive, args.getString("button_1_text"));
      dialogManager.setButtonText(ButtonType.Negative, args.getString("button_2_text"));
    } else {
      dialogManager.setButtonText(ButtonType.Positive, args.getString("button_2_text"));
      dialogManager.setButtonVisible(ButtonType.Negative, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString("extra.action", actionUrl);
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        // actionUrl is null until onViewCreated runs, hence the null check.
        if (actionUrl != null && !actionUrl.isEmpty()) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(actionUrl));
          startActivity(intent);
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
    // Both labels start empty; onViewCreated sets their texts from the bundle.
    return new int[]{R.string.empty_string, R.string.empty_string};
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "FirebasePush";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    // The title shown comes from dialog_title in onViewCreated, not from this id.
    return R.string.empty_string;
  }
}
