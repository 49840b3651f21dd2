package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.module.google.GoogleException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.OneDriveException;
import com.weltaza.astrq.provider.FileContentProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

public class ContentFile extends BaseFile {

	/**
	 * One resolver from the application singleton, shared by every instance and by DocumentFile's
	 * static helpers.
	 */
	protected static final ContentResolver contentResolver = ASTRO.getInstance().getContentResolver();

	@Override
	public OutputStream getOutputStream(long expectedLength) throws ItemNotFoundException, ForbiddenException {
		return createOutputStream(expectedLength);
	}

	protected ContentFile(Uri uri, ContentFileSystem fs) {
		super(uri, fs);
	}

	@Override
	@SneakyThrows
	public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
		// A null type is not taken as missing: the item is still marked as an existing file, and
		// the builder's mimetype is left as it was.
		String type = contentResolver.getType(uri);

		if (null != type) {
			builder.exists = true;
			builder.mimetype = MimeType.parse(type);
			if (MimeType.DIRECTORY.equals(builder.mimetype)) {
				builder.isDir = true;
				builder.isFile = false;
			} else {
				builder.isDir = false;
				builder.isFile = true;
			}
		} else {
			Logger.warn(this, "Got empty mime type for uri: ", uri);
			builder.isFile = true;
			builder.exists = true;
		}

		// The read and write grants are checked separately for the calling process or this app, so
		// either permission may be absent.
		if (ASTRO.getInstance().checkCallingOrSelfUriPermission(uri,
				Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			builder.addPermission(Permission.READ);
		}

		if (ASTRO.getInstance().checkCallingOrSelfUriPermission(uri,
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			builder.addPermission(Permission.WRITE);
		}

		try {
			// try to get a size
			ParcelFileDescriptor fd = contentResolver.openFileDescriptor(uri, "r");

			if (null != fd) {
				try {
					// The descriptor's stat size is the only size source here, so size keeps the
					// builder's earlier value when no descriptor comes back.
					builder.size = fd.getStatSize();
				} finally {
					try {
						fd.close();
					} catch (IOException e) {}
				}
			}
		} catch (FileNotFoundException e) {
			// If the provider cannot open the uri for reading, the whole populateInfo fails with
			// AppException, thrown through @SneakyThrows.
			throw new AppException(e);
		}

		return builder;
	}

	@Override
	public List<File2> getChildren() {
		// This throws NotImplementedException when the uri does not map to a file outside this
		// class.
		return resolveFile(uri).getChildren();
	}

	@Override
	public boolean delete() throws DriveException, OneDriveException, CancelledException,
			FailedOperationException, OutOfSpaceException, DocumentNotFoundException,
			NotImplementedException, StorageException {
		File2 file = resolveFile(uri);
		return file.delete();
	}

	@Override
	public FileInfo createChild(FileInfo info, boolean nameCollision)
			throws DriveException, GoogleException, OneDriveException, CancelledException,
			FailedOperationException, AlreadyExistsException, InvalidNameException, OutOfSpaceException,
			DocumentNotFoundException, NotImplementedException, StorageException {
		File2 file = resolveFile(uri);
		return file.createChild(info, nameCollision);
	}

	@Override
	public FileInfo duplicate(Uri dirUto, String name, boolean nameCollision)
			throws DriveException, AlreadyExistsException, OutOfSpaceException, DocumentNotFoundException,
			NotImplementedException {
		File2 file = resolveFile(this.uri);
		return file.duplicate(dirUto, name, nameCollision);
	}

	@Override
	public FileInfo moveTo(Uri dirUto, String name, boolean nameCollision)
			throws DriveException, FailedOperationException, AlreadyExistsException, OutOfSpaceException,
			DocumentNotFoundException, NotImplementedException, StorageException {
		File2 file = resolveFile(this.uri);
		return file.moveTo(dirUto, name, nameCollision);
	}

	@Override
	public FileInfo rename(String name, boolean nameCollision) throws OneDriveException, FailedOperationException,
			AlreadyExistsException, DocumentNotFoundException, NotImplementedException, StorageException {
		File2 file = resolveFile(uri);
		return file.rename(name, nameCollision);
	}

	@Override
	@SneakyThrows
	public InputStream getInputStream() {

		try {
			InputStream is;

			is = contentResolver.openInputStream(uri);
			return is;
		} catch (FileNotFoundException e) {
			// FileNotFoundException becomes ItemNotFoundException and SecurityException becomes
			// ForbiddenException. @SneakyThrows lets them leave a method that declares no checked
			// exceptions.
			throw new ItemNotFoundException(uri);
		} catch (SecurityException e) {
			throw new ForbiddenException(uri);
		}

	}

	@Override
	public FileOutput createOutputStream(long expectedLength)
			throws ItemNotFoundException, ForbiddenException {
		try {
			OutputStream os;
			os = contentResolver.openOutputStream(uri);
			// wrapOutput adapts the raw stream to FileOutput, with the same not-found and security
			// mappings as getInputStream.
			return wrapOutput(os);
		} catch (FileNotFoundException e) {
			throw new ItemNotFoundException(uri);
		} catch (SecurityException e) {
			throw new ForbiddenException(uri);
		}
	}

	private File2 resolveFile(Uri uri) throws NotImplementedException {
		// Always convert to file uri and resolve the file system relative to the
		// file uri
		Uri fileUri = toFileUri(uri);
		File2 file = FileSystem.INSTANCE.getFile(fileUri);
		ensureNotContentFile(file);
		return file;
	}

	private static void ensureNotContentFile(File2 file) throws NotImplementedException {
		// Delegating to another ContentFile would just resolve the same uri again, so the call is
		// refused instead.
		if (ContentFile.class.isInstance(file)) {
			throw new NotImplementedException();
		}
	}

	public static Uri toFileUri(Uri uri) {
		if (uri == null) {
			return null;
		}

		String authority = uri.getAuthority();
		// Uris of any other authority are returned unchanged.
		if (!FileContentProvider.AUTHORITY.equals(authority)) {
			Logger.d(ContentFile.class, "Not a valid File Content authority: ", authority);
			return uri;
		}

		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && pathSegments.size() > 0) {
			String scheme = pathSegments.get(0);
			// scheme is the first segment
			return Uri.parse(scheme + ":///" + TextUtils.join("/", pathSegments.subList(1, pathSegments.size()).toArray()));
		}

		// With no path segments no scheme can be read, so null is returned, as for a null input.
		return null;
	}

}
