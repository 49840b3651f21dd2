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

public class NewSftpDialog extends AppDialogFragment implements TextWatcher {
    private EditText userField;
    private EditText serverField;
    private EditText portField;

    public static NewSftpDialog newInstance() {
        return new NewSftpDialog();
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

        // Disabled at the start because no field has text yet; the text watcher is what re-enables
        // it.
        dialog.setButtonEnabled(ConfirmDialog.ButtonType.Positive, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires after an edit to any of the three fields. The result is true only when user,
        // server and port all have at least one character.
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

    private void saveSftpLocation() {
        String user = userField.getText().toString();
        String server = serverField.getText().toString();
        String port = portField.getText().toString();

        Builder uriBuilder = new Builder();
        StringBuilder authority = new StringBuilder();
        if (!Strings.isNullOrEmpty(user)) {
            // Only the user name is escaped here; a user "me@corp" becomes "me%40corp", so the '@'
            // that follows it stays the sole separator.
            authority.append(Uri.encode(user) + "@");
        }
        authority.append(server);
        if(!Strings.isNullOrEmpty(port))
        {
            authority.append(":" + port);
        }
        // Setting the scheme after the authority is assembled is harmless, because Uri.Builder
        // combines the parts only in build().
        uriBuilder.scheme("sftp");
        // The authority is taken as already encoded, so the user name is percent-escaped
        // above.
        uriBuilder.encodedAuthority(authority.toString());
        uriBuilder.path("/");
        Uri sftpUri = uriBuilder.build();



        LocationBuilder locBuilder = new LocationBuilder(ShortcutType.NAV_LOCATIONS, ShortcutType.NETWORK_LOCATION);
        // The label uses the decoded authority, so escaped characters in the user name show in
        // readable form.
        locBuilder.setLabel(sftpUri.getAuthority());
        locBuilder.setIcon(LocationType.SFTP);
        locBuilder.setHomeIcon(LocationType.SFTP);
        locBuilder.setMimeType(MimeType.DIRECTORY.toString());
        locBuilder.setUri(sftpUri);
        locBuilder.setHidden(false);
        locBuilder.build();

        // The dialog closes only after the shortcut insert returns.
        ShortcutManager.insertShortcut(locBuilder, AstroDatabase.getInstance().getWritableDatabase(), false);

        dialog.dismiss();
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.save, R.string.cancel };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_new_sftp;
    }

    @Override
    public String getDialogTag() {
        return "NewSftpLocation";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_sftp_grey;
    }

    @Override
    public int getTitleRes() {
        return R.string.sftp_server;
    }

    @Override
    public void onButtonClick(ButtonType button) {
        // Positive saves and Negative closes; every other button falls back to the base class
        // handling.
        switch (button) {
        case Positive:
            saveSftpLocation();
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
