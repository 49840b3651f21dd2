/*
 * Wraps a document query cursor and looks up each column's index once, at construction, so the
 * per-row getters read by index. query turns a null result or any exception from the resolver into
 * an absent Optional; the caller closes a present cursor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.DocumentsContract.Document;

import com.google.common.base.Optional;

/**
* Custom Cursor wrapper that contains convenience methods
* for processing {@link android.provider.DocumentsContract.Document}
* cursors
*/
public class DocumentsCursor extends CursorWrapper {

	/**
	 * Each index is -1 when its column is not in the query's projection.
	 */
	private final int documentIdIndex;
	private final int displayNameIndex;
	private final int mimeTypeIndex;
	private final int flags;
	private final int lastModifiedIndex;
	private final int size;
	private final int icon;
	private final int summary;

	@SuppressLint( "Recycle" )
	public static Optional<DocumentsCursor> query( ContentResolver contentResolver, Uri uto, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
		Cursor cursor = null;

		try {
			cursor = contentResolver.query( uto, projection, selection, selectionArgs, sortOrder );
		} catch ( Exception e ) {
			Logger.warn( "DocumentsCursor", "Error while querying ContentResolver, treating file as not existing: ", e );
		}

		// DocumentFile.queryCursor and queryChildren turn an absent result into
		// DocumentNotFoundException.
		return null == cursor ? Optional.< DocumentsCursor >absent() : Optional.of( new DocumentsCursor( cursor ) );
	}

	DocumentsCursor ( Cursor cursor ) {
		super( cursor );

		documentIdIndex = cursor.getColumnIndex( Document.COLUMN_DOCUMENT_ID );
		displayNameIndex = cursor.getColumnIndex( Document.COLUMN_DISPLAY_NAME );
		mimeTypeIndex = cursor.getColumnIndex( Document.COLUMN_MIME_TYPE );
		flags = cursor.getColumnIndex( Document.COLUMN_FLAGS );
		lastModifiedIndex = cursor.getColumnIndex( Document.COLUMN_LAST_MODIFIED );
		size = cursor.getColumnIndex( Document.COLUMN_SIZE );
		icon = cursor.getColumnIndex( Document.COLUMN_ICON );
		summary = cursor.getColumnIndex( Document.COLUMN_SUMMARY );
	}


	String getDocumentId () {
		// A -1 index means the projection left the column out, so the getter throws
		// UnsupportedOperationException instead of returning null.
		if ( documentIdIndex < 0 ) {
			throw new UnsupportedOperationException( "Cursor does not have Document ID column" );
		}
		return getString( documentIdIndex );
	}

	String getDisplayName () {
		if ( displayNameIndex < 0 ) {
			throw new UnsupportedOperationException( "Cursor does not have display name column" );
		}
		return getString( displayNameIndex );
	}

	String getMimeType () {
		if ( mimeTypeIndex < 0 ) {
			throw new UnsupportedOperationException( "Cursor does not have a mimetype column" );
		}
		return getString( mimeTypeIndex );
	}

	long getLastModified () {
		if ( lastModifiedIndex < 0 ) {
			throw new UnsupportedOperationException( "Cursor does not have last modified column" );
		}
		// A null value reads as 0, while a column left out of the projection still throws.
		return isNull( lastModifiedIndex ) ? 0 : getLong( lastModifiedIndex );
	}
	
	long getSize () {
		if ( size < 0 ) {
			throw new UnsupportedOperationException( "Cursor does not have size column" );
		}
		return isNull( size ) ? 0 : getLong( size );
	}

	Optional< String > getSummary () {
		// Unlike the other getters, this does not treat a column left out of the projection as an
		// error: absent covers both that case and a null value.
		if ( summary >= 0 && ! isNull( summary ) ) {
			return Optional.of( getString( summary ) );
		}
		return Optional.absent();
	}

}
