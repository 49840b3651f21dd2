/*
 * Lists the location and file system shortcuts that pass a scheme check as checkable rows,
 * pre-checks those whose URI is in the set saved by Utils2, and on the positive button saves the
 * URIs of the checked rows. loadTargets builds the TargetOption list, onStart renders it into a
 * container created in onViewCreated, and each row's checkbox writes straight back into its
 * option's selected flag. The options field is shared between rendering and onDialogButton, so
 * what gets saved comes from the options built by the latest onStart.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookCredentials;
import com.weltaza.astrq.module.one_drive.OneDriveFileSystem;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * The TargetChooser shows a list of options that are filesystems you can connect to
 *
 */
public class TargetChooserDialog extends AppDialogFragment {

    private LinearLayout optionsContainer;

    /**
     * Replaced wholesale on every onStart; selection state lives in these objects, not in the row
     * views.
     */
    private List<TargetOption> options = new ArrayList<>();

    public static TargetChooserDialog newInstance() {
        return new TargetChooserDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout dialogContent = (RelativeLayout) view.findViewById(R.id.rl_body_container);
        // The layout's default body is discarded and replaced by a vertical list that onStart
        // fills.
        dialogContent.removeAllViews();

        optionsContainer = new LinearLayout(getActivity());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogContent.addView(optionsContainer, layoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading here means each return to the started state rebuilds the rows with fresh
        // options and re-derives the checks from saved URIs, dropping toggles that were never
        // saved.
        options = loadTargets(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        optionsContainer.removeAllViews();
        for (TargetOption option : options) {
            addOptionView(inflater, option);
        }
    }

    /**
     * Rules are tried in order: SMB schemes and file are accepted outright, one scheme is accepted
     * only when its stored credentials are present, then any URI with an empty authority is
     * rejected, and finally only the listed cloud schemes pass. So a listed cloud scheme with an
     * empty authority is refused, while file URIs never reach the authority rule.
     */
    private static boolean isAvailableTarget(TargetOption option) {
        Uri uri = option.uri;

        String scheme = uri.getScheme();

        Logger.info("TargetChooser", "NCC - URI: " + uri.toString());

        if (SmbFileProvider.SCHEMES.contains(scheme))
            return true;

        if (scheme.equalsIgnoreCase("file")) {
            return true;
        }

        if (scheme.equalsIgnoreCase("facebook")) {
            if (FacebookCredentials.isPresent())
                return true;
        }

        if ( uri.getAuthority().length() < 1)
            return false;

        //@formatter:off
        if ( scheme.equalsIgnoreCase( "file" ) ) return true;
	    if ( scheme.equalsIgnoreCase( "box" ) ) return true;
	    if ( scheme.equalsIgnoreCase( "googledrive" ) ) return true;
	    if ( scheme.equalsIgnoreCase( "dropbox" ) ) return true;
        if (OneDriveFileSystem.SCHEMES.contains(scheme)) return true;
	    //@formatter:on

        return false;
    }

    private void addOptionView(LayoutInflater inflater, final TargetOption option) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.target_chooser_item, optionsContainer, false);

        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        TextView text = (TextView) item.findViewById(R.id.text);
        CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);

        // re-add any current target options
        Uri[] uris = Utils2.getSavedUris();
        // The saved URIs are re-read and hashed for every row; a URI stored twice simply collapses
        // into one entry of the set.
        Set<Uri> uriList = new HashSet<Uri>();
        for (Uri uri : uris) {
            uriList.add(uri);
        }
        if (uriList.contains(option.uri)) {
            option.selected = true;
            // selected is set by hand to match the box, and this happens before the listener is
            // attached, so the listener does not fire for it.
            checkbox.setChecked(true);
        }

        checkbox.setTag(option);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The option is read back from the tag set above; it is the same object as the
                // captured parameter.
                TargetOption option = (TargetOption) buttonView.getTag();
                option.selected = isChecked;
            }
        });

        icon.setImageResource(option.iconId);
        text.setText(option.label);

        optionsContainer.addView(item);
    }

    public static List<TargetOption> loadTargets(Context context) {
        List<TargetOption> options = new ArrayList<>();

        // get the shortcuts from storage and the fs
        List<LocationBuilder> shortcuts = ShortcutManager.getLocationShortcuts(context, true);
        List<Shortcut> fsShortcuts = ShortcutManager.getFileSystemShortcuts();

        List<Shortcut> combinedShortcuts = new ArrayList<>();
        combinedShortcuts.addAll(shortcuts);
        combinedShortcuts.addAll(fsShortcuts);

        for (Shortcut shortcut : combinedShortcuts) {
            TargetOption option = new TargetOption();
            option.label = shortcut.getLabel();
            // Every option uses the small icon of the FILE location type, whatever its scheme.
            option.iconId = shortcut.getIcon(IconSet.LocationType.FILE).small;
            option.uri = shortcut.getUri();

            Logger.info("TargetChooser", "NCC - URI Scheme: " + option.uri.getScheme());

            if (isAvailableTarget(option))
                options.add(option);
        }

        return options;
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive: {
                // URIs are collected in display order and unchecked options are left out, so
                // pressing positive with nothing checked saves an empty list.
                List<Uri> uriList = new ArrayList<>();
                for (TargetOption opt : options) {
                    if (opt.selected)
                        uriList.add(opt.uri);
                }

                Utils2.saveUris(uriList);

                dialogHost.dismiss();

                break;
            }
            case Negative:
                // Cancelling leaves the stored URIs as they were.
                dialogHost.dismiss();

                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok, R.string.cancel};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "TargetChooser";
    }

    @Override
    public int getTitleRes() {
        return R.string.search_dir;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

    public static class TargetOption {
        public String label;
        public int iconId;
        public boolean selected;
        public Uri uri;

        public String toString() {
            return "TargetOption [label=" + label + ", iconId=" + iconId + ", selected=" + selected + "]";
        }
    }
}
