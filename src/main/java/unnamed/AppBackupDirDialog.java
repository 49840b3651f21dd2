package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astrq.R;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.UriUtils;

import unnamed.DialogManager.ButtonType;

/**
 * Chooses where app backups are stored; the choice is saved only on Positive.
 */
public class AppBackupDirDialog extends BaseNameDialogFragment {

    public static AppBackupDirDialog newInstance() {
        return new AppBackupDirDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An unsaved choice is restored only when both name and uri were saved. Otherwise it
        // starts from the stored preference or its default.
        if (savedInstanceState != null && savedInstanceState.containsKey("dir.name")
                && savedInstanceState.containsKey("dir.uri")) {
            backupDirName = savedInstanceState.getString("dir.name");
            backupDirUri = savedInstanceState.getParcelable("dir.uri");
        } else {
            backupDirUri = Uri.parse(AstroPreferences.getPreferences().getString(
                    "app_manager_backup_key", AstroPreferences.backupAppsUri));
            // The name is the URI path, the same text updateMessage shows.
            backupDirName = backupDirUri.getPath();
        }
    }

    @Override
    protected void updateMessage() {
        messageView.setText(backupDirUri.getPath());
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                // Record the backup location
                if (UriUtils.isCloud(backupDirUri)) {
                    Analytics.getInstance().track(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION_CLOUD);
                } else {
                    Analytics.getInstance().track(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION);
                }
                // Stored as the full URI string so cloud locations parse back with Uri.parse in
                // onCreate.
                AstroPreferences.getPreferences().edit()
                        .putString("app_manager_backup_key",
                                backupDirUri.toString()).apply();
                dialogManager.dismiss();
                break;
            case Negative:
                // Negative resets the selection to the default location. It neither saves nor
                // dismisses, so the stored preference keeps its old value.
                backupDirUri = Uri.parse(AstroPreferences.backupAppsUri);
                backupDirName = backupDirUri.getPath();
                messageView.setText(backupDirName);
                break;
            default:
                super.onButtonClicked(button);
                break;
        }
    }

    @Override
    public String getDialogTag() {
        return "SetAppBackupDir";
    }

    @Override
    public int getTitleResId() {
        return R.string.backup_directory;
    }
}
