/*
 * Explains why permissions are needed and offers the next step. The showSettings argument picks
 * one of two paths, and both onViewCreated and onButtonClicked follow it. With the flag set, the
 * message points to the app settings and Positive opens them. Otherwise the message is an HTML
 * explanation, and Positive requests the permissions passed in, or all permissions when none were
 * given. The positive label is swapped at view creation to Settings or OK to match.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;
import com.weltaza.astrq.util.StringUtil;

import unnamed.DialogManager.ButtonType;

public class PermissionRationaleDialog extends AppDialogFragment {

    /**
     * Filled in onViewCreated from the arguments, so onButtonClicked sees it only after the view
     * exists. Null leads to requesting all permissions.
     */
    private String[] permissions;

    public static PermissionRationaleDialog newInstance(boolean showSettings, String[] permissions) {
        Bundle extras = new Bundle();
        extras.putBoolean("showSettings", showSettings);
        extras.putStringArray("permissions", permissions);
        return newInstanceFromArgs(extras);
    }

    public static PermissionRationaleDialog newInstanceFromArgs(Bundle args) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView message = (TextView) view.findViewById(R.id.tv_message);
        final boolean showSettings = getArguments().getBoolean("showSettings");
        permissions = getArguments().getStringArray("permissions");

        if (showSettings) {
            String permissionWarning
                    = getResources().getString(R.string.permission_required);
            // Formatting and styling run only when the string has exactly two %s slots. Any other
            // count shows the raw text instead, which keeps String.format from throwing on missing
            // arguments.
            if (StringUtil.countOccurrences(permissionWarning, "%s") == 2) {
                // This local shadows the permissions field for the rest of the block.
                String permissions = getResources().getString(R.string.permissions);
                String allowSettings
                        = getResources().getString(R.string.permission_required_settings_apps);
                String warningText = String.format(permissionWarning, permissions, allowSettings);
                // Each span starts at the first occurrence of its inserted string. Example: "Grant
                // %s in %s" with "Storage" and "Settings" gives "Grant Storage in Settings", whose
                // italic spans are [6,13) and [17,25).
                int start1 = warningText.indexOf(permissions);
                int start2 = warningText.indexOf(allowSettings);
                SpannableStringBuilder styledMsg = new SpannableStringBuilder(warningText);
                styledMsg.setSpan(new StyleSpan(Typeface.ITALIC), start1,
                        start1 + permissions.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledMsg.setSpan(new StyleSpan(Typeface.ITALIC), start2,
                        start2 + allowSettings.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setText(styledMsg);
            } else {
                message.setText(permissionWarning);
            }
        } else {
            // Html.fromHtml renders markup in the explanation string instead of showing the tags.
            message.setText(Html.fromHtml(getString(R.string.permission_explanation)));
        }

        if (showSettings) {
            dialogManager.setButtonText(ButtonType.Positive, getString(R.string.settings));
        } else {
            dialogManager.setButtonText(ButtonType.Positive, getString(R.string.ok));
        }
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            case Positive:
                // The flag is read again from the arguments, so the action matches the message and
                // label chosen in onViewCreated.
                if (getArguments().getBoolean("showSettings")) {
                    PermissionUtil.openAppSettings(getActivity());
                } else if (permissions != null) {
                    PermissionUtil.requestPermissions(getActivity(), permissions);
                } else {
                    PermissionUtil.requestAllPermissions(getActivity());
                }
                dialogManager.dismiss();
                break;

            default:
                super.onButtonClicked(button);
                break;
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogTag() {
        return "PermissionRational";
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getIconResId() {
        return 0;
    }
}
