/*
 * Maps the sftp scheme to SftpFile, so every sftp URI this provider handles becomes an SftpFile
 * bound to it.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.filesystem.BaseFileSystemProvider;
import com.weltaza.astrq.filesystem.File2;

public class SftpFileSystemProvider extends BaseFileSystemProvider
{

	@Override
	public ImmutableSet<String> getSchemes()
	{
		return ImmutableSet.of( "sftp" );
	}
	
	@Override
	protected File2 createFile( Uri uri )
	{
		return new SftpFile( uri, this );
	}
	
}
