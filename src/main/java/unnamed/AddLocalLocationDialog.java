package unnamed;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;

import java.util.Collections;

/**
 * Lists the local network locations (SMB, SFTP, FTP servers) the modules offer to add.
 */
public class AddLocalLocationDialog extends AddCloudLocationDialog {
    private static final ImmutableSet<String> NETWORK_SCHEMES = ImmutableSet.of("smb", "sftp", "ftp");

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
    public int getTitleResId() {
        return R.string.add_local_location;
    }
}
