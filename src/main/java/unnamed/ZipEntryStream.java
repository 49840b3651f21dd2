package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class for representing state when a zip file and entry combined are
 * being used to produce an open file handle.
 */
public class ZipEntryStream extends InputStream {

	/**
	 * The ZipFile containing the ZipEntry.
	 */
	private final ZipFile zipFile;

	/**
	 * The input stream for the actual zip entry.
	 */
	private final InputStream entryStream;

	/**
	 * True if the zip file should be closed when the stream is.
	 */
	private final boolean closeZipFile;

	public ZipEntryStream(ZipFile zipFile, ZipEntry entry, boolean closeZipFile) throws IOException {
		this.zipFile = zipFile;
		this.entryStream = zipFile.getInputStream(entry);
		this.closeZipFile = closeZipFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		this.entryStream.close();
		if (closeZipFile) {
			this.zipFile.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		return entryStream.read();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return entryStream.read(buffer, offset, length);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return entryStream.read(buffer);
	}
}
