/*
 * Asks for an SMB server and, on save, adds it as a network location shortcut and opens it. Save
 * starts disabled and afterTextChanged enables it only while the server field is non-empty. save
 * builds an smb URI with the typed text as its authority and a root path, and labels the shortcut
 * with that authority. It then inserts the shortcut into the database and opens it in a browse
 * panel.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet.LocationType;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.gui.filepanel.PanelConfig.PanelType;

import unnamed.DialogManager.ButtonType;
import unnamed.ShortcutBase.ShortcutType;

public class NewBlueshareLocationDialog extends AppDialogFragment implements
		TextWatcher {

	EditText serverEditText;

	public NewBlueshareLocationDialog() {
	}

	public static NewBlueshareLocationDialog newInstance() {
		final NewBlueshareLocationDialog f = new NewBlueshareLocationDialog();
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		serverEditText = (EditText) view.findViewById(R.id.et_server);
		serverEditText.addTextChangedListener(this);
		// The field starts empty, so Save is disabled until afterTextChanged sees some text.
		dialogManager.setButtonEnabled(ButtonType.Positive, false);
	}

	private void save() {
		final String server = serverEditText.getText().toString();

		final Uri.Builder ub = new Uri.Builder();
		ub.scheme("smb");
		StringBuilder sb = new StringBuilder();
		if (!Strings.isNullOrEmpty(server)) {
			sb.append(server);
		}
		ub.encodedAuthority(sb.toString());
		ub.path("/");
		Uri tempuri = ub.build();

		LocationBuilder gb = new LocationBuilder(ShortcutType.NAV_LOCATIONS,
				ShortcutType.NETWORK_LOCATION);
		// The label is the authority read back from the built URI, so it matches what the user
		// typed.
		gb.setLabel(tempuri.getAuthority());
		gb.setIcon(LocationType.NETWORK);
		gb.setHomeIcon(LocationType.LOCAL_NETORK);
		gb.setMimeType(SmbFileProvider.SERVER_TYPE.toString());
		gb.setUri(tempuri);

		// The panel type is set after the insert, on the same builder that openLocation receives.
		ShortcutManager.insertShortcut(gb, AstroDatabase.getInstance().getWritableDatabase(), true);
		gb.setPanelType(PanelType.BROWSE);
		// The hosting activity must be a HostActivity, or this cast throws.
		Navigator.openLocation((HostActivity) getActivity(), gb);

		dialogManager.dismiss();
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			save();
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
		return new int[] { R.string.save, R.string.cancel };
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing to do here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing to do here
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Save is enabled for any length of 1 or more, so a single space counts as a server name.
		dialogManager.setButtonEnabled(ButtonType.Positive, s != null
				&& s.length() > 0);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.new_blueshare_location_layout;
	}

	@Override
	public String getDialogTag() {
		return "NewBlueshareLocation";
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_sftp_grey;
	}

	@Override
	public int getTitleResId() {
		return R.string.smb_server;
	}
}
