/*
 * Asks the user to confirm signing out of a named cloud account in a basic message dialog.
 * newInstance puts the name into the arguments, and onViewCreated formats it into the message,
 * preferring a copy that onSaveInstanceState kept. OK reports "CloudLogout" to the result listener
 * and then dismisses. Cancel only dismisses, and any other button goes to the superclass.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import java.util.Locale;

import unnamed.DialogManager.ButtonType;

public class CloudLogoutDialog extends AppDialogFragment {
	private static final String EXTRA_CLOUD_NAME = "extra.cloud.name";
	private String cloudName;

	public CloudLogoutDialog() {
	}

	public static CloudLogoutDialog newInstance(final String cloudName) {
		CloudLogoutDialog f = new CloudLogoutDialog();
		final Bundle args = new Bundle();
		args.putString(CloudLogoutDialog.EXTRA_CLOUD_NAME, cloudName);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Bundle args = getArguments();
		// After recreation the name saved in onSaveInstanceState wins over the arguments. Both
		// reads default to "" when the key holds no value.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(EXTRA_CLOUD_NAME)) {
			cloudName = savedInstanceState.getString(EXTRA_CLOUD_NAME, "");
		} else {
			// Assumes the dialog was built by newInstance: getArguments() is null otherwise, and
			// this call throws.
			cloudName = args.getString(EXTRA_CLOUD_NAME, "");
		}
		final TextView tv = (TextView) view.findViewById(R.id.tv_message);
		tv.setText(String.format(Locale.getDefault(),
				getString(R.string.logout_dialog_body), cloudName));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_CLOUD_NAME, cloudName);
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			// The result listener is optional, so the dialog still closes when none is set.
			if (resultListener != null) {
				resultListener.onDialogResult("CloudLogout", id);
			}
			dialogManager.dismiss();
			break;
		case Negative:
			dialogManager.dismiss();
			break;
		default:
			super.onButtonClicked(id);
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok, R.string.cancel };
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "CloudLogout";
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return R.string.logout;
	}

}
