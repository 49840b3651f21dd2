package com.weltaza.astrq.module.google.drive;

import android.Manifest;
import android.accounts.Account;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.Drive.Files;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.IconSet.LocationType;
import com.weltaza.astrq.module.google.DriveFields;
import com.weltaza.astrq.module.google.GoogleAccountInfo;
import com.weltaza.astrq.module.google.GoogleAccounts;
import com.weltaza.astrq.module.google.GoogleRecoverableException;
import com.weltaza.astrq.module.google.OAuthCredentials;
import com.weltaza.astrq.module.google.PlusServiceFactory;
import com.weltaza.astrq.module.google.RetryingRequestInitializer;
import com.weltaza.astrq.util.AppResources;
import com.weltaza.astrq.util.HttpClientHolder;
import com.weltaza.astrq.util.Utils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.FailedOperationException;
import unnamed.FlaggedNameException;
import unnamed.Logger;
import unnamed.LocationBuilder;
import unnamed.MimeType;
import unnamed.ShortcutBase.ShortcutType;

public class DriveUtil {
	protected static String userAgent;

	static {
		// If the app version can't be read, a fixed user agent is used so class initialization
		// doesn't fail.
		try {
			userAgent = "ASTROFileManager/"
					+ Utils2.getAppVersion(ASTRO.getInstance().getApplicationContext()) + " (gzip)";
		} catch (Exception e) {
			Logger.debug(DriveUtil.class, e);
			userAgent = "ASTROFileManager/4.0 (gzip)";
		}
	}

	public static LocationBuilder createDriveLocation(long id) {
		LocationBuilder builder = new LocationBuilder(ShortcutType.DEFAULT,
				ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD);

		builder.setActivityClass(NewDriveLocationActivity.class);

		builder.setLabel(AppResources.getString(R.string.google_drive));
		builder.setIcon(LocationType.DRIVE);
		builder.setVisible(Boolean.valueOf(true));
		builder.setTimeStamp(id);
		builder.setMimeType(MimeType.DIRECTORY.toString());
		builder.setUri(Uri.parse("googledrive:///"));
		
		builder.getExtras().putBoolean(
				"show_file_panel", true);

		builder.getExtras().putBoolean(
				"signup", true);

		return builder;
	}

	public static GoogleAccountCredential getAccountCredential() throws FlaggedNameException {

		if (!PermissionUtil.hasAccountsPermission(ASTRO.getInstance().getApplicationContext())) {
			if (ASTRO.getInstance().getCurrentActivity().isPresent()) {
				// The current activity is cast to FragmentActivity; any other activity type makes
				// the cast throw.
				PermissionUtil.requestAccountsPermission(
						(FragmentActivity) ASTRO.getInstance().getCurrentActivity().get(), true, null);
			}
			// Thrown even when the permission was just requested, so the caller has to try again
			// after the user grants it.
			throw new FlaggedNameException(Manifest.permission.GET_ACCOUNTS, true);
		}
		// Each call returns a new credential with no account selected, using the shared back-off
		// policy.
		return GoogleAccountCredential
				.usingOAuth2(ASTRO.getInstance().getApplicationContext(),
						DriveFields.SCOPES)
				.setBackOff(RetryingRequestInitializer.DEFAULT_POLICY.createBackOff());
	}

	/**
	 * Refreshes the access token associated with this client
	 *
	 * @throws GoogleRecoverableException if Google requires feedback from the user to do this
	 * @throws IOException if, for some other reason, Google won't refresh the token
	 */
    public static void refreshCredential(Drive service)
            throws DriveException, GoogleRecoverableException, IOException
    {
        refreshCredential(service.getRequestFactory().getInitializer());
    }

	/**
	 * Refreshes the credentials associated with this credential and API client
	 *
	 * @param initializer    The initializer that builds this API client to refresh
	 *
	 * @throws DriveException               if refreshing fails due to an auth failure or some other problem
	 * @throws GoogleRecoverableException if the refresh requires attention from the user
	 * @throws IOException                if we otherwise fail to do the refresh
	 */
	public static void refreshCredential(HttpRequestInitializer initializer)
			throws DriveException, GoogleRecoverableException, IOException {

		// Unwrap the retry wrapper first; otherwise the instanceof checks below never match and
		// the call only logs a warning.
		if (initializer instanceof RetryingRequestInitializer) {
			initializer = ((RetryingRequestInitializer) initializer).initializer;
		}

		Logger.trace(DriveUtil.class, "refreshToken");

		// A GoogleAccountCredential gets its token invalidated so Play Services
		// fetches a new one; a plain OAuth2 GoogleCredential is refreshed directly.
		if (initializer instanceof GoogleAccountCredential) {
			try {
				String accessToken = ((GoogleAccountCredential) initializer).getToken();
				Logger.info(DriveUtil.class,
						"Invalidating token from GoogleAccountCredential");
				// Only the cached token is dropped here, so the next request through this
				// credential has to obtain a new one from Play Services.
				GoogleAuthUtil.clearToken(ASTRO.getInstance(), accessToken);
			} catch (UserRecoverableAuthException e) {
				// The user has to act before the token can be obtained.
				throw new GoogleRecoverableException(e.getIntent());
			} catch (GoogleAuthException e) {
				throw new DriveException(e);
			}
		} else if (initializer instanceof GoogleCredential) {
			Logger.info(DriveUtil.class, "Refreshing token on GoogleCredential");
			((GoogleCredential) initializer).refreshToken();
		} else {
			// Any other initializer type is only logged, and the method returns normally without
			// refreshing anything.
			Logger.warn(DriveUtil.class, "Invalid credential ", initializer);
		}
	}

	/**
	 * A null or empty email is rejected before any credential lookup. The credential is wrapped in
	 * RetryingRequestInitializer, which refreshCredential unwraps.
	 */
	public static Drive buildDriveService(String email) throws DriveException, FlaggedNameException {
		if (Strings.isNullOrEmpty(email)) {
			throw new DriveException();
		}

		Drive.Builder builder = new Drive.Builder(HttpClientHolder.httpTransport,
				GoogleAccounts.JSON_FACTORY,
				new RetryingRequestInitializer(RetryingRequestInitializer.DEFAULT_POLICY,
						getCredentials(email)));
		builder.setApplicationName(userAgent);
		builder.setRootUrl(DriveFields.ROOT_URL);
		return builder.build();
	}

	/**
	 * Factory method to handle the logic of which auth system to use to get a token 
	 * @param userId The email address to validate this credential against
	 * @return A credential that can be used to access the Google Drive API
	 * @throws DriveException if we can't log in for some reason
	 * @throws FlaggedNameException if the GET_ACCOUNTS permission is denied
	 */

	static HttpRequestInitializer getCredentials(String userId) throws DriveException, FlaggedNameException {
		Logger.debug(DriveUtil.class, "getCredentials userId: ", userId);

		int playServicesStatus = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(ASTRO.getInstance());

		// Without usable Play Services, fall back to the saved OAuth2 credential.
		switch (playServicesStatus) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_INVALID:
				Logger.info(DriveUtil.class,
						"Play services isn't available. Trying to get OAuth credential");
				Optional<GoogleCredential> maybeCredential =
						OAuthCredentials.getCredential(userId);
				if (!maybeCredential.isPresent()) {
					throw new DriveException("No OAuth credentials saved for user " + userId);
				}
				return maybeCredential.get();

			case ConnectionResult.SUCCESS:
				Logger.info(DriveUtil.class,
						"Play services is available, using GoogleAccountCredential");
				// Each getAccountCredential call builds a new credential and checks the permission
				// again; the account list comes from the first one.
				Account[] accounts = getAccountCredential().getAllAccounts();
				// Stays null when no device account name equals userId, and that null is what gets
				// passed to setSelectedAccount.
				Account userAccount = null;
				for (Account candidate : accounts) {
					if (userId.equals(candidate.name)) {
						userAccount = candidate;
						break;
					}
				}
				return getAccountCredential().setSelectedAccount(userAccount);

			// Every other status, such as an update being required, fails with the platform's
			// error text.
			default:
				throw new DriveException(GoogleApiAvailability.getInstance()
						.getErrorString(playServicesStatus));
		}
	}

	/**
	 * Returns null when no account matches email or when any lookup or request throws; every
	 * exception is logged and swallowed. The loop doesn't stop at a match, so the last matching
	 * account wins.
	 */
	public static Person getPerson(String email) {

		Person person = null;
		try {

			for (Account account : GoogleAccounts.getAccounts()) {

				if (account.name.equals(email)) {
					Plus service = PlusServiceFactory.create();
					GoogleAccountInfo plusAccount = GoogleAccounts.getAccountInfo(account);

					person =
							service.people().get(plusAccount.id).execute();
				}
			}
		} catch (Exception e) {

			Logger.log("DriveUtil", e);
		}

		return person;
	}

	/**
	 * Moves the given file to the trash, or deletes it if it is already trashed.
	 * 
	 * @return false if the request failed
	 * @throws DriveException if the Drive service can't be obtained
	 */
	static boolean deleteFile(Uri uri, DriveFileSystem fileSystem, File fileToDelete)
			throws DriveException, FlaggedNameException {

		Drive drive = fileSystem.getDrive(uri);

		Files.Delete deleteFile = null;
		Files.Trash trashFile = null;
		try {

			// Two-step delete: a file not yet in trash is only moved there, and only a file
			// already trashed is removed for good. getTrashed is unboxed, so labels and the flag
			// must be present.
			if (!fileToDelete.getLabels().getTrashed()) {

				trashFile = drive.files().trash(fileToDelete.getId());
				trashFile.execute();

			} else {

				deleteFile = drive.files().delete(fileToDelete.getId());
				deleteFile.execute();
			}

		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Create a new file in Drive from the parent file
	 * 
	 * @throws GoogleRecoverableException if we need user interaction to complete this 
	 * @throws FailedOperationException if a network error means we can't complete this
	 */
	public static FileInfo createFile(Uri uri, DriveFileSystem fileSystem, FileInfo info,
			DriveFile parent)
			throws DriveException, GoogleRecoverableException, FailedOperationException,
			FlaggedNameException {

		File file = null;
		Files.Insert insertFile = null;
		FileInfo returnFile = null;
		Drive drive = fileSystem.getDrive(uri);

		Logger.log(DriveUtil.class, "DriveUtil createFile uri:", info.uri.toString());
		try {
			file = new File();
			file.setTitle(info.name);

			if (info.isDir) {

				file.setMimeType(DriveFileSystem.FOLDER_MIME_TYPE.toString());
			} else {

				Logger.verbose(fileSystem, "MIME TYPE DRIVE FILE ", info.mimetype, " ",
						DriveFileSystem.EXPORT_FORMATS
								.containsKey(info.mimetype.toString()));

				// Mime types listed in EXPORT_FORMATS are replaced by their driveMimeType; all
				// others are sent unchanged.
				if (DriveFileSystem.EXPORT_FORMATS.containsKey(info.mimetype.toString())) {

					file.setMimeType(DriveFileSystem.EXPORT_FORMATS.get(info.mimetype.toString()).driveMimeType);
				} else {

					file.setMimeType(info.mimetype.toString());
				}
			}

			// Set the parent.
			List<ParentReference> parents = new ArrayList<ParentReference>();
			// The new file always gets exactly one parent, the given folder; the account root ("/")
			// by the id that listing uses.
			parents.add(new ParentReference().setId(parent.getFileId().equals("/") ? fileSystem.getRootId(uri) : parent.getFileId()));
			file.setParents(parents);

			insertFile = drive.files().insert(file);
			File returnF = insertFile.execute();

			if (returnF.getId() != null) {

				FileInfo.Builder builder = FileInfo.builder();

				builder.setUri(parent.uri.buildUpon().appendPath(returnF.getId()).build());
				builder.name = returnF.getTitle();

				returnFile = builder.build();
			}

		} catch (IOException e) {

			Logger.error(DriveUtil.class, e, "IOException while trying to get file info for uri ",
					uri);
			throw new FailedOperationException(uri, e);
		} catch (GoogleRecoverableException e) {
			throw new GoogleRecoverableException(e.getIntent());
		}

		// When Drive returns no id, an empty FileInfo is returned instead of null.
		return returnFile != null ? returnFile : (FileInfo.builder()).build();
	}

	public static FileInfo.Builder fillFileInfo(Uri uri, File file, FileInfo.Builder info) {
		info.name = file.getTitle();
		// The path uses only the title, one level under root, whatever the file's real depth.
		info.path = "/" + file.getTitle();
		info.uri = uri.toString();
		info.mimetype = MimeType.parse(file.getMimeType());

		// A missing size is reported as 0.
		info.size = (file.getFileSize() != null) ? file.getFileSize().longValue() : 0;

		// A missing mime type counts as a folder.
		if (file.getMimeType() == null
				|| info.mimetype.equals(DriveFileSystem.FOLDER_MIME_TYPE)) {
			info.isFile = false;
			info.isDir = true;

		} else {

			info.isFile = true;
			info.isDir = false;

		}

		info.exists = true;
		// Without a modified date, lastModified keeps whatever the builder already had.
		if (file.getModifiedDate() != null) {
			info.lastModified = file.getModifiedDate().getValue();
		}

		//Add this file to ShareByMe root.
		if (file.getShared() != null) {

			// Extras keyed by DriveRoot names mark the virtual roots a file belongs to; this one
			// stores the shared flag as text, so it can be "false".
			info.extras.put(DriveFileSystem.DriveRoot.SHARED_BY_ME.name(), file.getShared()
					.toString());
		}

		//Add this file to ShareWithMe root.
		if (file.getSharedWithMeDate() != null) {

			info.extras.put(DriveFileSystem.DriveRoot.SHARED_WITH_ME.name(), "true");
		}

		DateTime modifiedDate = file.getModifiedByMeDate();

		//Add this file to Recents root.
		if (modifiedDate != null) {

			// Recents means modified by me within seven days of device time; buildSearchQuery uses
			// the same seven-day window for RECENTS.
			Calendar sevenDaysAgo = Calendar.getInstance();
			sevenDaysAgo.add(Calendar.DAY_OF_MONTH, -7);

			if (sevenDaysAgo.getTimeInMillis() < modifiedDate.getValue()) {
				info.extras.put(DriveFileSystem.DriveRoot.RECENTS.name(), "true");
			}
		}

		File.Labels labels = file.getLabels();

		// By default nothing is hidden
		info.hidden = false;

		if (labels != null) {
			if (labels.getStarred() != null) {
				//Add this file to Star root. 
				info.extras.put(DriveFileSystem.DriveRoot.STARRED.name(), labels.getStarred()
						.toString());
			}

			if (labels.getTrashed() != null) {
				//Add this file to Trashed root. 
				info.extras.put(DriveFileSystem.DriveRoot.TRASH.name(), labels.getTrashed()
						.toString());
			}
		}

		Logger.log(DriveUtil.class, "Drive File Info Extras: ", info.extras);

		String md5Checksum = file.getMd5Checksum();
		if (md5Checksum != null) {
			info.put("md5sum", md5Checksum);
		}

		return info;
	}

	/**
	 * Fill in some reasonable default metadata info for a folder.
	 */
	public static FileInfo.Builder fillDirectoryInfo(Uri uri, FileInfo.Builder info) {

		info.name = uri.getLastPathSegment();
		info.path = uri.getPath();
		info.uri = uri.toString();
		info.mimetype = DriveFileSystem.FOLDER_MIME_TYPE;
		info.isFile = false;
		info.isDir = true;
		info.exists = true;

		return info;
	}

}
