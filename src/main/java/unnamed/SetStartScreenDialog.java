/*
 * Edits the start-up directory preference: a name and URI are loaded from saved state or from
 * preferences, shown as a summary, and written back only on the positive button. dirName, dirUri
 * and summaryView belong to BaseNameDialogFragment, and updateSummary reads the same two fields
 * that onCreate and the negative button set.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astrq.R;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.UriUtils;

/**
 *
 * Dialog for setting the 'startup screen' setting
 *
 */
public final class SetStartScreenDialog extends BaseNameDialogFragment {

    public static SetStartScreenDialog newInstance() {
        return new SetStartScreenDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depending on whether the app has gone through a config change
        // (ex: portrait -> landscape) we need to restore the
        // object's state from the bundle if available

        if ((savedInstanceState != null) &&
                savedInstanceState.containsKey("dir.name") && savedInstanceState.containsKey("dir.uri")) {

            // Both keys must be present; with either one missing, the values come from preferences
            // instead.
            dirName = savedInstanceState.getString("dir.name");
            dirUri = (Uri) savedInstanceState.getParcelable("dir.uri");

        } else {

            // get these values from the sharedprefs file
            dirName = AstroPreferences.getPreferences().getString("home_dir_name", getString(R.string.home));
            dirUri = UriUtils.parse(AstroPreferences.getPreferences().getString("home_directory", ""));

        }
    }

    @Override
    protected void updateSummary() {
        if (getActivity() == null) return;

        // With a display path of "/sdcard/Music" and a name of "Music" the summary reads
        // "/sdcard/Music - Music"; an empty path shows just the name.
        String hint = UriUtils.getDisplayPath(getActivity(), dirUri);

        summaryView.setText(hint.isEmpty() ? dirName : hint.concat(" - ").concat(dirName));
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                // A null URI is stored as an empty string, the same default onCreate passes when
                // reading the preference back.
                AstroPreferences.getPreferences().edit()
                        .putString("home_dir_name", dirName)
                        .putString("home_directory", (dirUri == null) ?  "" :  dirUri.toString()).apply();

                dialogHost.dismiss();
                break;
            case Negative:
                // Negative resets the fields and summary to the home default but neither saves nor
                // dismisses, so the reset is kept only if positive is pressed afterwards.
                dirName = getString(R.string.home);
                dirUri = null;
                summaryView.setText(dirName);
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public String getDialogName() {
        return "SetStartScreen";
    }

    @Override
    public int getTitleRes() {
        return R.string.start_up_preference;
    }
}
