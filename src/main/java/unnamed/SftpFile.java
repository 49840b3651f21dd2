/*
 * Presents a remote SFTP path as a file object. Most operations get a channel from
 * SftpHelper.openChannel, which connects a new session each time, do their work, and end that
 * session in a finally block. The two stream methods keep the session open until the stream they
 * return is closed. Listing fills the child cache, while delete and createChild send change
 * notifications. applyState stores the password under the same scheme and authority key that
 * SftpHelper.connect reads back.
 */
package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.StateFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystemProvider;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Implementation of a SftpFile.
 * 
 * A SftpFile support reading and writing.
 */
public class SftpFile extends BaseFile implements StateFile {

	@Override
	public OutputStream getOutputStream(long expectedLength) throws FileAccessException {
		// createOutputStream does not use the length, so the value goes no further than this call.
		return createOutputStream(expectedLength);
	}

	public SftpFile(Uri uri, FileSystemProvider provider) {
		super(uri, provider);
	}

	@Override
	public FileInfo.Builder populateInfo(FileInfo.Builder builder) {

		// Connection or credential failures are thrown from here by openChannel, before any
		// attribute is read.
		ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);

		try {
			SftpHelper.readAttributes(uri, sftp, builder);
		} finally {
			// The session is released even when lstat fails and readAttributes throws.
			SftpHelper.disconnect(sftp);
		}
		return builder;
	}

	@Override
	public List<File2> getChildren() {
		ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);

		List<Uri> childUris;
		try {
			// The URIs are gathered before disconnecting, and the File2 objects are built
			// afterwards through the provider.
			childUris = SftpHelper.listChildUris(uri, sftp);
		} finally {
			SftpHelper.disconnect(sftp);
		}

		List<File2> children = new ArrayList<File2>(childUris.size());
		for (Uri childUri : childUris)
			children.add(fileSystem.getFile(childUri));

		return children;
	}

	@Override
	public List<FileInfo> listChildren() {
		FileInfo.Builder builder = FileInfo.builder();
		ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);
		List<FileInfo> infos;
		try {
			infos = SftpHelper.listFileInfos(uri, sftp, builder);
		} finally {
			SftpHelper.disconnect(sftp);
		}
		// The child cache is filled only after the listing succeeded and the session is closed.
		cacheChildren(infos);
		return infos;
	}

	@Override
	public boolean delete() {

		ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);
		FileInfo info = getFileInfo();
		try {
			if (info.isDir) {
				// The directory is emptied first because SFTP rmdir fails on a non-empty
				// directory. The boolean from each child's delete is ignored, so a child left
				// behind makes rmdir throw, and delete then returns false.
				for (File2 child : getChildren()) {
					child.delete();
				}
				sftp.rmdir(info.path);
				notifyChange(true);
				return true;
			} else {
				sftp.rm(info.path);
				notifyChange(true);
				return true;
			}
		} catch (SftpException e) {
			Logger.d(this, e);
			return false;
		} finally {
			SftpHelper.disconnect(sftp);
		}
	}

	@Override
	public FileInfo createChild(FileInfo info, boolean overwrite)
			throws FileAccessException {
		ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);
		FileInfo.Builder builder = FileInfo.builder(info);

		// MimeType.buildFileName derives the name before the child URI is built, so the entry
		// created can be named differently from info.name.
		builder.name = MimeType.buildFileName(info.name, info.mimetype);
		Uri childUri = uri.buildUpon().appendPath(builder.name).build();
		// The SFTP calls below use builder.path, which is read only after setUri has been given
		// the child URI.
		builder.setUri(childUri);

		try {
			if (overwrite) {
				SftpATTRS stat = null;
				try {
					// lstat does not follow links, so an existing symbolic link is removed itself
					// rather than its target.
					stat = sftp.lstat(builder.path);
				} catch (SftpException e) {
					// A missing target is fine when overwriting. Any other failure goes to the
					// outer catch as a FileAccessException.
					if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE)
						throw e;
				}

				// rmdir removes only an empty directory, so overwriting a non-empty directory
				// fails with FileAccessException.
				if (stat != null && stat.isDir()) {
					sftp.rmdir(builder.path);
				}
				else if (stat != null) {
					sftp.rm(builder.path);
				}
			}

			if (builder.isDir) {
				sftp.mkdir(builder.path);
			}
			else if (builder.isFile) {
				// Opening the upload stream and closing it at once leaves an empty file. If
				// neither isDir nor isFile is set, nothing is created, but the child's info is
				// still read.
				sftp.put(builder.path).close();
			}
			notifyChange(false);
			// The returned info is fetched through a file object for the child URI, not taken from
			// the builder.
			return fileSystem.getFile(childUri).getFileInfo();
		} catch (SftpException e) {
			Logger.d(this, e);
			throw new FileAccessException(childUri);
		} catch (IOException e) {
			Logger.d(this, e);
			throw new FileAccessException(childUri);
		} finally {
			SftpHelper.disconnect(sftp);
		}
	}

	@Override
	public FileInfo duplicate(Uri sourceUri, String toName, boolean move)
			throws NotImplementedException {
		throw new NotImplementedException();
	}

	@Override
	public FileInfo moveTo(Uri sourceUri, String toName, boolean copy)
			throws NotImplementedException {
		throw new NotImplementedException();
	}

	@Override
	public FileInfo rename(String newName, boolean move)
			throws NotImplementedException {
		throw new NotImplementedException();
	}

	/**
	 * SneakyThrows lets the checked FileAccessException from the catch escape, although the
	 * signature declares none.
	 */
	@SneakyThrows
	@SuppressWarnings("resource")
	@Override
	public InputStream getInputStream() {
		final ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);

		try {
			// the session ends with the stream
			return new FilterInputStream(sftp.get(uri.getPath())) {
				@Override
				public void close() throws IOException {
					try {
						// The disconnect sits in finally, so the session ends even when closing
						// the SFTP stream throws.
						super.close();
					} finally {
						SftpHelper.disconnect(sftp);
					}
				}
			};
		} catch (SftpException e) {
			Logger.d(this, e);
			// No stream will own the session after this failure, so it is ended here.
			SftpHelper.disconnect(sftp);
			throw new FileAccessException(uri);
		}
	}

	@SuppressWarnings("resource")
	@Override
	public FileOutput createOutputStream(long expectedLength)
			throws FileAccessException {
		final ChannelSftp sftp = SftpHelper.openChannel(uri, fileSystem);

		try {
			// the session ends with the stream
			return wrapOutput(new FileOutput(uri, sftp.put(uri.getPath())) {
				@Override
				protected void onClose() {
					// The FileOutput onClose hook owns the session, so the caller must close the
					// stream to release it.
					SftpHelper.disconnect(sftp);
				}
			});
		} catch (SftpException e) {
			Logger.d(this, e);
			SftpHelper.disconnect(sftp);
			throw new FileAccessException(uri);
		}
	}

	public CredentialsRequiredException requestCredentials()
			throws CredentialsRequiredException {
		// Always throws and never returns. The resource id tells the caller which credential to
		// ask for, and it is the same key that applyState reads.
		throw new CredentialsRequiredException(uri, R.string.password);
	}

	@Override
	public void applyState(SparseArray<String> credentials,
			boolean temporaryCredentials) {
		final String userPass = credentials.get(R.string.password);

		fileSystem.credentials.putPassword(uri.getScheme() + "://" + uri.getAuthority(), userPass, temporaryCredentials);
	}
}
