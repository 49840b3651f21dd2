/*
 * Warns that a rename changes the file's extension and, on Continue, runs the rename job.
 * newInstance stores the source uri and new name in the arguments, and onCreate reads them back.
 * The fixed warning and confirmation texts fill the message and subtitle views, and Cancel only
 * dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.JobRunner;

import unnamed.DialogManager.ButtonType;

public class NameConflictDialog extends AppDialogFragment {
  private Uri sourceUri;
  private String newName;

  public static NameConflictDialog newInstance(final Uri sourceUri, final String newName) {
    final Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astrq.src", sourceUri);
    args.putString("com.weltaza.astrq.new_name", newName);

    NameConflictDialog frag = new NameConflictDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();

    sourceUri = args.getParcelable("com.weltaza.astrq.src");
    newName = args.getString("com.weltaza.astrq.new_name");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final TextView messageView = view.findViewById(R.id.tv_message);
    final TextView subTitleView = view.findViewById(R.id.tv_subtitle);

    messageView.setText(R.string.extension_change_warning);
    subTitleView.setText(R.string.change_extension_confirmation);
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        Logger.debug(this, "EXTENSION CHANGE DIALOG ", sourceUri.toString(), " ", newName);
        // The request renames sourceUri to newName with the third flag false, and runs through
        // JobRunner with no listener, so the dialog dismisses without waiting for the result.
        JobRequest req = new JobRequest.Builder()
            .rename(sourceUri, newName, false)
            .build();
        new JobRunner(getActivity(), req).start();
        dialogManager.dismiss();
        break;
      case Negative:
        dialogManager.dismiss();
        break;
      // Any other button type is ignored here instead of being passed to the base class.
      default:
        break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.continue_text, R.string.cancel};
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    // The dialog_extension_changed layout must provide both tv_message and tv_subtitle, which
    // onViewCreated looks up.
    return R.layout.dialog_extension_changed;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "ExtensionChanged";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.extension_changed;
  }
}
