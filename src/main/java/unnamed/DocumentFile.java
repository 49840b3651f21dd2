/*
 * Models one Storage Access Framework document: it reads metadata through DocumentsContract
 * queries wrapped in DocumentsCursor and acts through the contract's create, rename, delete and
 * thumbnail calls. queryCursor and queryChildren open cursors that each caller closes in a finally
 * block, and fillFromCursor copies the current row into a FileInfo builder. Listing and creating
 * children need Lollipop and a tree-based uri, and each child is given this document's uri as its
 * parent, recorded under the "parent" extra. Successful changes go through notifyChange, which
 * also notifies the matching local uri when one exists.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.util.Sdk;

import java.io.FileNotFoundException;
import java.util.List;

import lombok.SneakyThrows;

@TargetApi( Build.VERSION_CODES.KITKAT )
public class DocumentFile extends ContentFile {

	/**
	 * These are the columns fillFromCursor reads. Flags and icon are left out, so their indexes in
	 * DocumentsCursor are -1.
	 */
	private static final String[] PROJECTION = new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_SUMMARY };

	/**
	 * Null when built with the single-argument constructor; getChildren passes the tree uri it
	 * listed from.
	 */
	final Uri parentUri;

	/**
	 * Reads the current row only. Permissions are cleared first, and a missing summary drops the
	 * description, so that a builder reused across rows does not keep an earlier row's grants or
	 * description.
	 */
	static FileInfo.Builder fillFromCursor ( Uri uto, DocumentsCursor cursor, FileInfo.Builder builder ) {

		builder.uri = uto.toString();
		builder.exists = true;
		builder.hidden = false;
		builder.name = cursor.getDisplayName();
		builder.exists = true;
		String mimeType = cursor.getMimeType();

		builder.mimetype = MimeType.parse( mimeType );

		// path holds the provider's document id, not a filesystem path.
		builder.path = cursor.getDocumentId();

		// Only the DocumentsContract directory mime type marks a directory; any other type, e.g.
		// image/png, is a file.
		if ( MimeType.parse( Document.MIME_TYPE_DIR ).equals( builder.mimetype ) ) {
			builder.isDir = true;
			builder.isFile = false;
		} else {
			builder.isFile = true;
			builder.isDir = false;
		}
		// Null last-modified or size values arrive here as 0 from DocumentsCursor.
		builder.lastModified = cursor.getLastModified();
		builder.size = cursor.getSize();

		builder.permissions.clear();
		if ( ASTRO.getInstance().checkCallingOrSelfUriPermission( uto, Intent.FLAG_GRANT_READ_URI_PERMISSION ) == PackageManager.PERMISSION_GRANTED ) {
			builder.addPermission( Permission.READ );
		}

		if ( ASTRO.getInstance().checkCallingOrSelfUriPermission( uto, Intent.FLAG_GRANT_WRITE_URI_PERMISSION ) == PackageManager.PERMISSION_GRANTED ) {
			builder.addPermission( Permission.WRITE );
		}

		Optional< String > summary = cursor.getSummary();
		if ( summary.isPresent() ) {
			builder.put( "file_description", summary.get() );
		} else {
			builder.extras.remove( "file_description" );
		}

		return builder;
	}

	public DocumentFile ( Uri uto, ContentFileSystem fs ) {
		this( uto, null, fs );
	}

	public DocumentFile ( Uri uto, Uri parent, ContentFileSystem fs ) {
		super( uto, fs );
		
		Logger.verbose( this, "Uri ", uto, " document id: ", DocumentsContract.getDocumentId( uto ) );
		parentUri = parent;
	}

	@SneakyThrows
	protected static DocumentsCursor queryCursor ( Uri uto ) {
		Logger.trace( DocumentFile.class, "Querying for document cursor" );
		Optional< DocumentsCursor > cursor = DocumentsCursor.query( contentResolver, uto, PROJECTION, null, null, null );

		// A query failure, including an exception swallowed inside DocumentsCursor.query, surfaces
		// as DocumentNotFoundException through @SneakyThrows. The caller owns the returned cursor
		// and must close it.
		if ( ! cursor.isPresent() ) {
			throw new DocumentNotFoundException( uto );
		}

		return cursor.get();
	}

	@Override
	public FileInfo.Builder populateInfo ( FileInfo.Builder builder ) {
		if ( parentUri != null ) {
			// The parent is set before querying, so it is recorded even when the document turns
			// out not to exist.
			builder.put( "parent", parentUri.toString() );
		}
		DocumentsCursor cursor = queryCursor( uri );

		try {
			// Only the first row is read; an empty result marks the document as not existing
			// rather than throwing.
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				Logger.d( this, "DocumentId: ", cursor.getDocumentId() );
				fillFromCursor( uri, cursor, builder );
			} else {
				// No file found
				builder.exists = false;
			}

		} finally {
			cursor.close();
		}

		return builder;
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	DocumentsCursor queryChildren ( String[] projection ) throws DocumentNotFoundException {

		// This needs uri to be a tree-based document uri, because the children uri is built from
		// the tree and this document's id.
		Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree( uri, DocumentsContract.getDocumentId( uri ) );
		Optional< DocumentsCursor > cursor = DocumentsCursor.query( contentResolver, childrenUri, projection, null, null, null );

		if ( ! cursor.isPresent() ) {
			throw new DocumentNotFoundException( uri );
		}

		return cursor.get();

	}

	@Override
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	@SneakyThrows
	public List<File2> getChildren() {
		// The tree-based uris used below are a Lollipop api, so listing is refused on older
		// versions.
		if ( ! Sdk.isAtLeast( Build.VERSION_CODES.LOLLIPOP ) ) {
			throw new NotImplementedException();
		}

		// Only the id column is needed, since each child DocumentFile queries its own metadata in
		// populateInfo.
		DocumentsCursor cursor = queryChildren( new String[] { Document.COLUMN_DOCUMENT_ID } );
		try {

			List<File2> files = Lists.newArrayListWithCapacity( cursor.getCount() );

			while ( cursor.moveToNext() ) {
				String documentId = cursor.getDocumentId();
				Uri childUri = DocumentsContract.buildDocumentUriUsingTree( uri, documentId );
				files.add( new DocumentFile( childUri, uri, (ContentFileSystem) fileSystem ) );
			}

			return files;

		} finally {
			cursor.close();
		}
	}

	@Override
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	@SneakyThrows
	public List< FileInfo > listChildren () {

		if ( ! Sdk.isAtLeast( Build.VERSION_CODES.LOLLIPOP ) ) {
			throw new NotImplementedException();
		}

		DocumentsCursor cursor = queryChildren( PROJECTION );

		try {
			List< FileInfo > files = Lists.newArrayListWithCapacity( cursor.getCount() );

			// One builder is reused for every row, so the "parent" extra set here stays on all
			// results. fillFromCursor resets permissions and the description so those do not carry
			// over from the previous row.
			FileInfo.Builder fileInfoBuilder = FileInfo.builder();
			fileInfoBuilder.put( "parent", uri.toString() );

			while ( cursor.moveToNext() ) {
				String documentId = cursor.getDocumentId();
				Uri childUri = DocumentsContract.buildDocumentUriUsingTree( uri, documentId );

				fillFromCursor( childUri, cursor, fileInfoBuilder );
				files.add( fileInfoBuilder.build() );
			}

			return files;
		} finally {
			cursor.close();
		}
	}

	@Override
	public Optional< Uri > getParentUri () {
		return Optional.fromNullable( parentUri );
	}

	@Override
	public boolean delete () {
		boolean removed = false;
		try {
			removed = DocumentsContract.deleteDocument( contentResolver, uri );
		} catch ( FileNotFoundException e ) {}

		// A FileNotFoundException leaves removed false, so a missing document reports false
		// instead of throwing. Listeners hear only of confirmed deletes.
		if ( removed ) {
			notifyChange( true );
		}

		return removed;
	}

	@Override
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public FileInfo createChild ( FileInfo fileInfo, boolean createIfNeeded ) throws FailedOperationException, NotImplementedException {

		if ( ! Sdk.isAtLeast( Build.VERSION_CODES.LOLLIPOP ) ) {
			throw new NotImplementedException();
		}

		// A directory request uses the contract's directory type whatever fileInfo.mimetype holds;
		// otherwise fileInfo.mimetype must be non-null.
		String mimeType = fileInfo.isDir ? Document.MIME_TYPE_DIR : fileInfo.mimetype.toString();
		Uri childUri = null;
		try {
			childUri = DocumentsContract.createDocument( contentResolver, uri, mimeType, fileInfo.name );
		} catch ( FileNotFoundException e ) {}

		// Both a null result and a swallowed FileNotFoundException end here as
		// FailedOperationException.
		if ( childUri == null ) {
			throw new FailedOperationException( uri );
		}

		notifyChange( false );

		// The new document is queried again so the returned FileInfo reflects what the provider
		// stored. A document that returns no row comes back with exists false.
		DocumentsCursor cursor = queryCursor( childUri );
		try {
			FileInfo.Builder builder = FileInfo.builder();
			builder.put( "parent", this.uri.toString() );

			if ( cursor.moveToFirst() ) {
				fillFromCursor( childUri, cursor, builder );
			} else {
				builder.uri = childUri.toString();
				builder.exists = false;
			}

			return builder.build();
		} finally {
			cursor.close();
		}

	}

	@Override
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public FileInfo rename ( String name, boolean collsionIfExists ) throws NotImplementedException {

		if ( ! Sdk.isAtLeast( Build.VERSION_CODES.LOLLIPOP ) ) {
			throw new NotImplementedException();
		}

		Logger.fine( this, "Attempting rename of document ", uri );
		Uri renamedUri = null;
		try {
			renamedUri = DocumentsContract.renameDocument( contentResolver, uri, name );
		} catch ( FileNotFoundException e ) {
		}

		// A rename that the provider refuses, or a document it cannot find, is reported as
		// NotImplementedException.
		if ( null == renamedUri ) {
			Logger.error( this, "Rename failed" );
			throw new NotImplementedException();
		}

		notifyChange( true );

		// The query uses renamedUri because the provider may return a new uri for the renamed
		// document.
		DocumentsCursor cursor = queryCursor( renamedUri );
		try {
			FileInfo.Builder builder = FileInfo.builder();
			if ( parentUri != null ) {
				builder.put( "parent", parentUri.toString() );
			}

			if ( cursor.moveToFirst() ) {
				fillFromCursor( renamedUri, cursor, builder );
			} else {
				builder.uri = renamedUri.toString();
				builder.exists = false;
			}

			return builder.build();
		} finally {
			cursor.close();
		}

	}

	@Override
	public Optional< Bitmap > getThumbnail ( int width, int height ) throws AppException {
		// The DocumentsContract thumbnail is tried first. A null bitmap, a FileNotFoundException
		// or any RuntimeException falls through to the inherited thumbnail method.
		try {
			Logger.fine( this, "Attempting to get a thumbnail from the Documents api ", uri );
			Bitmap bitmap = null;
			try {
				bitmap = DocumentsContract.getDocumentThumbnail( contentResolver, uri, new Point( width, height ), null );
			} catch ( FileNotFoundException e ) {}

			if ( bitmap != null ) {
				Logger.fine( this, "Succesfully got a thumbnail from the Documents api ", uri );
				return Optional.of( bitmap );
			}
		} catch ( RuntimeException e ) {
			Logger.fine( this, e, "Exception encountered while trying to get a thumbnail using the documents contract" );
		}

		Logger.verbose( this, "Failed to get a thumbnail from the documents api for uri ", uri, " Using manual method" );

		return super.getThumbnail( width, height );
	}

	@Override
	protected void notifyChange ( boolean isDeletion ) {
		Logger.trace( this, "notifyChange" );
		super.notifyChange( isDeletion );

		// When DocumentsResolver can map this documents uri to a local uri, the change is
		// announced under that uri too, so observers of the plain file path also see it.
		if ( DocumentsResolver.isLocalDocumentsUri( uri ) ) {
			Logger.d( this, uri, " is a local documents uri. Notifying using actual file path as well" );
			Optional< Uri > uontent = DocumentsResolver.getInstance().toLocalUri( uri );
			if ( uontent.isPresent() ) {
				Logger.d( this, "Managed to convert documents uri to a local uri. ", uontent );
				ChangeNotifier.notifyChange( uontent.get(), isDeletion );
			}
		}
	}
}
