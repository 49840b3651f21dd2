/*
 * Registers the ZIP plugin. It returns its descriptor and binds the zip scheme to
 * ZipFileSystemProvider.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astrq.filesystem.FileSystemProvider;

/**
 * Entry point to ZIP plugin.
 */
public class ZipModule extends SmbPluginBase {

	public static final SmbDescriptor ZIP_DESCRIPTOR = new SmbDescriptor(ZipModule.class);

	@Override
	public SmbDescriptor getDescriptor() {
		return ZIP_DESCRIPTOR;
	}

	@Override
	public ImmutableMap<String, Class<? extends FileSystemProvider>> getProviders() {
		// This scheme string matches ZipFileSystemProvider.getSchemes and ZipFileObject.SCHEME.
		return SmbPluginBase.ProviderMap.of("zip", ZipFileSystemProvider.class);
	}
}
