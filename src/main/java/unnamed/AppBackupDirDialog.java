/*
 * Lets the user pick where app backups go, stored as a URI string under the
 * "app_manager_backup_key" preference. onCreate fills dirName and dirUri either from saved state
 * or from that preference, with AstroPreferences.backupAppsUri as the fallback, and the
 * BaseNameDialogFragment base shows them through updateSummary. Positive logs whether the URI is a
 * cloud one, writes it back to the preference and dismisses. Negative only resets the fields and
 * the summary to the default, without saving.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astrq.R;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.UriUtils;

import unnamed.DialogManager.ButtonType;

public class AppBackupDirDialog extends BaseNameDialogFragment {

    public static AppBackupDirDialog newInstance() {
        return new AppBackupDirDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys must be present. With only one of them the stored preference is read instead,
        // so neither field is left unset.
        if (savedInstanceState != null && savedInstanceState.containsKey("dir.name")
                && savedInstanceState.containsKey("dir.uri")) {
            dirName = savedInstanceState.getString("dir.name");
            dirUri = savedInstanceState.getParcelable("dir.uri");
        } else {
            dirUri = Uri.parse(AstroPreferences.getPreferences().getString(
                    "app_manager_backup_key", AstroPreferences.backupAppsUri));
            // The name is the URI path, the same text updateSummary shows.
            dirName = dirUri.getPath();
        }
    }

    @Override
    protected void updateSummary() {
        summaryView.setText(dirUri.getPath());
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                // Record the backup location
                if (UriUtils.isCloud(dirUri)) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION_CLOUD);
                } else {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION);
                }
                AstroPreferences.getPreferences().edit()
                        .putString("app_manager_backup_key",
                                dirUri.toString()).apply();
                dialogManager.dismiss();
                break;
            case Negative:
                // Resetting neither dismisses nor touches the preference; the default is stored
                // only if Positive is pressed afterwards.
                dirUri = Uri.parse(AstroPreferences.backupAppsUri);
                dirName = dirUri.getPath();
                summaryView.setText(dirName);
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
