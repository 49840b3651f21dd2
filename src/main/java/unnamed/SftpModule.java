/*
 * Registers the SFTP plugin. It returns its descriptor, binds the sftp scheme to
 * SftpFileSystemProvider, and offers one location entry whose click opens the dialog for adding a
 * new SFTP server.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystemProvider;
import com.weltaza.astrq.gui.IconSet;

/**
 * Entry point to SFTP plugin.
 */
public final class SftpModule extends SmbPluginBase {

	public static final SmbDescriptor SFTP_DESCRIPTOR = new SmbDescriptor(SftpModule.class);

	@Override
	public SmbDescriptor getDescriptor() {
		return SFTP_DESCRIPTOR;
	}

	@Override
	public ImmutableMap<String, Class<? extends FileSystemProvider>> getProviders() {
		return SmbPluginBase.ProviderMap.of("sftp", SftpFileSystemProvider.class);
	}

	@Override
	public ImmutableSet<SmbLocationItem> getLocationItems() {
		return ImmutableSet.of(new SmbLocationItem(R.string.sftp_server,
				IconSet.LocationType.SFTP.small,
				6,
				true) {
			@Override
			public void onClick(HostActivity hostActivity) {
				// The fragment manager shows the dialog under this tag, by which the fragment can
				// be found again.
				NewSftpDialog.newInstance().show(hostActivity.getSupportFragmentManager(),
						"NewSftpLocation");
			}
		});
	}
}
