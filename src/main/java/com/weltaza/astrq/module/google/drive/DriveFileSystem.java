/*
 * Maps googledrive URIs onto Drive API calls. Each entry point first resolves the account name
 * carried in the URI to a Drive service, keeping one cached service per account, then issues the
 * request and turns library failures into the app's own exception types. Listing pages through the
 * children of a folder id, using the account's root folder id in place of a null or "/" id, and
 * wraps each result in a DriveFile whose URI is the parent URI plus the file id. The static
 * EXPORT_FORMATS table pairs native Drive document types with the format and extension they are
 * exported as.
 */
package com.weltaza.astrq.module.google.drive;

import android.net.Uri;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Throwables;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapMaker;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.module.google.DriveFields;
import com.weltaza.astrq.module.google.GoogleRecoverableException;
import com.weltaza.astrq.module.google.drive.DriveNotFoundException.ErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import lombok.SneakyThrows;

import unnamed.FlaggedNameException;
import unnamed.RemoteAccessException;
import unnamed.MimeType;
import unnamed.Logger;
import unnamed.LocationBuilder;
import unnamed.ShortcutManager;

public class DriveFileSystem extends BaseFileSystem {

    public DriveFileSystem() {

    }

    /**
     * Keys looked up by name on the About response rather than through typed getters.
     */
    private static String ROOT_FOLDER_ID_KEY = "rootFolderId";
    private static String QUOTA_TOTAL_KEY = "quotaBytesTotal";
    private static String QUOTA_USED_KEY = "quotaBytesUsed";

    protected String apiKey = "YOUR_API_KEY";

    /**
     * One Drive service per account name. Values are weakly held, so an entry can vanish once no
     * caller holds the service, and getDrive then builds a fresh one. A concurrency level of 1
     * suits a single writer, which getDrive being synchronized provides.
     */
    private ConcurrentMap<String, Drive> driveCache = new MapMaker()
            .weakValues().concurrencyLevel(1).makeMap();

    /**
     * Scheme-only root URI, used as the key when addShortcut replaces the cloud shortcut.
     */
    public static final Uri ROOT_URI = Uri.parse("googledrive:///");

    public static final MimeType FOLDER_MIME_TYPE = MimeType
            .parse("application/vnd.google-apps.folder");

    public static final MimeType ALBUM_MIME_TYPE = MimeType
            .parse("application/vnd.facebook.album");

    /**
     * Keyed by native Drive type: documents, spreadsheets and presentations export as PDF,
     * drawings as JPEG. This is a plain HashMap that is filled once in the static block below.
     */
    public static final Map<String, ExportFormat> EXPORT_FORMATS = new HashMap<String, ExportFormat>();

    static {
        EXPORT_FORMATS.put("application/vnd.google-apps.document",
                new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.spreadsheet",
                new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.presentation",
                new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.drawing",
                new ExportFormat("image/jpeg", "jpg"));
        // Copies each key into its value so an ExportFormat on its own knows its source type; for
        // example, the drawing entry ends up with driveMimeType equal to its own key.
        for (Map.Entry<String, ExportFormat> format : EXPORT_FORMATS.entrySet()) {
            format.getValue().driveMimeType = format.getKey();
        }
    }

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("googledrive");
    }

    @Override
    protected File2 createFile(Uri uri) {
        return new DriveFile(uri, this);
    }

    public boolean isRemote() {
        return true;
    }

    public static enum DriveRoot {
        MY_DRIVE,
        STARRED,
        RECENTS,
        TRASH,
        SHARED_BY_ME,
        SHARED_WITH_ME;
    }

    /**
     * Export target for one native type. mimeType and extension describe the exported file, and
     * driveMimeType names the source type; the static block sets driveMimeType, not the
     * constructor.
     */
    public static final class ExportFormat {
        public String mimeType;
        public String extension;
        public String driveMimeType;

        public ExportFormat(String mimeType, String extension) {
            this.mimeType = mimeType;
            this.extension = extension;
        }
    }

    /**
     * Returns an absent Optional for a null URI or when readAccountName yields null or an empty
     * string, so callers test isPresent rather than checking for null.
     */
    public Optional<String> getAccountName(Uri uri) {
        if (uri != null) {
            String accountName = readAccountName(uri);
            if (!Strings.isNullOrEmpty(accountName)) {
                return Optional.of(accountName);
            }
        }
        return Optional.absent();
    }

    /**
     * Synchronized so that two threads missing the cache for the same account don't both build a
     * service. A URI with no account fails at once with a message-less DriveException.
     */
    public synchronized Drive getDrive(Uri uri)
            throws DriveException, FlaggedNameException {

        Optional<String> accountName = getAccountName(uri);

        if (!accountName.isPresent()) {
            throw new DriveException();
        }
        Logger.warn(this, "GDRIVE getDrive accountName ", accountName.get());

        // Check to see if we already have a drive for this account
        Drive drv = driveCache.get(accountName.get());

        if (drv != null) {
            Logger.trace(this, "Drive service cache hit");
            return drv;
        }
        Logger.trace(this, "Drive service cache miss");

        // On a cache miss, the service is built and stored under the account name; after a
        // weak-value eviction, a later caller simply ends up here again.
        drv = DriveUtil.buildDriveService(accountName.get());
        driveCache.put(accountName.get(), drv);

        return drv;
    }

    /**
     * Reads the account's root folder id from the About endpoint. A 404 becomes
     * DriveNotFoundException and other JSON errors become DriveException. A recoverable auth
     * failure becomes GoogleRecoverableException carrying the intent the UI must launch, and any
     * other IOException becomes RemoteAccessException. The catch order matters, because the JSON
     * and auth exceptions are both IOException subclasses and would otherwise fall into the last
     * clause.
     */
    String getRootId(Uri uri) throws DriveException, DriveNotFoundException,
            GoogleRecoverableException, FlaggedNameException,
            RemoteAccessException {

        Drive service = getDrive(uri);

        String rootId = null;
        try {
            // Builds a separate request object only to log it; the request that is executed is
            // created on the next line.
            Logger.warn(this, "GDRIVE ABOUT REQ ", service.about().get().toString());

            About about = service.about().get().execute();
            // The value is read by property name and cast, so it is null if the response lacks
            // that key, and the null is returned unchanged.
            rootId = (String) about.get(ROOT_FOLDER_ID_KEY);
        } catch (GoogleJsonResponseException ex) {
            if (ex.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            throw new DriveException();
        } catch (UserRecoverableAuthIOException ex) {
            Logger.warn(this, "UserRecoverableAuthIOException intent:",
                    ex.getIntent());
            throw new GoogleRecoverableException(ex.getIntent());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RemoteAccessException(uri);
        }

        return rootId;
    }

    @SneakyThrows
    public List<File2> listFiles(DriveFile parent) {
        Drive service = getDrive(parent.getUri());
        String pid = parent.getFileId();
        if (pid == null || pid.equals("/")) {
            pid = getRootId(parent.getUri());
        }

        try {
            List<File2> result = new ArrayList<File2>();
            Drive.Files.List req = service.files().list();

            req.setFields(DriveFields.FILE_FIELDS);
            req.setMaxResults(DriveFields.MAX_RESULTS);
            req.setQ(DriveSearchParams.buildParentsQuery(pid));

            do {

                try {
                    FileList files = req.execute();

                    for (File file : files.getItems()) {
                        // buildUpon keeps the parent's scheme, authority and query and appends the
                        // id to the path; for example, a parent path /folder1 and id abc give
                        // /folder1/abc.
                        Uri uri = parent.getUri().buildUpon()
                                .appendPath(file.getId()).build();
                        DriveFile driveFile = new DriveFile(uri, this, file);
                        result.add(driveFile);
                    }

                    // The do-while sends at least one request even for an empty folder; a null or
                    // empty next-page token from the last page ends the loop.
                    req.setPageToken(files.getNextPageToken());
                } catch (UserRecoverableAuthIOException ex) {
                    Logger.warn(this, "UserRecoverableAuthIOException intent:", ex.getIntent());
                    throw new GoogleRecoverableException(ex.getIntent());
                } catch (IOException ex) {
                    Logger.warn(this, ex);
                    // Rethrown so that the outer handlers classify it by type.
                    throw ex;
                }
            } while (req.getPageToken() != null
                    && req.getPageToken().length() > 0);

            return result;

        } catch (GoogleJsonResponseException ex) {
            // A JSON error from any page lands here, and a 404 means the folder id is unknown.
            if (ex.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            throw new DriveException(ex);
        } catch (Exception ex) {
            Logger.warn(this, ex);
            // propagateIfPossible rethrows GoogleRecoverableException and any unchecked exception
            // unchanged, which keeps the auth intent intact; remaining checked exceptions, such as
            // a plain IOException, become a bare DriveException.
            Throwables.propagateIfPossible(ex,
                    GoogleRecoverableException.class);
            throw new DriveException();
        }
    }

    /**
     * Fetches metadata for id, limited to the requested fields. Status codes map to
     * DriveNotFoundException types: 404 to FileDoesntExist and 403 to ConnectionError. A
     * NullPointerException or IllegalArgumentException thrown by the request becomes Generic or
     * AccountDoesntExist respectively, and the latter carries the URI.
     */
    public File getFile(Uri uri, String id, String fields)
            throws DriveException, DriveNotFoundException,
            GoogleRecoverableException, FlaggedNameException,
            RemoteAccessException {

        Drive service = getDrive(uri);
        File file = null;
        // For the root there is no API call; a stub File is returned whose title and id are both
        // "/".
        if (id.equals("/")) {// Special root
            file = new File();
            file.setTitle(id);
            file.setId(id);
        } else {
            try {
                Drive.Files.Get get = service.files().get(id);
                get.setFields(fields);
                file = get.execute();
            } catch (GoogleJsonResponseException ex) {
                if (ex.getStatusCode() == 404) {
                    throw new DriveNotFoundException(
                            ErrorType.FileDoesntExist);

                } else if (ex.getStatusCode() == 403) {
                    throw new DriveNotFoundException(
                            ErrorType.ConnectionError);
                } else {
                    Logger.error(this, ex);
                    throw new DriveException(ex);
                }
            } catch (UserRecoverableAuthIOException ex) {
                Logger.warn(this, "UserRecoverableAuthIOException intent:", ex.getIntent());
                throw new GoogleRecoverableException(ex.getIntent());
            } catch (IOException ex) {
                Logger.error(this, ex);
                throw new RemoteAccessException(uri);
            } catch (NullPointerException ex) {
                throw new DriveNotFoundException(
                        ErrorType.Generic);
            } catch(IllegalArgumentException ex) {
                throw new DriveNotFoundException(ErrorType.AccountDoesntExist, uri);
            }
        }
        return file;
    }

    /**
     * Fetches an arbitrary URL through the account service's request factory, so the request goes
     * through the same configured factory as the API calls. The caller owns the returned content
     * stream and must close it, and errors map as in getRootId.
     */
    public InputStream openInputStream(Uri uri, String url)
            throws DriveException, DriveNotFoundException,
            GoogleRecoverableException, FlaggedNameException,
            RemoteAccessException {
        Drive service = getDrive(uri);

        Logger.warn(this, "getFileInputStream ", url);

        try {
            return service.getRequestFactory()
                    .buildGetRequest(new GenericUrl(url)).execute()
                    .getContent();
        } catch (GoogleJsonResponseException ex) {
            if (ex.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            throw new DriveException(ex);
        } catch (UserRecoverableAuthIOException ex) {
            Logger.warn(this, "UserRecoverableAuthIOException intent:", ex.getIntent());
            throw new GoogleRecoverableException(ex.getIntent());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RemoteAccessException(uri);
        }
    }

    /**
     * Replaces the cloud shortcut keyed by ROOT_URI with a location stamped with the current time
     * that points at uri; the method returns true in every case.
     */
    public boolean addShortcut(Uri uri) {
        LocationBuilder shortcut = DriveUtil.createDriveLocation(System.currentTimeMillis());
        ShortcutManager.replaceCloudShortcutForUri(shortcut, DriveFileSystem.ROOT_URI.toString(), uri);
        return true;
    }
}
