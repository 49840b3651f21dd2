/*
 * Maps the zip scheme to ZipFileObject, so each zip URI this provider handles becomes a
 * ZipFileObject bound to it.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.filesystem.BaseFileSystemProvider;
import com.weltaza.astrq.filesystem.File2;

public class ZipFileSystemProvider extends BaseFileSystemProvider
{
	@Override
	public ImmutableSet<String> getSchemes()
	{
		return ImmutableSet.of( "zip" );
	}

	@Override
	protected File2 createFile( Uri uri )
	{
		return new ZipFileObject( uri, this );
	}

}
