package unnamed;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet.LocationType;

import unnamed.DialogManager.ButtonType;
import unnamed.ShortcutBase.ShortcutType;

public class NewFtpDialog extends AppDialogFragment implements TextWatcher {
    private EditText userField;
    private EditText serverField;
    private EditText portField;

    public static NewFtpDialog newInstance() {
        return new NewFtpDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        userField = (EditText) view.findViewById(R.id.et_user);
        serverField = (EditText) view.findViewById(R.id.et_server);
        portField = (EditText) view.findViewById(R.id.et_port);
        userField.addTextChangedListener(this);
        serverField.addTextChangedListener(this);
        portField.addTextChangedListener(this);

        // Save starts disabled because all three fields are empty; afterTextChanged turns it on
        // once each field holds text.
        dialog.setButtonEnabled(ConfirmDialog.ButtonType.Positive, false);
    }

    private void saveFtpLocation() {
        String user = userField.getText().toString();
        String server = serverField.getText().toString();
        String port = portField.getText().toString();

        Builder uriBuilder = new Builder();
        uriBuilder.scheme("ftp");
        StringBuilder authority = new StringBuilder();
        if (!Strings.isNullOrEmpty(user)) {
            authority.append(Uri.encode(user) + "@");
        }
        authority.append(server);
        if(!Strings.isNullOrEmpty(port))
        {
        	authority.append(":" + port);
        }
        // The authority is taken as already encoded. The user name is percent-escaped above;
        // the other typed characters go in as-is.
        uriBuilder.encodedAuthority(authority.toString());
        uriBuilder.path("/");
        Uri ftpUri = uriBuilder.build();

        LocationBuilder locBuilder = new LocationBuilder(ShortcutType.NAV_LOCATIONS, ShortcutType.NETWORK_LOCATION);
        // getAuthority() returns the decoded authority, so the label reads "a b@host:21" for the
        // example above, not the escaped form.
        locBuilder.setLabel(ftpUri.getAuthority());
        locBuilder.setIcon(LocationType.FTP);
        locBuilder.setHomeIcon(LocationType.FTP);
        locBuilder.setMimeType(MimeType.DIRECTORY.toString());
        locBuilder.setUri(ftpUri);
        locBuilder.setHidden(false);
        locBuilder.build();

        // The shortcut is written through the app's writable database before the dialog closes.
        ShortcutManager.insertShortcut(locBuilder, AstroDatabase.getInstance().getWritableDatabase(), false);

        dialog.dismiss();
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.save, R.string.cancel };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_new_ftp;
    }

    @Override
    public String getDialogTag() {
        return "NewFtpLocation";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_ftp_grey;
    }

    @Override
    public int getTitleRes() {
        return R.string.ftp_server;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The null checks skip any callback that arrives before onViewCreated has assigned all
        // three fields. After that, emptying any single field, e.g. clearing the port, disables
        // Save again.
        if (userField != null && serverField != null && portField != null) {
            dialog.setButtonEnabled(ConfirmDialog.ButtonType.Positive,
                    userField.getText().length() > 0
                    && serverField.getText().length() > 0
                    && portField.getText().length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onButtonClick(ButtonType button) {
        // Buttons other than Positive and Negative are handed to the base class.
        switch (button) {
        case Positive:
            saveFtpLocation();
            break;
        case Negative:
            dialog.dismiss();
            break;
        default:
            super.onButtonClick(button);
            break;
        }
    }
}
