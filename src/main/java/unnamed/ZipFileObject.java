/*
 * Presents an entry inside a zip archive as a file. The URI authority carries the archive's own
 * URI, and the path names the entry. Reads ask fileSystem.fileCache for a local path to the
 * archive, open it with ZipFile and scan every entry, matching names against this URI's path.
 * Writing, creating and deleting are handed to ZipWriter; delete and createChild only build one
 * and close it. getInputStream passes the open ZipFile to the stream it returns, which closes it.
 */
package unnamed;

import android.net.Uri;

import com.google.common.io.Closeables;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystemProvider;
import com.weltaza.astrq.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

public class ZipFileObject extends BaseFile
{
	public static String SCHEME = "zip";

	@Override
	public OutputStream getOutputStream( long offset ) throws FileAccessException
	{
		// The value named offset is passed on as expectedLength, and createOutputStream does not
		// use it.
		return createOutputStream( offset );
	}

	public ZipFileObject( Uri uri, FileSystemProvider provider )
	{
		super( uri, provider );
	}

	@Override
	public List<File2> getChildren()
	{
		List<FileInfo> infos = listChildren();

		List<File2> children = new ArrayList<File2>();
		for ( FileInfo info : infos )
		{
			// Each child is built directly from the listed info's URI, so every child is again a
			// ZipFileObject on the same provider.
			children.add( new ZipFileObject( info.uri(), (FileSystemProvider) fileSystem ) );
		}

		return children;
	}

	@SneakyThrows
	@Override
	public List<FileInfo> listChildren()
	{
		List<FileInfo> info = new ArrayList<FileInfo>();
		// The authority is parsed as a URI of its own: the archive's location.
		Uri zipFileUri = Uri.parse( uri.getAuthority() );
		FileInfo.builder();
		ZipFile zipFile = null;

		try
		{
			// The cache turns the archive URI into a local file path that ZipFile can open.
			String fileName = fileSystem.fileCache.getPath( zipFileUri,
			        fileSystem,
			        null );
			zipFile = new ZipFile( fileName );

			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			// ZipHelper.listInfos describes entries across the archive, and only those that
			// UriUtils.isChild accepts for this URI are kept.
			for ( FileInfo f : ZipHelper.listInfos( uri, entries ))
			{
				if ( UriUtils.isChild( uri,
				        f.uri() ))
				{
					info.add( f );
				}
			}
			// ZipFile.close is idempotent, so the second close in finally is harmless.
			zipFile.close();
		}
		catch ( IOException e )
		{
			Logger.log( this, e );
			// SneakyThrows lets this checked IOException propagate undeclared.
			throw e;
		}
		finally
		{
			if ( zipFile != null )
			{
				try
				{
					zipFile.close();
				}
				catch ( Exception e )
				{
				}
			}
		}

		cacheChildren( info );
		return info;
	}

	@Override
	public boolean delete() throws FailedOperationException, FileAccessException
	{
		String archiveFile = uri.getPath();
		// The writer gets this file's path as archiveFile and a copy of the URI with its path
		// cleared. Nothing is written before close.
		ZipWriter writer = new ZipWriter( fileSystem, uri.buildUpon().path("").build(), archiveFile, null );
		try {
			writer.close();
		} catch (IOException e) {
			Logger.log(this, e);
			throw new FailedOperationException(uri, e);
		}
		// Notification happens only after close succeeded; a close failure throws first.
		notifyChange( true );
		return true;
	}

	@Override
	public FileInfo duplicate( Uri sourceUri, String string, boolean move ) throws NotImplementedException
	{
		throw new NotImplementedException();
	}

	@Override
	public FileInfo moveTo( Uri sourceUri, String string, boolean copy ) throws NotImplementedException
	{
		throw new NotImplementedException();
	}

	@Override
	public FileInfo rename( String string, boolean move ) throws NotImplementedException
	{
		throw new NotImplementedException();
	}

	@SneakyThrows
	@Override
	public FileInfo.Builder populateInfo( FileInfo.Builder builder )
	{
		Uri zipFileUri = Uri.parse( uri.getAuthority() );
		ZipFile zipFile = null;

		try
		{

			String fileName = fileSystem.fileCache.getPath( zipFileUri,
			        fileSystem,
			        null );

			zipFile = new ZipFile( fileName );
			// An empty path or "/" is the archive root. It is reported as an existing, visible
			// directory without scanning entries.
			if ( builder.path.equals( "/" ) || builder.path.equals( "" ) )
			{
				builder.isDir = true;
				builder.isFile = false;
				builder.hidden = false;
				builder.exists = true;
				zipFile.close();
				return builder;
			}

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while ( entries.hasMoreElements() )
			{
				ZipEntry e = entries.nextElement();
				// Entry names are encoded with "/" kept, so reserved characters compare like the
				// URI path. For example, "my dir/a b.txt" becomes "my%20dir/a%20b.txt".
				if ( UriUtils.samePath( uri,
				        Uri.parse( Uri.encode( e.getName(), "/" ) )))
				{
					builder.setUri( uri );
					ZipHelper.applyEntry( builder, e );
					zipFile.close();
					return builder;
				}
			}
			zipFile.close();
		}
		catch ( IOException e )
		{
			Logger.log( this, e );
			throw e;
		}
		finally
		{
			if ( zipFile != null )
			{
				try
				{
					zipFile.close();
				}
				catch ( Exception e )
				{
				}
			}
		}

		// worse-case: not in archive
		builder.setUri( uri );
		// Any unmatched path is reported as an existing directory, which also covers a folder
		// implied only by deeper entries, such as "dir" for "dir/a.txt".
		builder.exists = true;
		builder.isDir = true;
		builder.isFile = false;
		return builder;
	}

	@SneakyThrows
	@Override
	public InputStream getInputStream()
	{
		Uri zipFileUri = Uri.parse( uri.getAuthority() );
		FileInfo.builder();
		ZipFile zipFile = null;

		try
		{
            String fileName = fileSystem.fileCache.getPath( zipFileUri,
			        fileSystem,
			        null );

			zipFile = new ZipFile( fileName );

			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while ( entries.hasMoreElements() )
			{
				ZipEntry e = entries.nextElement();
				if ( UriUtils.samePath( uri,
				        Uri.parse( Uri.encode( e.getName(), "/" ) )))
				{
					// The stream is created with closeZipFile true, so it owns the ZipFile and
					// closing it releases the archive.
					return new ZipEntryStream( zipFile, e, true );
				}
			}
		}
		catch ( IOException e )
		{
			// An IO failure is only logged and then ends in ItemNotFoundException rather than
			// being rethrown.
			Logger.log( this, e );
		}

		// Guava's Closeables.close accepts null and, with true, swallows IOException, so only the
		// not-found error escapes.
		Closeables.close( zipFile, true );
		throw new ItemNotFoundException( uri );
	}

	@Override
	public FileOutput createOutputStream( long expectedLength )
			throws FileAccessException
	{
		String archiveFile = uri.getPath();
		ZipWriter writer = new ZipWriter( fileSystem, uri, archiveFile, null );
		return wrapOutput( writer );
	}

	@Override
	public FileInfo createChild( FileInfo info, boolean overwrite )
			throws FailedOperationException, FileAccessException
	{
		String path = info.name;
		// A directory gets a trailing slash because zip marks directory entries by a name ending
		// in "/".
		if ( info.isDir && !path.endsWith( "/" ) )
			path = path + "/";

		Uri childUri = uri.buildUpon().appendPath( path ).build();
		// The writer is closed at once without data, so the child is created empty.
		ZipWriter writer = new ZipWriter( fileSystem, childUri, childUri.getPath(), null );
		try
		{
			writer.close();
		}
		catch ( IOException e )
		{
			throw new FailedOperationException( uri, e );
		}
		notifyChange( false );

		// The returned info is read back through a file object for the child URI.
		return fileSystem.getFile( childUri ).getFileInfo();
	}
}
