/*
 * Reports a Google Drive account error carried by a DriveNotFoundException and lets the user
 * either retry by adding the account again or delete it. Both buttons first remove the cloud
 * shortcut whose host matches the account URI, together with its search target. They then dismiss
 * and pop the back stack back to a home fragment. Retry also opens the add-cloud-location dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.module.google.drive.DriveNotFoundException;
import com.weltaza.astrq.preference.AstroPreferences;
import com.google.common.base.Preconditions;

import java.util.List;

import unnamed.DialogManager.ButtonType;

public class DriveAccountErrorDialog extends AppDialogFragment {

	private DriveNotFoundException driveException;
	private Uri accountUri;

  public static DriveAccountErrorDialog newInstance(
      DriveNotFoundException driveException) {
    Bundle args = new Bundle();
    // The exception's URI is stored under its own key and read back in onCreate as accountUri.
    args.putParcelable("com.weltaza.astrq..URI", driveException.uri);
    args.putParcelable("com.weltaza.astrq.EXCEPTION", driveException);

    DriveAccountErrorDialog dialog = new DriveAccountErrorDialog();
    dialog.setArguments(args);
    return dialog;
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    Preconditions.checkNotNull(args);
    driveException = args.getParcelable("com.weltaza.astrq.EXCEPTION");
    accountUri = args.getParcelable("com.weltaza.astrq..URI");
  }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView messageView = (TextView) view.findViewById(R.id.tv_message);
    // The message comes from the error type carried by the exception.
    messageView.setText(driveException.errorType.message);
  }

  private void addCloudAccount() {
    // The old account is removed before the add dialog opens, so retry starts from no shortcut for
    // this host.
    removeAccount();
    AddCloudLocationDialog.newInstance().show(getActivity().getSupportFragmentManager(),
        "AddCloud");
  }

	private void removeAccount() {
    LocationBuilder driveAccount =
        ShortcutManager.findCloudShortcutByHost(getActivity(), accountUri);

    // When no shortcut matches the host, nothing is deleted and no change notification is sent.
    if ( driveAccount != null ) {
      ShortcutManager.deleteShortcut(driveAccount, AstroDatabase.getInstance()
          .getWritableDatabase());
      AstroPreferences prefs = AstroPreferences.getInstance();
      prefs.searchTargets.remove(driveAccount.getUri());

      prefs.savePreferences();
      ShortcutManager.notifyShortcutsChanged();
    }
	}

  @Override
  public void onDialogButtonClick(ButtonType bType) {
    switch (bType) {
    case Positive:
      addCloudAccount();
      dialogManager.dismiss();
      popToAccountFragment();
      break;
    case Negative:
      removeAccount();
      dialogManager.dismiss();
      popToAccountFragment();
      break;
    default:
      super.onDialogButtonClick(bType);
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{ R.string.retry, R.string.delete };
  }

  public void popToAccountFragment() {
		// Reset state
		FragmentManager fm = getActivity().getSupportFragmentManager();
		List<Fragment> frags = fm.getFragments();
		FragmentManager.BackStackEntry e = null;

		// For each back stack index, the fragment at the same index in getFragments is checked;
		// the first HomeFragment found selects the entry to pop to.
		for (int ni = 0; ni < fm.getBackStackEntryCount(); ni++) {
			if (frags.get(ni) instanceof HomeFragment) {
				e = fm.getBackStackEntryAt(ni);
				break;
			}
		}

		if (e != null) {
			// A flags value of 0 pops every entry above the chosen one and keeps that entry
			// itself.
			fm.popBackStackImmediate(e.getId(), 0);
		} else {
      // Without a HomeFragment match, the back stack is popped down to its first entry.
      fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), 0);
		}
	}

	@Override
	public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

	@Override
	public String getDialogTag() {
    return "DriveAccountError";
  }

	@Override
	public int getIconRes() {
    return R.drawable.google_drive_icon_color_small;
  }

	@Override
	public int getTitleRes() {
    return R.string.google_drive;
  }

}
