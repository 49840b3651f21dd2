/*
 * Lets the user rename a shortcut, hide it from home, and either delete it or start account signup
 * from one action button. newInstance serializes the shortcut to a string with its category name,
 * and onCreate parses both back and derives the account and signup flags. onCreateView picks the
 * layout by category. onViewCreated then configures the action button from the first matching
 * case: account, signup, editable, or locked. The delete path opens DeleteShortcutDialog as a
 * child with this dialog as its listener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet.LocationType;

import unnamed.DialogManager.ButtonType;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutCache.Category;

public class ManageShortcutDialog extends AppDialogFragment implements
		DialogListener, View.OnClickListener {

	private EditText nameEditText;
	private CheckBox hideCheckBox;
	private Shortcut shortcut = null;
	private Category shortcutType;
	private boolean isAccount = false;
	private boolean isSignup = false;
	/**
	 * Set only in onViewCreated and read by onClick to choose between deleting and signup.
	 */
	private boolean isDeletable = false;

	public static ManageShortcutDialog newInstance(ShortcutBase shortcutData,
			Category type) {
		final Bundle args = new Bundle();
		args.putString("SHORTCUT", shortcutData.toString());
		args.putString("SHORTCUT_TYPE", type.name());
		final ManageShortcutDialog manageShortcutDialog = new ManageShortcutDialog();
		manageShortcutDialog.setArguments(args);
		return manageShortcutDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scString = getArguments().getString("SHORTCUT");
		Logger.debug(this, "onCreate scString:", scString);
		// The string must be one that ShortcutParser accepts, as produced by toString in
		// newInstance.
		shortcut = ShortcutParser.parse(scString);
		// valueOf throws if the stored name is missing or not a Category.
		shortcutType = Category.valueOf(getArguments().getString(
				"SHORTCUT_TYPE"));
		isAccount = shortcut.hasType(ShortcutType.ACCOUNT);
		// Shortcuts without the "signup" extra count as not signup.
		isSignup = shortcut.getBooleanExtra("signup", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view;
		// The view is inflated here, which is why getLayoutResId returns 0. Search shortcuts get
		// their own layout.
		switch (shortcutType) {
		case SEARCHES:
			view = inflater.inflate(R.layout.dialog_manage_search_shortcut,
					container, false);
			break;
		case BOOKMARKS:
			view = inflater.inflate(R.layout.dialog_manage_shortcut, container,
					false);
			break;
		default:
			view = inflater.inflate(R.layout.dialog_manage_shortcut, container,
					false);
			// Only categories other than searches and bookmarks set the dialog icon, taken from
			// the shortcut's file-type small icon.
			dialogManager.setIcon(shortcut
					.getIconSet(LocationType.FILE).small);
			break;
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Button actionButton = (Button) view.findViewById(R.id.btn_main);
		nameEditText = (EditText) view.findViewById(R.id.et_input_one);
		hideCheckBox = (CheckBox) view.findViewById(R.id.cb_hide);
		final TextView messageTv = (TextView) view.findViewById(R.id.tv_text1);
		final TextView hideDescph = (TextView) view
				.findViewById(R.id.tv_hide_description);
		if (shortcutType == Category.BOOKMARKS) {
			hideDescph.setText(getString(R.string.hide_on_home_subtitle_favorite));
		} else {
			hideDescph.setText(getString(R.string.hide_on_home_subtitle_location));
		}
		String name = shortcut.getDisplayName(getActivity());
		int labelResId = ShortcutLabels.getLabelResId(shortcut);
		String title;
		// A label resource of 0 means none, so the display name becomes the title. Otherwise the
		// resource string is used.
		if (labelResId == 0) {
			title = name;
		} else {
			title = getString(labelResId);
		}
		int delLabelResId = getDeleteLabel(shortcut);
		// The order matters: an account shortcut that also has the signup extra gets the delete
		// button, not signup.
		if (isAccount) {
			actionButton.setText(delLabelResId);
			messageTv.setText(null);
			isDeletable = true;
		} else if (isSignup) {
			actionButton.setText(R.string.add_account);
			messageTv.setText(String
					.format(getString(R.string.new_location_text1), title));
		} else if (shortcut.isEditable()) {
			actionButton.setText(delLabelResId);
			messageTv.setText(null);
			isDeletable = true;
		} else {
			// Locked shortcuts lose the action button, Save and the hide box. The name field is
			// disabled below because isEditable is false.
			actionButton.setVisibility(View.GONE);
			dialogManager.setButtonEnabled(ButtonType.Positive, false);
			hideCheckBox.setEnabled(false);
			view.findViewById(R.id.sepeartor1).setVisibility(View.GONE);
		}
		actionButton.setOnClickListener(this);
		hideCheckBox.setChecked(shortcut.isHidden());
		nameEditText.setText(name);
		dialogManager.setTitle(title);
		boolean editable = shortcut.isEditable();
		nameEditText.setEnabled(editable);
	}

	/**
	 * SEARCH is checked before NAV_BOOKMARK. A shortcut with neither type gets the generic
	 * location label.
	 */
	private int getDeleteLabel(ShortcutBase shortcut) {
		int labelResId;
		if (shortcut.hasType(ShortcutType.SEARCH)) {
			labelResId = R.string.delete_search;
		} else if (shortcut.hasType(ShortcutType.NAV_BOOKMARK)) {
			labelResId = R.string.delete_favorite;
		} else {
			labelResId = R.string.delete_location;
		}
		return labelResId;
	}

	@Override
	public void onDialogResult(final String id, ButtonType buttonId) {
		switch (buttonId) {
		case Positive:
			dialogManager.dismiss();
			break;
		default:
		}
	}

	@Override
	public void onClick(View view) {
		// isDeletable takes priority over isSignup. When neither is set, a click does nothing.
		if (isDeletable) {
			FragmentManager fManager = getChildFragmentManager();
			DeleteShortcutDialog dialog = DeleteShortcutDialog
					.newInstance(shortcut);
			dialog.setListener(this);
			dialog.show(fManager, "DeleteShortcut");
		} else if (isSignup) {
			shortcut.launch(getActivity(), null);
			dialogManager.dismiss();
		}
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			// An empty name keeps the dialog open and saves nothing, including the hide setting.
			if (shortcut != null
				&& !Strings.isNullOrEmpty(nameEditText.getEditableText().toString())) {
				shortcut.setName(nameEditText.getEditableText().toString());
				shortcut.setHidden(hideCheckBox.isChecked());
				// The name and hidden flag are written straight to the database through the shared
				// writable handle.
				ShortcutManager.updateShortcut(shortcut, AstroDatabase
						.getInstance().getWritableDatabase());
				dialogManager.dismiss();
			}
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
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return 0;
	}

	@Override
	public String getDialogTag() {
		return "ManageShortcut";
	}
}
