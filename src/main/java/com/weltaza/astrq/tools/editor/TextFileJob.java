/*
 * Reads a text file through the app's file system layer and decodes its bytes after detecting
 * their charset, or writes text back to the file. Callers build arguments with forPart, forFile,
 * forText or forBlocks, hand them to setJobArgs, and runJob then sends them through loadText to
 * one read path or one write path. Reads of files over 100000 bytes load one 100000-byte chunk;
 * readChunk leaves its position and end flag in instance fields, and loadText copies them into the
 * TextResult. A block write first copies the file to a "-BACK" sibling, then rebuilds the original
 * from that copy, putting each block in place of the bytes at its offset.
 */
package com.weltaza.astrq.tools.editor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobException;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astrq.module.google.GoogleRecoverableException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.OneDriveException;
import com.weltaza.astrq.util.ParcelUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import unnamed.CredentialsRequiredException;
import unnamed.FailedOperationException;
import unnamed.ItemNotFoundException;
import unnamed.NamedFileException;
import unnamed.ForbiddenException;
import unnamed.FileException;
import unnamed.FlaggedNameException;
import unnamed.StorageException;
import unnamed.NotImplementedException;
import unnamed.JobQueue;
import unnamed.CopyJob;
import unnamed.DuplicateFileException;
import unnamed.Logger;
import unnamed.AppException;
import unnamed.FileSystemException;
import unnamed.EncodingDetector;
import unnamed.CharsetListener;

public final class TextFileJob extends Job {

	final static JobClass jobType = new JobClass( TextFileJob.class );

	private static final Class<TextFileJob> logTag = TextFileJob.class;

	static final String lineSeparator = System.getProperty( "line.separator" );

	/**
	 * Holds the decoded text, or null when the read failed; offset, atEof and size are set only
	 * for chunked reads and otherwise stay 0, false and 0.
	 */
	static final class TextResult implements JobResult {

		final CharSequence text;

		private boolean atEof;

		/**
		 * For a chunked read, the byte position that readChunk computed as nextOffset; in the
		 * examples traced in readChunk it is the end of the loaded chunk.
		 */
		private long offset;

		private long size;

		TextResult( CharSequence text ) {
			this.text = text;
		}

		public long getSize() {
			return size;
		}

		private void setSize( long size ) {
			this.size = size;
		}

		private void setOffset( long offset ) {
			this.offset = offset;
		}

		public long getOffset() {
			return this.offset;
		}

		private void setAtEof( boolean atEof ) {
			this.atEof = atEof;
		}

		boolean getAtEof() {
			return atEof;
		}
	}

	/**
	 * One type covers four requests: a whole-file read (non-null empty text), a partial read (null
	 * text plus mode and offset), a text write, and a blocks write (blocks set).
	 */
	static final class TextJobParams extends JobArgs {

		public static final Parcelable.Creator<TextJobParams> CREATOR = new ParcelUtils.TypedParcelCreator<TextJobParams>(
				TextJobParams.class ) {

			@Override
			protected TextJobParams createFromParcel( Parcel in, ClassLoader loader ) {
				Uri uri = Uri.CREATOR.createFromParcel( in );
				boolean isWrite = ParcelUtils.readBoolean( in );
				CharSequence text = in.readString();

				int mode = in.readInt();
				long offset = in.readLong();

				Bundle bundle = in.readBundle( loader );
				// Field order here must match writeToParcel. An empty bundle with text means no
				// blocks; a write without text is a blocks write, even with an empty map.
				if ( bundle.isEmpty() && !( isWrite && text == null ) ) {
					return new TextJobParams( uri, isWrite, text, mode, offset );
				}
				// Keys come back as strings and are parsed to Long; the TreeMap orders the offsets
				// from lowest to highest.
				Map<Long, byte[]> blocks = fromBundle( bundle );
				return new TextJobParams( uri, isWrite, blocks );
			}
		};

		final Uri uri;

		final boolean isWrite;

		final CharSequence text;

		final int mode;

		final long offset;

		/**
		 * Maps a byte offset in the file to the bytes that replace the 100000 bytes starting
		 * there; it is set only by the blocks constructor, after the delegated constructor runs.
		 */
		Map<Long, byte[]> blocks;

		TextJobParams( Uri uri, boolean isWrite, Map<Long, byte[]> blocks ) {
			this( uri, isWrite, null, -1, 0 );
			this.blocks = blocks;
		}

		TextJobParams( Uri uri, boolean isWrite, CharSequence text ) {
			this( uri, isWrite, text, -1, 0 );
		}

		TextJobParams( Uri uri, boolean isWrite, CharSequence text, int mode,
				long offset ) {
			super( jobType, false );
			// A null uri throws here, so every parameter set has a file to open.
			this.uri = Preconditions.checkNotNull( uri );
			this.isWrite = isWrite;
			this.text = text;

			this.mode = mode;
			this.offset = offset;
		}

		@Override
		public void writeToParcel( Parcel out, int flags ) {
			uri.writeToParcel( out, flags );
			ParcelUtils.writeBoolean( out, isWrite );
			// A null text is written as a null string, so that createFromParcel can tell a blocks
			// write from a text write.
			out.writeString( text == null ? null : text.toString() );

			out.writeInt( mode );
			out.writeLong( offset );
			out.writeBundle( toBundle( blocks ) );
		}
	}

	/**
	 * Bundle keys must be strings, so each offset is stored as its decimal form; a null map gives
	 * an empty bundle.
	 */
	static Bundle toBundle( Map<Long, byte[]> blocks ) {
		Bundle bundle = new Bundle();
		if ( blocks == null ) {
			return bundle;
		}
		for ( Entry<Long, byte[]> entry : blocks.entrySet() ) {
			bundle.putByteArray( entry.getKey().toString(), entry.getValue() );
		}
		return bundle;
	}

	static Map<Long, byte[]> fromBundle( Bundle bundle ) {
		Map<Long, byte[]> blocks = new TreeMap<Long, byte[]>();

		// Long.parseLong throws on any key that is not a decimal number, so the bundle must come
		// from toBundle.
		for ( String key : bundle.keySet() ) {
			blocks.put( Long.parseLong( key ), bundle.getByteArray( key ) );
		}

		return blocks;
	}

	private TextJobParams params;

	/**
	 * Set by readChunk and read by loadText straight after, so these two fields hold the state of
	 * the most recent chunk only.
	 */
	private long nextOffset;

	private boolean atEof;

	/**
	 * A mode of 1 loads the chunk before offset; any other mode reads forward from offset.
	 */
	static JobArgs forPart( Uri uri, int mode, long offset ) {
		return new TextJobParams( uri, false, null, mode, offset );
	}

	static JobArgs forFile( Uri uri ) {
		return new TextJobParams( uri, false, "" );
	}

	static JobArgs forText( Uri uri, CharSequence text ) {
		return new TextJobParams( uri, true, text );
	}

	static JobArgs forBlocks( Uri uri, Map<Long, byte[]> blocks ) {
		return new TextJobParams( uri, true, blocks );
	}

	@Override
	protected JobResult runJob() {
		return loadText();
	}

	@Override
	public void setJobArgs( JobArgs parameters ) throws JobException {
		if ( !(parameters instanceof TextJobParams) ) throw new JobException();
		params = (TextJobParams) parameters;
	}

	/**
	 * A file of up to 100000 bytes, that size included, is read whole. A larger one is read in
	 * chunks. A write returns null on success and on failure. A failed read cancels the job and
	 * returns a result whose text is null.
	 */
	protected TextResult loadText() {
		Logger.info(this, "Running text file job");
		TextResult result = null;
		try {
			File2 f = fileSystem.getFile( params.uri );
			if ( params.isWrite ) {
				if ( params.blocks != null ) {
					writeBlocks( f, params.blocks );
				} else {
					writeText( f, params.text );
				}
			} else if ( f.getFileInfo().size <= 100000 ) {
				result = new TextResult( readAll( f ) );
			} else {
				result = new TextResult( readChunk( f ) );
				result.setOffset( nextOffset );
				result.setAtEof( atEof );
				result.setSize( f.getFileInfo().size );
			}
			Logger.info( this, "Finished text file job" );
		} catch ( Exception e ) {
			// Any failure, whether I/O, decoding or argument related, ends up here; only a read
			// gets a result object back.
			cancel();
			if ( !params.isWrite ) {
				return new TextResult( null );
			}
		}

		return result;
	}

	private CharSequence readChunk( File2 f ) throws IOException {
		Logger.verbose( logTag, "Loading text from file ", f.getUri() );

		InputStream in = f.getInputStream();
		byte[] b = new byte[100000];
		long skip = 0;
		long lastChunkSize = 0;
		// mode 1 loads the chunk preceding the current offset
		if ( params.mode == 1 ) {
			lastChunkSize = params.offset % 100000;

			// we have a partial chunk to load
			if ( lastChunkSize > 0 ) {
				// Example: offset 350000 gives lastChunkSize 50000 and skip 200000, so bytes
				// 200000 to 299999 load and nextOffset becomes 350000 - 50000 = 300000.
				skip = params.offset - ( 100000 + lastChunkSize );
			}

			// otherwise just need to move back 2 chunks
			else {
				// Example: offset 300000 gives skip 100000, so bytes 100000 to 199999 load and
				// nextOffset becomes 200000. When the offset is below 200000, skip is negative,
				// skipUpTo does nothing, and reading starts at byte 0.
				skip = params.offset - ( 100000 * 2 );
			}
		} else {
			skip = params.offset;
		}
		int read;
		try {
			skipUpTo( in, skip );
			read = ByteStreams.read( in, b, 0, 100000 );
			// ByteStreams.read keeps reading until the buffer is full or the stream ends, so 0
			// means nothing was left; it is mapped to -1 to mark end of file.
			if ( read == 0 ) read = -1;
		} finally {
			in.close();
		}
		if ( read == -1 ) {
			// Past the end, the next offset is pinned to the file size.
			this.nextOffset = f.getFileInfo().size;
		} else {
			nextOffset = params.mode == 1 ? ( params.offset - ( lastChunkSize > 0 ? lastChunkSize
					: read ) )
					: ( params.offset + read );
		}
		// A chunk of exactly 100000 bytes that ends at end of file leaves atEof false; the next
		// call then reads 0 bytes and sets it.
		atEof = read == -1 || ( read % 100000 > 0 );

		// Only the bytes read are decoded, none at end of file.
		return new CharsetDetector( Arrays.copyOf( b, Math.max( read, 0 ) ) ).decode();
	}

	/**
	 * InputStream.skip may return 0 before the end is reached, so a single read tells a stalled
	 * skip from end of file. The loop stops quietly at the end, and a count of zero or less skips
	 * nothing.
	 */
	private static void skipUpTo( InputStream in, long n ) throws IOException {
		while ( n > 0 ) {
			long s = in.skip( n );
			if ( s <= 0 ) {
				if ( in.read() == -1 ) return;
				s = 1;
			}
			n -= s;
		}
	}

	/**
	 * The whole stream is buffered in memory before decoding, and it is closed even when reading
	 * throws.
	 */
	private CharSequence readAll( File2 f ) throws IOException {
		Logger.verbose( logTag, "Loading text from file ", f.getUri() );
		InputStream in = f.getInputStream();

		try {
			byte[] b = ByteStreams.toByteArray( in );
			return new CharsetDetector( b ).decode();
		} finally {
			Closeables.closeQuietly( in );
		}
	}

	private void writeText( File2 f, CharSequence text ) throws DriveException,
			IOException, CredentialsRequiredException, ItemNotFoundException,
			ForbiddenException, FileException, FlaggedNameException, StorageException,
			NotImplementedException, FileSystemException {
		BufferedWriter writer = null;
		try {
			// The encoded byte count is passed as the output size. The writer encodes with the
			// platform default charset.
			writer = new BufferedWriter( new OutputStreamWriter( f.getOutputStream(
					text.toString().getBytes().length ) ), 4096 );
			writer.append( text );

		} finally {
			// Closing flushes the 4096-char buffer; if the writer is never closed, the appended
			// text may never reach the file.
			if ( writer != null ) writer.close();
		}
	}

	/**
	 * Example with a block at 200000: the loop copies bytes 0 to 99999, the next check 200000 <
	 * 200000 fails, so the block is written, 100000 input bytes are skipped, and pos becomes
	 * 200000. Blocks are consumed in map order while the backup is read forward once.
	 */
	private void writeBlocks( final File2 f, final Map<Long, byte[]> blocks )
			throws FacebookAuthException, DriveException,
			GoogleRecoverableException, OneDriveException,
			CredentialsRequiredException, FailedOperationException,
			NamedFileException, ForbiddenException, FileException,
			FlaggedNameException, StorageException, NotImplementedException,
			DuplicateFileException, FileSystemException {

		final FileInfo info = f.getFileInfo();
		final long originalSize = info.size;

		// back up the file first, then rebuild it from the backup with the changed blocks
		CopyJob cj = new CopyJob( info.uri(), info.getParent(), info.name
				+ "-BACK", false );

		cj.execute( new JobQueue(), fileSystem, null, new unnamed.Job.ResultCallback() {
			@Override
			public void onResult( Object result ) {

				File2 copy = null;
				InputStream in = null;
				OutputStream out = null;
				boolean rebuilt = false;
				try {
					FileInfo info = (FileInfo) result;
					copy = FileSystem.INSTANCE.getFile( info.getUri() );
					in = copy.getInputStream();
					out = f.getOutputStream( -1L );

					byte[] b = new byte[100000];

					long pos = 0;

					for ( Entry<Long, byte[]> entry : blocks.entrySet() ) {
						long offset = entry.getKey();
						long next;

						// Whole chunks are copied until the next chunk boundary reaches the
						// block's offset, with pos tracking the input position.
						while ( ( next = pos + 100000 ) < offset ) {
							int read = in.read( b, 0, 100000 );
							out.write( b, 0, read );
							pos += read;
						}
						out.write( entry.getValue(), 0,
								entry.getValue().length );
						skipUpTo( in, 100000 );
						pos = next;
					}
					// Once the last block is written, anything left in the backup past pos is
					// copied unchanged.
					if ( pos < originalSize ) {
						for ( int read = in.read( b, 0, 100000 ); read != -1; read = in
								.read( b, 0, 100000 ) ) {
							out.write( b, 0, read );
						}
					}
					out.close();
					out = null;
					rebuilt = true;
				} catch ( AppException | IOException | ClassCastException e ) {
					Logger.info( logTag, e.getMessage(), e );
					// onResult declares no checked exceptions, so the failure is rethrown
					// unchecked after being logged.
					throw Throwables.propagate( e );
				} finally {
					// The backup copy is deleted only once the rebuild has succeeded.
					try {
						if ( in != null ) in.close();
						if ( out != null ) out.close();
						if ( copy != null && rebuilt ) copy.delete();
					} catch ( IOException e ) {
						// cleanup failures are ignored
					} catch ( AppException e ) {
						// cleanup failures are ignored
					}
				}
			}
		} );
	}

	/**
	 * The detector reports its result through onCharsetFound, which fills charset; decode reads
	 * that field once detection has finished.
	 */
	static final class CharsetDetector implements CharsetListener {

		private String charset = null;

		private final byte[] bytes;

		CharsetDetector( byte[] bytes ) {
			Logger.verbose( this, "Creating dectector bytes: ", bytes.length );
			this.bytes = bytes;
		}

		@Override
		public void onCharsetFound( String encoding ) {
			Logger.debug( this, "Found charset ", encoding );
			this.charset = encoding;
		}

		public String decode() throws UnsupportedEncodingException {
			Logger.info( this, "Decoding data" );
			EncodingDetector detector = new EncodingDetector();
			detector.setObserver( this );

			// Pure ASCII bytes skip detection entirely and are decoded as US-ASCII.
			if ( detector.isAscii( bytes, bytes.length ) ) {
				Logger.info( this, "File is ASCII" );
				return new String( bytes, Charsets.US_ASCII );
			}
			Logger.info( this, "Running decoder" );
			detector.handleData( bytes, bytes.length, false );

			if ( charset == null ) {
				// When the data alone gave no answer, one newline byte is fed in before dataEnd.
				detector.handleData( new byte[] { '\n' }, 1, false );
			}
			detector.dataEnd();
			Logger.info( this, "Finished decoding" );

			if ( charset == null ) {
				Logger.warn( this, "Unknown encoding in file" );
				// loadText catches this, so a read whose charset can't be detected returns a
				// result with null text.
				throw new UnsupportedEncodingException(
						"Unknown encoding in file" );
			}
			Logger.verbose( this, "File charset: ", charset );
			// This also throws UnsupportedEncodingException if the platform has no charset with
			// the reported name.
			return new String( bytes, charset );
		}

	}
}
