/*
 * Tells the user a location is invalid, using a fixed title and a fixed message in the basic
 * message layout. Its single OK button dismisses the dialog, and any other button id goes to the
 * superclass.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class InvalidLocationDialog extends AppDialogFragment {

	public InvalidLocationDialog() {
	}

	/**
	 * Takes no arguments: all text comes from resources, so there is nothing to restore.
	 */
	public static InvalidLocationDialog newInstance() {
		InvalidLocationDialog f = new InvalidLocationDialog();
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv = (TextView) view.findViewById(R.id.tv_message);
		tv.setText(R.string.error_bad_location_message);
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			dialogManager.dismiss();
			break;
		default:
			super.onButtonClicked(id);
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok };
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		// The tag differs from the class name, so lookups by tag must use this exact string.
		return "InvalidUri";
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return R.string.error_bad_location_title;
	}
}
