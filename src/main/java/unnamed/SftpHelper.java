package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.UserInfo;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * Helper class for SSH remote filesystem access, mainly with respect to
 * establishing connections.
 */
public class SftpHelper {

	static final Class<SftpHelper> LOG_TAG = SftpHelper.class;

	/**
	 * Answers JSch's questions under StrictHostKeyChecking "ask": a server seen for the first time
	 * is trusted and its key kept in known_hosts, a server whose key changed is refused. It has no
	 * password to give, so a missing or refused one ends in "Auth cancel".
	 */
	private static final UserInfo FIRST_KEY_ONLY = new UserInfo() {
		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptPassword(String message) {
			return false;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			return !message.contains("REMOTE HOST IDENTIFICATION HAS CHANGED");
		}

		@Override
		public void showMessage(String message) {
		}
	};

	/**
	 * @param fileUri
	 *            The SFTP location to connect to.
	 * @return A connected session, which can be used to obtain the necessary Channel (to execute something).
	 * @throws CredentialsRequiredException
	 *             If the credentials are missing (or a permission problem occurred).
	 * @throws FileAccessException
	 *             If there was a problem with the server
	 */
	public static Session connect(final Uri fileUri, FileSystem provider)
			throws CredentialsRequiredException,
			FileAccessException {
		String server = fileUri.getHost();
		String username = fileUri.getUserInfo();
		int port = fileUri.getPort();

		Logger.log(fileUri,
				"SFTP uri ",
				fileUri.toString(),
				"user ",
				username,
				" host ",
				server,
				" port ",
				port);

		Session session;

		username = username != null ? username : "guest";
		port = port != -1 ? port : 22;

		String keyForAuth = fileUri.getScheme() + "://" + fileUri.getAuthority();
		Optional<String> passwordOption;
		try {
			passwordOption = provider.credentials.getPassword(keyForAuth);
		} catch (CredentialsCorruptException e) {
			provider.credentials.removePassword(keyForAuth);
			passwordOption = Optional.absent();
		}
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(new File(ASTRO.getInstance().getFilesDir(), "known_hosts").getPath());
			session = jsch.getSession(username, server, port);
			if (passwordOption.isPresent()) {
				session.setPassword(passwordOption.get());
			}
			java.util.Properties config = new java.util.Properties();
			config.put("StrictHostKeyChecking", "ask");
			session.setConfig(config);
			session.setUserInfo(FIRST_KEY_ONLY);

			session.connect();
			return session;

		} catch (JSchException e) {
			Logger.d(LOG_TAG, e);
			if (e.getMessage() != null
					&& (e.getMessage().equals("Auth cancel") || e.getMessage().equals("Auth fail"))) {
				throw new CredentialsRequiredException(fileUri, R.string.password);
			}
		}

		throw new FileAccessException(fileUri);
	}

	/**
	 * @param fileUri
	 *            The SFTP location to connect to.
	 * @return A valid SFTP channel.
	 * @throws CredentialsRequiredException
	 *             If the credentials are missing (or a permission problem occurred).
	 * @throws FileAccessException
	 *             If there was a problem with the server.
	 */
	@SneakyThrows
	public static ChannelSftp openChannel(Uri fileUri, FileSystem provider) {

		Session session = connect(fileUri, provider);

		Channel channel = null;
		try {
			channel = session.openChannel("sftp");
			channel.connect();
			((ChannelSftp) channel).cd("/");
		} catch (JSchException e) {
			Logger.d(LOG_TAG, e);
			throw new FileAccessException(fileUri);
		} catch (com.jcraft.jsch.SftpException e) {
			Logger.d(LOG_TAG, e);
			throw new FileAccessException(fileUri);
		}

		return (ChannelSftp) channel;
	}

	/**
	 * Ends the session that openChannel opened for this channel alone.
	 */
	public static void disconnect(ChannelSftp sftp) {
		try {
			sftp.getSession().disconnect();
		} catch (JSchException e) {
			Logger.d(LOG_TAG, e);
		}
	}

	/**
	 * @param fileUri
	 *            The file to get information about.
	 * @param sftp
	 *            The session to use -- this will not close it.
	 * @param builder
	 *            The builder to apply to.
	 * @return The result of the builder -- for chaining.
	 */
	@SneakyThrows
	public static FileInfo.Builder readAttributes(Uri fileUri, ChannelSftp sftp, FileInfo.Builder builder) {
		builder.setUri(fileUri);

		SftpATTRS stat;
		try {
			stat = sftp.lstat(fileUri.getPath());

			builder.lastModified = stat.getMTime() * 1000L;
			builder.size = stat.getSize();
			builder.isDir = stat.isDir();
			builder.isFile = !stat.isLink() && !stat.isDir();
			builder.exists = !stat.isLink();
			if (builder.isDir) {
				builder.mimetype = MimeType.DIRECTORY;
				builder.size = 0;
			}
		} catch (com.jcraft.jsch.SftpException e) {
			Logger.d(LOG_TAG, e);
			throw new FileAccessException(fileUri);
		}
		return builder;
	}

	/**
	 * @param fileUri
	 *            The actual file location
	 * @param stat
	 *            The SftpAttrs for the file
	 * @param builder
	 *            The builder to apply to.
	 * @return The result of the builder -- for chaining.
	 */
	public static FileInfo.Builder applyAttributes(Uri fileUri, SftpATTRS stat, FileInfo.Builder builder) {
		builder.setUri(fileUri);

		builder.lastModified = stat.getMTime() * 1000L;
		builder.size = stat.getSize();
		builder.isDir = stat.isDir();
		builder.isFile = !stat.isLink() && !stat.isDir();
		builder.exists = !stat.isLink();
		if (builder.isDir) {
			builder.mimetype = MimeType.DIRECTORY;
			builder.size = 0;
		}
		return builder;
	}

	/**
	 * Enumerates the URIs present beneath the given URI.
	 * 
	 * @param fileUri
	 *            The path to use.
	 * @param sftp
	 *            The session to use -- this will not close it.
	 * @return A list of child URIs.
	 */
	@SneakyThrows
	public static List<Uri> listChildUris(Uri fileUri, ChannelSftp sftp) {
		@SuppressWarnings("unchecked")
		Vector<LsEntry> lsresults;
		try {
			lsresults = sftp.ls(fileUri.getPath());

			List<Uri> results = new ArrayList<Uri>(lsresults.size());
			for (LsEntry res : lsresults) {
				if (res.getFilename().equals(".") || res.getFilename().equals("..")) {
					continue;
				}

				results.add(fileUri.buildUpon().appendPath(res.getFilename()).build());
			}
			return results;
		} catch (com.jcraft.jsch.SftpException e) {
			Logger.d(LOG_TAG, e);
			throw new FileAccessException(fileUri);
		}
	}

	/**
	 * Enumerates the File objects present beneath the source.
	 * 
	 * @param fileUri
	 *            The source to proceed.
	 * @param sftp
	 *            The session to use -- this will not close it.
	 * @param builder
	 *            FileInfoBuilder to use
	 * @return A list of FileInfo.
	 */
	@SneakyThrows
	public static List<FileInfo> listFileInfos(Uri fileUri, ChannelSftp sftp, FileInfo.Builder builder) {

		@SuppressWarnings("unchecked")
		Vector<LsEntry> lsresults;
		try {
			lsresults = sftp.ls(fileUri.getPath());

			List<FileInfo> results = new ArrayList<FileInfo>(lsresults.size());
			for (LsEntry res : lsresults) {
				if (res.getFilename().equals(".") || res.getFilename().equals("..")) {
					continue;
				}

				applyAttributes(fileUri.buildUpon().appendPath(res.getFilename()).build(),
						res.getAttrs(),
						builder);
				results.add(builder.build());
			}
			return results;
		} catch (com.jcraft.jsch.SftpException e) {
			Logger.d(LOG_TAG, e);
			throw new FileAccessException(fileUri);
		}
	}
}
