package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;

import java.util.Collections;

/**
 * Lists the local network locations (SMB, SFTP, FTP servers) the modules offer to add.
 */
public class AddLocalLocationDialog extends AddCloudLocationDialog {
    private static final ImmutableSet<String> NETWORK_SCHEMES = ImmutableSet.of("smb", "sftp", "ftp");

    /** No module serves ftp: its entry only adds the location. */
    static final SmbLocationItem FTP = new SmbLocationItem(R.string.ftp_server, R.drawable.ic_ftp_grey, 7, true) {
        @Override
        public void onClick(HostActivity activity) {
            NewFtpDialog.newInstance().show(activity.getSupportFragmentManager(), "NewFtpLocation");
        }
    };

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AddCloudLocationDialog.Builder {
        @Override
        public AppDialogFragment build() {
            return new AddLocalLocationDialog();
        }
    }

    static boolean isNetwork(SmbPluginBase module) {
        return !Collections.disjoint(module.getProviders().keySet(), NETWORK_SCHEMES);
    }

    @Override
    protected boolean shows(SmbPluginBase module) {
        return isNetwork(module);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        adapter.add(FTP);
        return list;
    }

    @Override
    public int getTitleResId() {
        return R.string.add_local_location;
    }
}
