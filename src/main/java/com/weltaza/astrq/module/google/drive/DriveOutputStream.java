/*
 * Uploads whatever is written to it as the new content of an existing Drive file. consumePipe
 * reads the piped data and streams it to files().update in minimum-size chunks. Closing removes
 * the file's thumbnail from the cache even when closing fails. The credential is refreshed once in
 * the constructor, so a token problem fails creation with FailedOperationException before any data
 * is written.
 */
package com.weltaza.astrq.module.google.drive;

import android.net.Uri;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.weltaza.astrq.thumbnails.ThumbnailCache;
import com.weltaza.astrq.module.google.GoogleRecoverableException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;

import unnamed.FailedOperationException;
import unnamed.Logger;
import unnamed.PipeOutputStream;

public class DriveOutputStream extends PipeOutputStream {

    final Uri uri;
    final String fileId;
    final String mimeType;
    final long dataLength;
    final Drive drive;

    public static OutputStream create( Drive drive, Uri uri, String fileId, String mimeType,
            long dataLength ) throws DriveException,
            GoogleRecoverableException, FailedOperationException
    {
        return new DriveOutputStream( drive, uri, fileId, mimeType, dataLength );
    }

    private DriveOutputStream( Drive drive, Uri uri, String fileId, String mimeType,
            long dataLength ) throws DriveException,
            GoogleRecoverableException, FailedOperationException
    {
        Logger.verbose( this, "Creating DriveOutputStream uri: ", uri, " fileId: ", fileId, " dataLength: ", dataLength );

        this.uri = uri;
        this.fileId = fileId;
        this.drive = drive;
        this.dataLength = dataLength;
        this.mimeType = mimeType;

        try {// Refresh the access token (in Drive "credential")
            DriveUtil.refreshCredential( drive );
        } catch ( IOException e ) {
            Logger.error( this, e );
            throw new FailedOperationException( uri, e );
        }

    }

    @Override
    public void close() throws IOException {
        Logger.trace( this, "Closing" );
        try {
            super.close();
        } finally {
            // remove thumbnail of the old file
            Logger.verbose( this, "Removing uri ",uri, " from thumbnail file cache" );
            // Placed in finally so that the stale thumbnail is dropped even if super.close throws.
            ThumbnailCache.getInstance().remove( uri.toString() );
        }
    }

    @Override
	protected void consumePipe( PipedInputStream pipedInputStream )
			throws IOException {
		Logger.trace(this, "PipedInputStream is available");
		
		InputStreamContent isc = new InputStreamContent(mimeType, pipedInputStream);
		// Only a non-negative dataLength is passed on; for a negative value the content length
		// stays unset.
		if (dataLength >= 0) {
			isc.setLength(dataLength);
		}
		
		Logger.trace(this, "Calling Drive.files().update()");
		// Null metadata means the request sends content only.
		Drive.Files.Update update = drive.files().update(fileId, null, isc);
				
		MediaHttpUploader uploader = update.getMediaHttpUploader();
		// Chunking applies only when the request has a media uploader; each chunk is then the
		// library's minimum size.
		if(uploader != null) {
			uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
		}
		
		update.execute();
		
		Logger.info(this, "Update has finished");
	}

}
