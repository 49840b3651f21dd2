/*
 * Keeps app shortcuts in the SQLite table shortcut_manager, one row per shortcut: its serialized
 * text (from toString), a row id and a timestamp. Reads go through query or queryShortcuts, turn
 * each row back into an object with ShortcutParser.parse, copy the row id and timestamp onto it,
 * and keep it if it has the wanted flags, newest first. Inserts, updates and deletes that report a
 * change call notifyShortcutsChanged, which clears ShortcutCache and notifies observers of
 * SHORTCUTS_URI; a delete that removes rows also broadcasts DELETED_ACTION. Other shortcuts are
 * built in memory and never stored here: mounted storage volumes, the local network scan entry,
 * home entries and the recents search. Upgrade-style routines reload stored rows, adjust icons,
 * flags or patterns, and write them back by row id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.ISort;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.gui.IconSet.LocationType;
import com.weltaza.astrq.gui.ShortcutDefaults;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.module.box.BoxHelper;
import com.weltaza.astrq.module.dropbox.DropboxHelper;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astrq.module.google.drive.DriveUtil;
import com.weltaza.astrq.module.one_drive.OneDriveHelper;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.search.SearchUris;
import com.weltaza.astrq.util.AppResources;
import com.weltaza.astrq.util.UriUtils;
import com.weltaza.astrq.util.Utils2;

import unnamed.AstroDatabase.SortOrder;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutManager.ShortcutSchema.ShortcutColumn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShortcutManager {
	/**
	 * Action of the broadcast sent by broadcastShortcutDeleted, both on the fresh intent built for
	 * ordinary shortcuts and on the reused intent of account shortcuts.
	 */
	public static String DELETED_ACTION = "com.weltaza.astrq.shortcut.DELETED";

	/**
	 * Extra key under which broadcastShortcutDeleted stores the deleted shortcut's data URI, as a
	 * string rather than a Uri.
	 */
	public static String URI_EXTRA = "URI";

	/**
	 * Content URI that notifyShortcutsChanged signals, with scheme "shortcuts" and the package
	 * name as authority. It is built when the class is first loaded, so ASTRO.getInstance() must
	 * already return the application at that point.
	 */
	public static Uri SHORTCUTS_URI =
	        new Uri.Builder().scheme("shortcuts").authority(
	                ASTRO.getInstance().getPackageName()).build();

	/**
	 * Notify the other parts of the app that shortcuts have changed
	 */
	public static void notifyShortcutsChanged() {
		// The cache is cleared before observers are notified, so an observer that reloads
		// shortcuts straight away reads fresh rows instead of the old cached set.
		ShortcutCache.clearCache();
		UriUtils.notifyChange(SHORTCUTS_URI);
	}

	/**
	 * Built in memory, never stored in the table: a recursive date-sorted search over the storage
	 * root and the standard public media folders, configured once by the static block below.
	 */
	public static final SearchShortcut RECENTS_SHORTCUT = new SearchShortcut(
	        ShortcutType.DEFAULT);

	static {
		RECENTS_SHORTCUT.setLabel(ASTRO.getInstance().getString(R.string.recents));

		ArrayList<Uri> paths = new ArrayList<Uri>();
		// The storage root goes through SearchUris.build, while the standard folders below are
		// passed as plain file URIs.
		Uri MyFiles = SearchUris.build(
		        Uri.fromFile(Environment.getExternalStorageDirectory()), false);
		Uri downloads = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
		Uri photos = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Uri music = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
		Uri videos = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
		Uri pictures = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Uri podcasts = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
		Uri ringtones = Uri.fromFile(Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));

		// Only the URIs added here become search roots. The order of adds is the order the search
		// roots are stored in.
		paths.add(MyFiles);
		paths.add(photos);
		paths.add(music);
		paths.add(pictures);
		paths.add(videos);
		paths.add(podcasts);
		paths.add(ringtones);
		RECENTS_SHORTCUT.setSearchUris(paths);
		RECENTS_SHORTCUT.setIcon(LocationType.MY_FILES);
		// Marked not editable, so it cannot be changed like the stored search shortcuts, which
		// queryShortcutList always marks editable.
		RECENTS_SHORTCUT.setEditable(false);

		RECENTS_SHORTCUT.setRecursive(true);

		ArrayList<MimeType> mimeTypes = new ArrayList<MimeType>();
		mimeTypes.addAll(ShortcutDefaults.RECENT_TYPES);
		RECENTS_SHORTCUT.setMimeTypes(mimeTypes);

		// Glob-style path patterns: paths containing "cache" or "index", and hidden entries
		// starting with a dot, are left out of the recents search.
		ArrayList<String> ignorePathPreg = new ArrayList<String>();
		ignorePathPreg.add("*cache*");
		ignorePathPreg.add("*index*");
		ignorePathPreg.add(".*");
		RECENTS_SHORTCUT.setIgnorePatterns(ignorePathPreg);

		// A separate pattern list for content matching, holding the dot-entry and cache patterns
		// only.
		ArrayList<String> ignoreFTSPreg = new ArrayList<String>();
		ignoreFTSPreg.add(".*");
		ignoreFTSPreg.add("*cache*");
		RECENTS_SHORTCUT.setIgnoreContentPatterns(ignoreFTSPreg);

		List<String> ignoreAcctPreg = new ArrayList<String>();
		ignoreAcctPreg.add("*Documents*");
		// Caps the recents search at 100 results. With the descending date sort set below, these
		// are the 100 newest matches.
		RECENTS_SHORTCUT.setMaxResults(100);
		RECENTS_SHORTCUT.setCategory(ShortcutDefaults.RECENTS);
		// Results are shown in date groups, newest first, because the sort is by date in
		// descending order.
		RECENTS_SHORTCUT.getViewSettings().setViewType(AstroPreferences.ViewType.DATE_GROUPS);
		RECENTS_SHORTCUT.getViewSettings().setSortDirection(ISort.SortDirection.DESCENDING);
		RECENTS_SHORTCUT.getViewSettings().setSortType(ISort.SortType.DATE);
	}

	/**
	 * Only static members are used; the constructor throws so no instance can ever be created,
	 * reflection included.
	 */
	private ShortcutManager() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Transmit an Intent to indicate that the provided shortcut was deleted.
	 */
	private static void broadcastShortcutDeleted(ShortcutBase shortcut) {
		// The log call reads shortcut.getClass() before the null check below runs.
		Logger.verbose(ShortcutManager.class, "broadcastShortcutDeleted - shortcut: ",
		        shortcut.getClass(), '\\', shortcut);

		if (shortcut == null) {
			Logger.warn(ShortcutManager.class,
			        "null shortcut passed to broadcastShortcutDeleted");
			return;
		}

		// For account shortcuts this same intent object is changed and broadcast. For other
		// shortcuts it is only read for its data URI.
		final Intent intent = shortcut.getIntent();

		// Three cases: a shortcut that is neither account nor recent gets a fresh DELETED_ACTION
		// intent carrying its URI, and only if its intent has data. A recent that is not an
		// account sends nothing. An account shortcut has its own intent rebroadcast.
		if (!shortcut.hasFlag(ShortcutType.ACCOUNT)) {
			if (!shortcut.hasFlag(ShortcutType.RECENT)) {
				final Intent deletedIntent = new Intent(DELETED_ACTION);
				if (intent.getData() != null) {
					final String uriString = intent.getData().toString();
					deletedIntent.putExtra(URI_EXTRA, uriString);
					Broadcaster.broadcast(ASTRO.getInstance(), deletedIntent);
				}
			}
		} else {
			// Clearing the component turns the shortcut's launch intent into an action-only
			// intent, so the broadcast can reach any receiver registered for DELETED_ACTION and
			// not only the shortcut's target activity.
			intent.setAction(DELETED_ACTION);
			intent.setComponent(null);

			Logger.trace(ShortcutManager.class,
			        "Sending shortcut delete broadcast intent: ", intent);

			Broadcaster.broadcast(ASTRO.getInstance(), intent);
		}
	}

	/**
	 * Layout of the shortcut_manager table. The enum constant names double as the SQL column
	 * names.
	 */
	public static final class ShortcutSchema {
		public enum ShortcutColumn {
			_id,
			SHORTCUT,
			TIMESTAMP
		}

		/**
		 * SHORTCUT holds the text produced by ShortcutBase.toString, which ShortcutParser.parse
		 * must be able to read back. TIMESTAMP sets the order of reads. _id is the key used by
		 * update and delete.
		 */
		public static final String CREATE_TABLE_SQL = "create table shortcut_manager ("
		        + ShortcutColumn._id + "  INTEGER PRIMARY KEY,"
		        + ShortcutColumn.SHORTCUT + " TEXT," + ShortcutColumn.TIMESTAMP
		        + " LONG);";

		/**
		 * Projection used for every query; the order matches the enum. queryShortcuts also uses it
		 * for the empty fallback cursor, so callers find the same columns either way.
		 */
		public static final String[] COLUMNS = {
		        ShortcutColumn._id.name(), ShortcutColumn.SHORTCUT.name(),
		        ShortcutColumn.TIMESTAMP.name()
		};
	}

	/**
	 * Runs on the readable database of the AstroDatabase singleton. selection, selectionArgs and
	 * sortOrder go straight into SQLiteDatabase.query.
	 */
	static Cursor query(final String selection, final String[] selectionArgs,
	        final String sortOrder) {
		AstroDatabase driverDB = AstroDatabase.getInstance();
		SQLiteDatabase db = driverDB.getReadableDatabase();
		return queryShortcuts(db, selection, selectionArgs, sortOrder);
	}

	/**
	 * Always returns a cursor: if the query throws SQLiteException, for example a bad sort clause
	 * or a missing table, an empty MatrixCursor with the same three columns is returned, so loops
	 * simply see no rows. The caller must close it.
	 */
	static Cursor queryShortcuts(final SQLiteDatabase db,
	        final String selection, final String[] selectionArgs,
	        final String sortOrder) {
		Cursor cursor = null;
		try {
			cursor = db.query("shortcut_manager",
			        ShortcutSchema.COLUMNS, selection, selectionArgs, null,
			        null, sortOrder);
		} catch (SQLiteException e) {
			// The exception is dropped without logging, so a failed query looks the same as an
			// empty table.
			cursor = new MatrixCursor(ShortcutSchema.COLUMNS);
		}
		return cursor;
	}

	/**
	 * Serializes the shortcut into a new row and notifies listeners whatever the result. The
	 * returned row id is -1 when SQLiteDatabase.insert fails. The database passed in is written
	 * to.
	 */
	public static long insertShortcut(final ShortcutBase shortcut,
	        final SQLiteDatabase readDB, boolean skipExist) {

		final ContentValues values = new ContentValues();
		// Stores the full serialized form, so every field the shortcut keeps must survive toString
		// and ShortcutParser.parse.
		values.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
		values.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());

		// When skipExist is set and the shortcut is a LocationBuilder, its URI is also added to
		// the searchTargets preference and saved. This happens before the insert, so it happens
		// even if the insert fails.
		if (skipExist && shortcut instanceof LocationBuilder) {
			AstroPreferences p = AstroPreferences.getInstance();
			LocationBuilder lb = (LocationBuilder) shortcut;
			p.searchTargets.add(lb.getUri());
			p.savePreferences();
		}

		// SHORTCUT is passed as nullColumnHack, which SQLite uses only when values would otherwise
		// be empty.
		long insert_id = readDB.insert(
		        "shortcut_manager",
		        ShortcutColumn.SHORTCUT.name(), values);

		// The id is copied back only on success. The shortcut then keeps this row id, which later
		// updates and deletes match on.
		if (insert_id != -1) {
			shortcut.setId(insert_id);
		}

		notifyShortcutsChanged();
		return insert_id;
	}

	/**
	 * Same row and search-target handling as insertShortcut, and it also calls
	 * notifyShortcutsChanged. It differs in that the new row id is only returned and not copied
	 * onto the shortcut.
	 */
	public static long insertShortcutWithoutNotify(
	        final ShortcutBase shortcut, final SQLiteDatabase readDB,
	        boolean skipExist) {

		final ContentValues values = new ContentValues();
		values.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
		values.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());

		if (skipExist && shortcut instanceof LocationBuilder) {
			AstroPreferences p = AstroPreferences.getInstance();
			LocationBuilder lb = (LocationBuilder) shortcut;
			p.searchTargets.add(lb.getUri());
			p.savePreferences();
		}

		long insert_id = readDB.insert(
		        "shortcut_manager",
		        ShortcutColumn.SHORTCUT.name(), values);

		notifyShortcutsChanged();
		return insert_id;
	}

	/**
	 * Inserts every shortcut in one transaction, which is how writeDefaults seeds the table. No
	 * row id is copied back onto the shortcuts.
	 */
	public static void writeShortcuts(
	        final List<ShortcutBase> shortcuts,
	        final SQLiteDatabase readDB) {

		final ContentValues values = new ContentValues();
		readDB.beginTransaction();
		for (final ShortcutBase shortcut : shortcuts) {
			Logger.trace(ShortcutManager.class, "Writing to db:",
			        shortcut.toString());
			// One ContentValues is reused for each row. Both keys are overwritten each time, so no
			// value carries over from the previous shortcut.
			values.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
			values.put(ShortcutColumn.TIMESTAMP.name(),
			        shortcut.getTimeStamp());
			readDB.insert("shortcut_manager",
			        ShortcutColumn.SHORTCUT.name(), values);
		}
		// Marks the transaction to commit; endTransaction then commits every insert as one unit.
		// Listeners are notified once, after the commit.
		readDB.setTransactionSuccessful();
		readDB.endTransaction();
		notifyShortcutsChanged();
	}

	/**
	 * Rewrites the shortcut's row by its id without touching search targets. Returns the number of
	 * rows changed, which is 0 if no row has that id.
	 */
	public static long updateShortcut(final ShortcutBase shortcut,
	        final SQLiteDatabase readDB) {
		return updateShortcutRow(shortcut, false, readDB);
	}

	/**
	 * Replaces the SHORTCUT text and TIMESTAMP of the row whose _id equals shortcut.getId(). If
	 * skipExist is set and the shortcut is a LocationBuilder, its URI is also added to
	 * searchTargets.
	 */
	public static long updateShortcutRow(final ShortcutBase shortcut,
	        boolean skipExist, final SQLiteDatabase readDB) {
		final ContentValues values = new ContentValues();
		values.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
		values.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());
		// Matching is by id only. A shortcut built in memory, with no row of its own, changes
		// nothing here.
		int rowsUpdated = readDB.update(
		        "shortcut_manager", values,
		        ShortcutColumn._id.name() + "=?",
		        new String[]{String.valueOf(shortcut.getId())});

		notifyShortcutsChanged();

		// Add this site to Search Targets
		if (skipExist && shortcut instanceof LocationBuilder) {
			LocationBuilder lb = (LocationBuilder) shortcut;
			String targetUri = lb.getUri().toString();

			Logger.warn(ShortcutManager.class, "NCC - SHORTCUT URI: "
			        + targetUri);

			AstroPreferences p = AstroPreferences.getInstance();
			p.searchTargets.add(lb.getUri());
			p.savePreferences();
		}
		// The count comes from SQLiteDatabase.update, widened to long.
		return rowsUpdated;
	}

	/**
	 * Writes only the TIMESTAMP of each shortcut, matched by id, in one transaction, and leaves
	 * the serialized text alone. The return value is always 0, not a row count.
	 */
	public static long updateTimestamps(
	        final List<ShortcutBase> shortcuts,
	        final SQLiteDatabase readDB) {
		final ContentValues values = new ContentValues();
		final String where = ShortcutColumn._id.name() + "=?";
		final String[] whereArgs = new String[1];
		readDB.beginTransaction();
		for (final ShortcutBase shortcut : shortcuts) {
			values.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());
			whereArgs[0] = String.valueOf(shortcut.getId());
			// The where arguments array is reused. Slot 0 is overwritten with each shortcut's id
			// before its update.
			readDB.update("shortcut_manager", values,
			        where, whereArgs);
		}
		readDB.setTransactionSuccessful();
		readDB.endTransaction();
		notifyShortcutsChanged();

		return 0;
	}

	/**
	 * Deletes one row and, if anything was removed, broadcasts the deletion and notifies
	 * listeners. Returns the row count, which is 0 when nothing matched or the delete threw.
	 */
	public static long deleteShortcut(final ShortcutBase shortcut,
	        final SQLiteDatabase readDB) {
		Logger.info(ShortcutManager.class, "deleting shortcut ", shortcut);
		long rowsDeleted = 0;
		String whereClause = null;
		String[] whereArgs = null;
		// An id of 0 or more selects the row by _id. A negative id falls back to matching the
		// exact serialized text, which only works if toString now gives the same string that was
		// stored.
		if (shortcut.getId() >= 0) {
			Logger.warn(ShortcutManager.class,
			        "Shortcut has an id, deleting using this");
			whereClause = ShortcutColumn._id + "=?";
			whereArgs = new String[] {
				Long.toString(shortcut.getId())
			};
		} else {
			Logger.warn(ShortcutManager.class,
			        "Shortcut has no ide, deleting using shortcut string");
			// Example: a shortcut built in memory that has no id yet is matched by its full
			// serialized text.
			whereClause = ShortcutColumn.SHORTCUT + "=?";
			whereArgs = new String[] {
				shortcut.toString()
			};
		}

		// Any exception from the delete is logged at trace level and swallowed, and the method
		// then returns 0.
		try {
			rowsDeleted = readDB.delete(
			        "shortcut_manager", whereClause,
			        whereArgs);

			Logger.info(ShortcutManager.class, "Number of rows deleted: ",
			        rowsDeleted);
			// The broadcast and the cache refresh happen only for real deletions, so a delete that
			// matched nothing sends nothing.
			if (rowsDeleted > 0) {
				broadcastShortcutDeleted(shortcut);
				notifyShortcutsChanged();
			}
		} catch (Exception e) {
			Logger.trace(ShortcutManager.class, e);
		}

		return rowsDeleted;
	}

	/**
	 * Loads every stored shortcut that passes the check and deletes each one separately. The total
	 * is the sum of rows each delete removed. loadShortcuts sets row ids, so each delete matches
	 * by _id.
	 */
	public static long deleteShortcuts(
	        final ShortcutFilter.Check<ShortcutBase> check) {
		long numDeleted = 0;
		// The list is fully read and its cursor closed before any delete starts, so no deletion
		// runs while the cursor is open.
		for (final ShortcutBase shortcut : loadShortcuts(check)) {
			numDeleted += deleteShortcut(shortcut,
			        AstroDatabase.getInstance().getWritableDatabase());
		}
		return numDeleted;
	}

	/**
	 * Read shortcuts from the DB, returning the ones which pass the provided
	 * filter.
	 */
	private static List<ShortcutBase> loadShortcuts(
	        final ShortcutFilter.Check<ShortcutBase> check) {
		// Reads all rows newest first and parses each one. A row that cannot be parsed is skipped.
		// Each kept shortcut gets its row id and stored timestamp.
		final List<ShortcutBase> shortcuts = new ArrayList<ShortcutBase>();
		final Cursor cursor = query(
		        null,
		        null,
		        ShortcutColumn.TIMESTAMP.name() + " DESC");
		try {
			// moveToFirst returns false on an empty table or the empty fallback cursor, so the
			// loop body never runs.
			if (cursor.moveToFirst()) {
				do {
					final String shortcutName = cursor.getString(cursor
					        .getColumnIndex(ShortcutColumn.SHORTCUT.name()));
					final ShortcutBase shortcut = ShortcutParser.parse(
					        shortcutName);

					if (shortcut == null) {
						Logger.warn(ShortcutManager.class,
						        "Unable to load shortcut");
						// Inside a do-while, continue jumps to the moveToNext condition, so the
						// rows after an unparseable one are still read.
						continue;
					}

					Logger.trace(ShortcutManager.class, "SHORTCUT ", shortcut);
					long _id = cursor.getLong(cursor
					        .getColumnIndex(ShortcutColumn._id.name()));
					shortcut.setId(_id);

					shortcut.setTimeStamp(cursor.getLong(cursor
					        .getColumnIndex(ShortcutColumn.TIMESTAMP.name())));

					// The filter runs after the id and timestamp are set, so a check may use
					// either one.
					if (check.check(shortcut)) {
						shortcuts.add(shortcut);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return shortcuts;
	}

	/**
	 * Iterate over all shortcuts, looking those which cannot be properly
	 * deserialized, and deleting them from the DB.
	 */
	public static void removeUnparseableShortcuts() {
		String sortOrder = ShortcutColumn.TIMESTAMP.name() + " DESC";
		final Cursor cursor = query(null, null, sortOrder);
		try {
			// The cursor starts before the first row, so this loop visits every row, including
			// when there are none.
			while (cursor.moveToNext()) {
				final String stringShortcut = cursor.getString(cursor
				        .getColumnIndex(ShortcutColumn.SHORTCUT.name()));
				final ShortcutBase shortcut = ShortcutParser
				        .parse(stringShortcut);

				if (shortcut == null) {
					long _id = cursor.getLong(cursor
					        .getColumnIndex(ShortcutColumn._id.name()));
					String whereClause = ShortcutColumn._id + "=?";
					String[] whereArgs = new String[] {
						Long.toString(_id)
					};
					// Deletes through the writable database while the read cursor is still open.
					// Only rows that cannot be parsed are removed, one by one by _id, and
					// listeners are not notified.
					AstroDatabase.getInstance().getWritableDatabase()
					        .delete("shortcut_manager",
					                whereClause, whereArgs);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Home screen entries: the stored HOME_FILE_TYPE searches, then an apps entry and a downloads
	 * entry built in memory and never stored.
	 */
	public static List<Shortcut> getHomeShortcuts(final Context ctx) {
		List<Shortcut> shortcuts = new ArrayList<Shortcut>();

		// The four default media searches are the ones that getDefaultShortcuts and applyHomeIcon
		// flag HOME_FILE_TYPE.
		shortcuts.addAll(getShortcutsByFlags(ShortcutType.HOME_FILE_TYPE));

		final Shortcut apps = new Shortcut();
		apps.setLabel(ctx.getString(R.string.apps));
		// The apps entry has only a custom action string and a home icon, with no URI.
		apps.setAction("go.to.apps");
		apps.setHomeIcon(LocationType.IC_HOME_APPS);
		shortcuts.add(apps);

		File downloads = Environment
		        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the public downloads folder if it is missing. The result of mkdirs is ignored,
		// so the shortcut is added even if the folder could not be made.
		downloads.mkdirs();
		final Shortcut downloadsShortcut = new Shortcut();
		downloadsShortcut.setLabel(ctx.getString(R.string.downloads));
		downloadsShortcut.setHomeIcon(LocationType.IC_HOME_DOWNLOAD);
		downloadsShortcut.setActivityClass(MainActivity2.class);
		downloadsShortcut.setAction("android.intent.action.VIEW");
		downloadsShortcut.putExtra("auto_create_dir", true);
		downloadsShortcut.setUri(Uri.fromFile(downloads));

		shortcuts.add(downloadsShortcut);

		return shortcuts;
	}

	/** The shortcuts of the cloud and network file systems. */
	public static List<Shortcut> getFileSystemShortcuts() {
		// hasAnyFlag joins the flags with OR, so a shortcut carrying either CLOUD or
		// NETWORK_LOCATION is returned.
		return getShortcutsByFlags(ShortcutType.CLOUD, ShortcutType.NETWORK_LOCATION);
	}

	public static List<Shortcut> getAccountShortcuts() {
		List<Shortcut> accountShortcuts = new ArrayList<Shortcut>();
		accountShortcuts.addAll(getShortcutsByFlags(ShortcutType.ACCOUNT));
		return accountShortcuts;
	}

	/**
	 * At most one cloud shortcut per icon kind. The list is read newest first and the first
	 * shortcut seen for each icon wins. Example: two stored shortcuts with the same DOC-based icon
	 * keep only the one with the higher timestamp.
	 */
	protected static List<Shortcut> getCloudShortcuts() {
		List<Shortcut> cloudShortcuts = new ArrayList<Shortcut>();
		List<String> added = new ArrayList<String>();
		List<Shortcut> allCloud = getShortcutsByFlags(ShortcutType.CLOUD);
		for (Shortcut cloudShortcut : allCloud) {
			// Icons are compared through their toString values kept in a list, so each check scans
			// all icons kept so far.
			if (!added.contains(cloudShortcut.getIcon(LocationType.DOC)
			        .toString())) {
				cloudShortcuts.add(cloudShortcut);
				added.add(cloudShortcut.getIcon(LocationType.DOC)
				        .toString());
			}
		}

		return cloudShortcuts;
	}

	/**
	 * Collects the URIs of the stored account shortcuts for which getIcon called with handlerType
	 * returns handlerType itself.
	 */
	public static ArrayList<Uri> getShortcutUris(
	        final LocationType handlerType) {
		final ArrayList<Uri> result = new ArrayList<Uri>();
		List<Shortcut> accounts = ShortcutManager.getAccountShortcuts();
		for (final Shortcut shortcut : accounts) {
			// Enum values are compared by identity, so == is enough here.
			if (shortcut.getIcon(handlerType) == handlerType) {
				result.add(shortcut.getUri());
			}
		}
		return result;
	}

	/**
	 * Returns every stored account, plus each default cloud shortcut that no stored account
	 * covers, judged by comparing auth URI schemes.
	 */
	protected static List<Shortcut> getUnmatchedAccountShortcuts() {
		List<Shortcut> unmatchedShortcuts = new ArrayList<Shortcut>();
		List<Shortcut> accounts = getShortcutsByFlags(ShortcutType.ACCOUNT);
		unmatchedShortcuts.addAll(accounts);
		// With the arguments false and true, only the cloud defaults are built; the four media
		// searches are left out.
		List<ShortcutBase> defaultShortcuts = getDefaultShortcuts(false,
		        true);
		for (ShortcutBase sb : defaultShortcuts) {
			if (sb instanceof Shortcut) {
				Shortcut s = (Shortcut) sb;
				boolean matched = false;
				for (Shortcut account : accounts) {
					// A default counts as covered when any auth URI of an account has a scheme
					// that also appears among the default's own auth URIs.
					if (hasAccountForUris(s, account.getAuthUris())) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					unmatchedShortcuts.add(s);
				}
			}
		}
		return unmatchedShortcuts;
	}

	/**
	 * Returns the deduplicated cloud shortcut whose URI host equals the host of the given URI, or
	 * null. The result is cast to LocationBuilder, so cloud shortcuts are assumed to be of that
	 * type.
	 */
	public static LocationBuilder findCloudShortcutByHost(
	        final Context ctx, final Uri uri) {
		if (uri == null) {
			return null;
		}
		List<Shortcut> cloudShortcuts = getCloudShortcuts();
		for (final Shortcut shortcut : cloudShortcuts) {
			// Host strings are compared exactly and case matters. The list is deduplicated, so
			// only one shortcut per icon kind can be found.
			if (uri.getHost().equals(shortcut.getUri()
			        .getHost())) {
				return (LocationBuilder) shortcut;
			}
		}
		return null;
	}

	/**
	 * @param ctx
	 *            a context
	 * @return list of the location shortcuts followed by the shortcuts with
	 *         the given flags
	 */
	public static List<Shortcut> getShortcuts(final Context ctx,
	        final ShortcutType... flags) {
		// Order: mounted volumes, the network scan entry, then stored shortcuts with any of the
		// flags. With no flags at all, queryShortcutList applies no filter and every stored
		// shortcut is appended.
		final List<Shortcut> shortcuts = new ArrayList<Shortcut>();

		boolean includeNetwork = true;
		// Location entries are built fresh from the device on each call; they are not read from
		// the table.
		shortcuts.addAll(getLocationShortcuts(ctx, includeNetwork));
		shortcuts.addAll(getShortcutsByFlags(flags));
		return shortcuts;
	}

	/**
	 * Returns the newest stored shortcut whose URI equals the given one by Uri.equals, with no
	 * normalisation, or null.
	 */
	public static Shortcut findShortcutByUri(final Context ctx,
	        final Uri uri) {
		if (uri == null) {
			return null;
		}
		// A null flags array reaches queryShortcutList as null, which turns off flag filtering.
		List<Shortcut> shortcuts = getShortcutsByFlags(
		        (ShortcutType[]) null);
		for (final Shortcut shortcut : shortcuts) {
			if (uri.equals(shortcut.getUri())) {
				return shortcut;
			}
		}
		return null;
	}

	/**
	 * Builds one non-editable directory location per mounted or read-only mounted volume, flagging
	 * the primary one. Getting the volume list can throw ReflectiveOperationException, which
	 * getVolumeShortcuts handles.
	 */
	public static List<LocationBuilder> getStorageVolumeShortcuts(
	        final Context context) throws ReflectiveOperationException {
		final List<StorageVolume> volumes = VolumeManager.getStorageVolumes();
		final List<LocationBuilder> result = new ArrayList<LocationBuilder>(
		        1 + volumes.size());

		for (final StorageVolume v : volumes) {
			// A null volume or a null state becomes the empty string. That matches neither mounted
			// constant, so the volume goes to the default branch and is skipped.
			final String state = v != null && v.getState() != null ? v
			        .getState() : "";
			switch (state) {
				case Environment.MEDIA_MOUNTED:
				// Read-only volumes are listed as well, the same way as writable ones.
				case Environment.MEDIA_MOUNTED_READ_ONLY:
					final LocationBuilder loc = new LocationBuilder(
					        ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS);

					// The PRIMARY flag is what the comparator in getLocationShortcuts uses to put
					// this volume first.
					if (v.isPrimary()) {
						loc.addFlag(ShortcutType.PRIMARY);
					}

					loc.setLabel(v.getDescription(context));
					loc.setUri(Uri.fromFile(v.getDirectory()));
					loc.setMimeType(MimeType.DIRECTORY.toString());
					loc.setEditable(false);
					loc.updateTimeStamp();

					// Icon choice: a non-primary removable volume is USB if its URI matches the
					// saved USB device path and SD card otherwise. Primary or non-removable
					// volumes get the phone icon.
					if (!v.isPrimary() && v.isRemovable()) {

						boolean usbPathMatch = false;
						// Reads "usb.device.path" from the "firststart" preferences; it defaults
						// to empty, which no file URI equals.
						String usbPath = context.getSharedPreferences(
						        "firststart", 0).getString(
						        "usb.device.path",
						        "");
						if (usbPath.equals(loc.getUri().toString())) {
							usbPathMatch = true;
						}

						if (usbPathMatch) {
							loc.setHomeIcon(IconSet.LocationType.USB);
							loc.setIcon(IconSet.LocationType.USB);
							loc.addFlag(ShortcutType.USB_LOCATION);
						} else {
							loc.setHomeIcon(IconSet.LocationType.SDCARD);
							loc.setIcon(IconSet.LocationType.SDCARD);
						}
					} else {
						loc.setHomeIcon(IconSet.LocationType.PHONE);
						loc.setIcon(IconSet.LocationType.PHONE);
					}
					result.add(loc);
					break;
				default:
					Logger.debug(ShortcutManager.class, "Volume ", v,
					        " not mounted. Skipping");
			}
		}
		return result;
	}

	/**
	 * Builds locations from Utils2.getStorageUris, used when the volume API fails. Only the
	 * primary check is made here, so every other mount gets the SD card icon and none gets the USB
	 * flag.
	 */
	public static List<LocationBuilder> getMountsShortcuts() {
		final List<Uri> mounts = Utils2.getStorageUris();
		final List<LocationBuilder> result = new ArrayList<LocationBuilder>(
		        1 + mounts.size());

		for (final Uri u : mounts) {
			LocationBuilder loc = new LocationBuilder(
			        ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS);

			// The primary mount is recognised only when the URI path equals the external storage
			// directory path exactly.
			if (u.getPath().equals(
			        Environment.getExternalStorageDirectory().toString())) {
				Logger.error(ShortcutManager.class,
				        "Setting location shortcut for primary");
				loc.addFlag(ShortcutType.PRIMARY);
				loc.setLabel(AppResources
				        .getString(R.string.primary_storage_location_name));
				loc.setIcon(LocationType.PHONE);
				loc.setHomeIcon(LocationType.PHONE);
			} else {
				// A secondary mount is labelled with its last path segment. Example: /mnt/extsd
				// gives the label "extsd".
				loc.setLabel(u.getLastPathSegment());
				loc.setIcon(LocationType.SDCARD);
				loc.setHomeIcon(LocationType.SDCARD);
			}
			loc.setMimeType(MimeType.DIRECTORY.toString());
			loc.setUri(u);
			loc.setEditable(false);
			loc.setTimeStamp(System.currentTimeMillis());
			result.add(loc);
		}
		return result;
	}

	/**
	 * @param context
	 *            a context to get a phone storage.
	 * @return a list of locations that represents mounted devices.
	 */
	public static List<LocationBuilder> getVolumeShortcuts(
	        final Context context) {
		// Tries the volume API first. On reflection failure it logs and falls back to the mount
		// list, so callers always get a list.
		try {
			return getStorageVolumeShortcuts(context);
		} catch (ReflectiveOperationException e) {
			Logger.debug(ShortcutManager.class, e,
			        "Couldn't get locally mounted locations using StorageManager. Using /proc/mounts");
			return getMountsShortcuts();
		}
	}

	/**
	 * Return the shortcuts for navigation locations based on
	 * {@link LocationBuilder} instances. It includes mounted locations and,
	 * if requested, the scan local network location.
	 * 
	 * @return sorted list of navigation locations
	 */
	public static List<LocationBuilder> getLocationShortcuts(
	        final Context context, boolean includeNetwork) {
		// The returned list is added to and sorted in place below. Both builders return a new
		// ArrayList on each call, so no shared list is changed.
		List<LocationBuilder> navLocations = getVolumeShortcuts(context);

		if (includeNetwork) {
			// scan local network
			LocationBuilder networkLoc = new LocationBuilder(
			        ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS);
			networkLoc.setLabelRes(R.string.scan_local_network);
			networkLoc.setIcon(LocationType.NETWORK);
			networkLoc.setHomeIcon(LocationType.LOCAL_NETORK);
			networkLoc.setMimeType(MimeType.DIRECTORY.toString());
			networkLoc.setUri(Uri.parse("smb://"));
			networkLoc.setEditable(false);
			networkLoc.setTimeStamp(System.currentTimeMillis());
			navLocations.add(networkLoc);
		}

		// Sort order: primary first, USB locations last, everything else by label. Example: USB
		// "Stick", primary "Internal" and SD "Card" sort to Internal, Card, Stick.
		Collections.sort(navLocations, new Comparator<LocationBuilder>() {
			@Override
			public int compare(final LocationBuilder lhr0,
			        final LocationBuilder rhl1) {
				{
					final boolean isLhrPrimary = lhr0
					        .hasFlag(ShortcutType.PRIMARY);
					final boolean isRhlPrimary = rhl1
					        .hasFlag(ShortcutType.PRIMARY);

					final boolean isLhrUsb = lhr0
					        .hasFlag(ShortcutType.USB_LOCATION);
					final boolean isRhlUsb = rhl1
					        .hasFlag(ShortcutType.USB_LOCATION);

					// Primary always at top
					if (isLhrPrimary && !isRhlPrimary) {
						return -1;
					} else if (!isLhrPrimary && isRhlPrimary) {
						return 1;
					} else
					// USB locations after the others
					if (isLhrUsb && !isRhlUsb) {
						return 1;
					} else if (!isLhrUsb && isRhlUsb) {
						return -1;
					} else {
						// String.compareTo is case-sensitive, so an upper-case label sorts before
						// lower-case ones.
						return lhr0.getLabel().compareTo(rhl1.getLabel());
					}
					
				}
			}
		});

		return navLocations;
	}

	/**
	 * Stored NETWORK_LOCATION shortcuts as LocationBuilder. A null database means the shared
	 * readable one. Entries that are not LocationBuilder instances are logged and left out.
	 */
	public static List<LocationBuilder> getNetworkShortcuts(
	        final SQLiteDatabase readDB) {
		// Either branch ends in queryShortcutList with descending timestamp order; only the
		// database used differs.
		List<Shortcut> lbUris = readDB == null ? getShortcutsByFlags(ShortcutType.NETWORK_LOCATION)
		        : getShortcutsFromDatabase(readDB,
		                ShortcutType.NETWORK_LOCATION);
		List<LocationBuilder> networkLocations = new ArrayList<LocationBuilder>();
		for (Shortcut s : lbUris) {
			try {
				// The cast sits in a try so that one shortcut of another type does not stop the
				// rest from being collected.
				networkLocations.add((LocationBuilder) s);
			} catch (ClassCastException cce) {
				Logger.error("ShortcutManager", cce.getMessage(), cce);
			}
		}

		return networkLocations;
	}

	/**
	 * Returns a list of all {@link LocationBuilder}
	 * 
	 * @param context
	 *            an Android Context
	 * @param readDB
	 *            the DB to query
	 * @return a list of all Location Shortcuts, including FS-based shortcuts and
	 *         network-based shortcuts.
	 */
	public static List<LocationBuilder> getAllLocationShortcuts(
	        final Context context, final SQLiteDatabase readDB) {
		// Volumes and the scan entry come first, in sorted order; the stored network locations
		// follow unsorted, newest first.
		List<LocationBuilder> allLocations = getLocationShortcuts(context,
		        true);
		allLocations.addAll(getNetworkShortcuts(readDB));
		return allLocations;
	}

	public static List<Shortcut> getLocationFlagShortcuts() {
		return getShortcutsByFlags(ShortcutType.LOCATION);
	}

	/**
	 * Forwards through getReadableShortcuts and getShortcutsDescending to queryShortcutList on the
	 * shared readable database, newest first.
	 */
	public static List<Shortcut> getShortcutsByFlags(
	        final ShortcutType... flags) {
		return getReadableShortcuts(flags);
	}

	public static List<Shortcut> getShortcutsFromDatabase(
	        final SQLiteDatabase readDB, final ShortcutType... flags) {
		return getShortcutsDescending(readDB, flags);
	}

	public static List<Shortcut> getReadableShortcuts(
	        final ShortcutType... flags) {
		return getShortcutsDescending(AstroDatabase.getInstance()
		        .getReadableDatabase(), flags);
	}

	/**
	 * Same as the flag queries but with a chosen sort direction. order.value is appended right
	 * after the column name, so it must start with its own space.
	 */
	public static List<Shortcut> getShortcutsInOrder(
	        final SortOrder order,
	        final ShortcutType... flags) {
		return queryShortcutList(AstroDatabase.getInstance()
		        .getReadableDatabase(), order, flags);
	}

	public static List<Shortcut> getShortcutsDescending(
	        final SQLiteDatabase readDB,
	        final ShortcutType... flags) {
		return queryShortcutList(readDB, SortOrder.DESCENDING, flags);
	}

	/**
	 * Parses every row and keeps shortcuts that carry any of the flags, or all shortcuts when
	 * flags is null or empty. Each kept shortcut gets its row id and stored timestamp and is
	 * marked editable.
	 */
	public static List<Shortcut> queryShortcutList(
	        final SQLiteDatabase readDB, final SortOrder order,
	        final ShortcutType... flags) {

		final List<Shortcut> shortcuts = new ArrayList<Shortcut>();
		// The sort clause is "TIMESTAMP" followed directly by order.value. A malformed clause
		// makes the query throw, and queryShortcuts then returns an empty cursor.
		final Cursor cursor = queryShortcuts(
		        readDB,
		        null,
		        null,
		        ShortcutColumn.TIMESTAMP.name() + order.value);
		// An empty cursor makes moveToFirst return false, and an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				final String shortcutName = cursor.getString(cursor
				        .getColumnIndex(ShortcutColumn.SHORTCUT.name()));
				final Shortcut shortcut = ShortcutParser
				        .parse(shortcutName);
				long _id;
				// A row that cannot be parsed is logged with a stack trace and skipped; the loop
				// goes on to the next row.
				if (shortcut == null) {
					Logger.error(ShortcutManager.class,
					        "Error unpacking shortcut: ", shortcutName);
					(new Throwable()).printStackTrace();
				} else {
					_id = cursor.getLong(cursor
					        .getColumnIndex(ShortcutColumn._id.name()));
					shortcut.setId(_id);
					// Every stored shortcut is marked editable on read, whatever editable value it
					// had when serialized.
					shortcut.setEditable(true);

					shortcut.setTimeStamp(cursor.getLong(cursor
					        .getColumnIndex(ShortcutColumn.TIMESTAMP.name())));

					// Example: with flags {CLOUD, NETWORK_LOCATION}, a shortcut with only
					// NETWORK_LOCATION is kept, because hasAnyFlag needs just one match.
					if (flags == null || flags.length == 0) {
						shortcuts.add(shortcut);
					} else if (shortcut.hasAnyFlag(flags)) {
						shortcuts.add(shortcut);
					}

				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return shortcuts;
	}

	/**
	 * Only SEARCH-flagged shortcuts are returned. Null or no types disables the extra filter.
	 */
	public static List<Shortcut> getSearchShortcuts(
	        final ShortcutType... types) {
		// Reads every row newest first and keeps parsed shortcuts flagged SEARCH, filtered by the
		// types as described.
		final List<Shortcut> shortcuts = new ArrayList<Shortcut>();
		final Cursor cursor = query(
		        null,
		        null,
		        ShortcutColumn.TIMESTAMP.name() + " DESC");

		String shortcutName;
		Shortcut shortcut;
		long _id;

		while (cursor.moveToNext()) {
			shortcutName = cursor.getString(cursor
			        .getColumnIndex(ShortcutColumn.SHORTCUT.name()));
			shortcut = ShortcutParser.parse(shortcutName);

			// Parse failures and shortcuts without SEARCH are skipped before the id, editable and
			// timestamp are set.
			if (shortcut == null || !shortcut.hasFlag(ShortcutType.SEARCH)) {
				continue;
			}
			// search shortcut
			_id = cursor.getLong(cursor
			        .getColumnIndex(ShortcutColumn._id.name()));
			shortcut.setId(_id);
			shortcut.setEditable(true);
			shortcut.setTimeStamp(cursor.getLong(cursor
			        .getColumnIndex(ShortcutColumn.TIMESTAMP.name())));

			// The types filter works like queryShortcutList: any one matching flag is enough.
			if (types == null || types.length == 0) {
				shortcuts.add(shortcut);
			} else if (shortcut.hasAnyFlag(types)) {
				shortcuts.add(shortcut);
			}

		}
		cursor.close();

		return shortcuts;
	}

	/**
	 * Returns favorite or bookmark shortcuts.
	 */
	public static List<Shortcut> getBookmarkShortcuts() {
		return getShortcutsByFlags(ShortcutType.NAV_BOOKMARK);
	}

	/**
	 * Recents are chosen by their parsed class, RecentShortcut, not by the RECENT flag. A shortcut
	 * flagged RECENT whose class is different is not returned.
	 */
	public static List<RecentShortcut> getRecentShortcuts() {
		final List<RecentShortcut> shortcuts = new ArrayList<RecentShortcut>();
		final Cursor cursor = query(
		        null,
		        null,
		        ShortcutColumn.TIMESTAMP.name() + " DESC");
		String shortcutName;
		ShortcutBase shortcut;
		while (cursor.moveToNext()) {
			shortcutName = cursor.getString(cursor.getColumnIndex(ShortcutColumn.SHORTCUT.name()));
			shortcut = ShortcutParser.parse(shortcutName);
			if (shortcut == null) {
				continue;
			}
			shortcut.setId(cursor.getLong(cursor.getColumnIndex( 
			        ShortcutColumn._id.name())));
			shortcut.setEditable(true);
			shortcut.setTimeStamp(cursor.getLong(cursor.getColumnIndex(
			        ShortcutColumn.TIMESTAMP.name())));
			// The id and timestamp are set before the type check, so every returned recent can be
			// updated or deleted by id.
			if (shortcut instanceof RecentShortcut) {
				shortcuts.add((RecentShortcut) shortcut);
			}
		}
		cursor.close();
		return shortcuts;
	}

	/**
	 * Returns the recents that point to the given URI.
	 * 
	 * @param uri
	 *            the URI to look for
	 * @return the matching recents
	 */
	public static List<RecentShortcut> getRecentsByUri(final Uri uri) {
		// Scans all recents and keeps those whose URI matches by UriUtils.isSameUri. The result is
		// newest first.
		final List<RecentShortcut> shortcuts = new ArrayList<RecentShortcut>();
		final List<RecentShortcut> recentShortcuts = getRecentShortcuts();
		for (final RecentShortcut ps : recentShortcuts) {
			// A recent with no URI is logged and skipped, so isSameUri is never called with a null
			// first argument.
			if (ps.getUri() == null) {
				Logger.critical(ShortcutManager.class,
				        "getRecentsByUri RecentShortcut is missing a URI.  THIS SHOULD NOT BE");
			} else if (UriUtils.isSameUri(ps.getUri(), uri)) {
				shortcuts.add(ps);
			}
		}
		return shortcuts;
	}

	/**
	 * It gets a favorite by URI
	 * 
	 * @param uri
	 *            the URI to look for
	 * @return The shortcut found by URI
	 */
	public static Shortcut getFavoriteByUri(final Uri uri) {
		final List<Shortcut> panelShortcuts = getBookmarkShortcuts();
		for (final Shortcut ps : panelShortcuts) {
			if (ps.getUri() == null) {
				Logger.critical(ShortcutManager.class,
				        "getFavoritesByUri PanelShortcut is missing a URI.  THIS SHOULD NOT BE");
			} else if (UriUtils.isSameUri(ps.getUri(), uri)) {
				return ps;
			}
		}
		return null;
	}

	/**
	 * Deletes at most one bookmark: the newest one whose URI matches. Older duplicates stay.
	 */
	public static void removeFavoriteByUri(final Uri uri) {
		SQLiteDatabase db = AstroDatabase.getInstance()
		        .getWritableDatabase();
		Shortcut favorite = getFavoriteByUri(uri);
		if (favorite != null) {
			deleteShortcut(favorite, db);
		}
	}

	/**
	 * Deletes each recent matching the URI by its id. The value returned is the number of matches
	 * found, not the rows each delete reported.
	 */
	public static long removeRecentsByUri(final Uri uri) {
		long removedNum = 0;
		SQLiteDatabase db = AstroDatabase.getInstance()
		        .getWritableDatabase();

		List<RecentShortcut> recentsToDelete = getRecentsByUri(uri);
		for (RecentShortcut recent : recentsToDelete) {
			deleteShortcut(recent, db);
		}
		// removedNum starts at 0, so this equals the size of the list.
		removedNum += recentsToDelete.size();
		return removedNum;
	}

	public static long removeAllRecents() {
		long removedNum = 0;
		SQLiteDatabase db = AstroDatabase.getInstance()
		        .getWritableDatabase();

		List<RecentShortcut> recentsToDelete = getRecentShortcuts();
		for (RecentShortcut recent : recentsToDelete) {
			deleteShortcut(recent, db);
		}
		removedNum += recentsToDelete.size();
		return removedNum;
	}

	/**
	 * Updates time stamp, if already marked as a recent, or creates a new
	 * recent shortcut
	 */
	public static void updateRecent(final RecentShortcut newRecent,
	        boolean duplicateCheck) {

		// Reads the "show_recents" preference, which defaults to true when unset. When it is
		// false, nothing is written.
		if (!AstroPreferences.preferences.getBoolean("show_recents", true)) {
			// Recents are disabled
			return;
		}

		Logger.trace(ShortcutManager.class, "  updateRecent rs: ",
		        newRecent.toString());

		// With duplicateCheck, every recent with this URI is deleted and a new row is inserted.
		// The recent then gets a new id and is sent through the delete broadcast for the old rows.
		if (duplicateCheck) {
			removeRecentsByUri(newRecent.getUri());
			insertShortcut(newRecent, AstroDatabase.getInstance()
			        .getWritableDatabase(), false);
		} else {
			// Without duplicateCheck there are three cases: no match inserts a new row; one match
			// takes over that row's id and rewrites it, timestamp included; two or more matches
			// leave the table unchanged.
			List<RecentShortcut> oldRecents = getRecentsByUri(newRecent
			        .getUri());
			if (oldRecents.size() == 0) {
				// Creates a new one
				insertShortcut(newRecent, AstroDatabase.getInstance()
				        .getWritableDatabase(), false);
			} else if (oldRecents.size() == 1) {
				// Copying the old id makes updateShortcut rewrite the existing row instead of
				// adding a second recent for the same URI.
				final RecentShortcut oldRecent_cached = oldRecents.get(0);
				newRecent.setId(oldRecent_cached.getId());
				updateShortcut(newRecent, AstroDatabase.getInstance()
				        .getWritableDatabase());
			}
		}
	}

	/**
	 * Replaces the first cloud shortcut with a matching scheme, whatever its host, and removes
	 * every bookmark and recent with that scheme.
	 */
	public static void replaceCloudShortcut(
	        final LocationBuilder newShortcut, final String scheme) {
		replaceCloudShortcutForUri(newShortcut, scheme, null);
	}

	/**
	 * Deletes one existing cloud shortcut with the new shortcut's scheme (and the same host when
	 * uri is given), drops its URI from searchTargets, inserts the new shortcut, then deletes
	 * bookmarks and recents under that scheme and host.
	 */
	public static void replaceCloudShortcutForUri(
	        final LocationBuilder newShortcut, final String scheme,
	        Uri uri) {
		List<Shortcut> cloudShortcuts = getReadableShortcuts(ShortcutType.CLOUD);
		Iterator<Shortcut> cloudShortcutsiterator = cloudShortcuts.iterator();
		LocationBuilder existingShortcut = null;
		while (cloudShortcutsiterator.hasNext()) {
			Shortcut shortcut = cloudShortcutsiterator.next();
			// Only the part that Uri.parse reads as the scheme is compared; a scheme string with
			// no colon parses to a null scheme and matches no shortcut.
			if (!shortcut.getUri().getScheme()
			        .equals(Uri.parse(scheme).getScheme())) {
				continue;
			}
			// With no uri, the first scheme match in newest-first order is chosen, so only one
			// existing shortcut is replaced even if several share the scheme.
			if (uri == null) {
				existingShortcut = (LocationBuilder) shortcut;
				break;
			}

			// match domain if we have a URI.
			if (uri.getHost()
			        .equals(shortcut.getUri().getHost())) {
				existingShortcut = (LocationBuilder) shortcut;
				break;
			}
		}

		// The old shortcut's URI leaves searchTargets. Because insertShortcut is called with
		// skipExist false below, the new URI is not added in its place.
		if (existingShortcut != null) {
			deleteShortcut(existingShortcut,
			        AstroDatabase.getInstance().getWritableDatabase());
			AstroPreferences prefs = AstroPreferences.getInstance();
			prefs.searchTargets.remove(existingShortcut.getUri());
			prefs.savePreferences();
		}

		// The new shortcut is inserted even when no existing one was found.
		insertShortcut(newShortcut, AstroDatabase.getInstance()
		        .getWritableDatabase(), false);

		// Get the Bookmarks and Recents shortcuts to check if any
		// shortcuts need to be updated
		List<Shortcut> bookmakrs = getShortcutsByFlags(ShortcutType.NAV_BOOKMARK);
		List<Shortcut> recents = getShortcutsByFlags(ShortcutType.RECENT);

		// Bookmarks and recents are read after the insert, but only these two flagged lists are
		// searched, so the cloud shortcut just inserted is deleted only if it also carries one of
		// these flags.
		removeMatchingShortcuts(bookmakrs, scheme, uri);

		removeMatchingShortcuts(recents, scheme, uri);

		notifyShortcutsChanged();
	}

	/**
	 * Deletes each shortcut whose URI scheme matches, also requiring a host match when uri is
	 * non-null. Each delete broadcasts and notifies on its own.
	 */
	private static void removeMatchingShortcuts(
	        final List<Shortcut> shortcuts, final String scheme,
	        final Uri uri) {
		for (Shortcut oldShortcut : shortcuts) {
			if (!oldShortcut.getUri().getScheme()
			        .equals(Uri.parse(scheme).getScheme())) {
				continue;
			}

			if (uri == null) {
				deleteShortcut(oldShortcut,
				        AstroDatabase.getInstance().getWritableDatabase());
				continue;
			}

			// match domain if we have a URI.
			if (uri.getHost()
			        .equals(oldShortcut.getUri().getHost())) {
				deleteShortcut(oldShortcut,
				        AstroDatabase.getInstance().getWritableDatabase());
			}
		}
	}

	/**
	 * Builds the default set and inserts it in a single transaction. Existing rows are not
	 * checked, so running it twice stores each default twice.
	 */
	public static void writeDefaults(final SQLiteDatabase db,
	        final boolean includeOldNavLocations, final boolean upgrade) {
		final List<ShortcutBase> defaultShortcuts = getDefaultShortcuts(
		        includeOldNavLocations, upgrade);
		writeShortcuts(defaultShortcuts, db);

	}

	/**
	 * Gets the default shortcuts
	 * 
	 * @return list of default shortcuts
	 */
	public static List<ShortcutBase> getDefaultShortcuts(
	        final boolean includeLo, final boolean includeCl) {
		// includeLo adds the four media searches; includeCl adds the cloud locations. When both
		// are false, the list is empty.
		final List<ShortcutBase> defaults = new ArrayList<ShortcutBase>();

		final Resources res = ASTRO.getInstance().getResources();
		// Timestamps step down from now (now, now-1, and so on), so a newest-first read returns
		// the defaults in the order they are added here.
		final long now = System.currentTimeMillis();

		ShortcutBase shortcut = null;

		// Cloud locations
		if (includeCl) {
			shortcut = BoxHelper.createNavLocation(now);
			Logger.trace(ShortcutManager.class, "getDefaults Box: ",
			        shortcut.toString());
			defaults.add(shortcut);
			// Each factory receives its own offset timestamp, which fixes its place in the
			// descending order.
			final LocationBuilder lb = DriveUtil.createDriveLocation(now - 1);
			defaults.add(lb);
			shortcut = DropboxHelper
			        .createNavLocation(now - 2);
			defaults.add(shortcut);
			shortcut = BoxShortcuts.createNavLocation();
			defaults.add(shortcut);
			shortcut = OneDriveHelper.createNavLocation(now - 4);
			defaults.add(shortcut);
		}
		// The four searches share their flags, recursion and ignore settings; they differ in
		// label, icons, MIME types, category and timestamp.
		if (includeLo) {
			SearchShortcut searchShortcut;

			// HOME_FILE_TYPE makes these searches show up in getHomeShortcuts; NAV_SEARCHES is the
			// flag updateSearchShortcuts and initShortcuts select on.
			searchShortcut = new SearchShortcut(ShortcutType.NAV_SEARCHES,
			        ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
			searchShortcut.setLabel(res.getString(R.string.pictures));
			searchShortcut.setIcon(LocationType.MY_PICTURE);
			searchShortcut.setHomeIcon(LocationType.IC_HOME_IMAGES);
			searchShortcut.setEditable(true);
			searchShortcut.setTimeStamp(now - 5);
			searchShortcut.setRecursive(true);
			searchShortcut.setMimeTypes(ShortcutDefaults.PICTURE_TYPES);
			// These match the patterns updateSearchShortcuts rewrites: "cache" for most searches
			// and three patterns for documents.
			searchShortcut.setIgnorePatterns(Arrays.asList("cache"));
			searchShortcut.setIgnoreContentPatterns(Arrays.asList("*.thumbnails*",
			        "*cache*"));
			searchShortcut.setCategory(ShortcutDefaults.PICTURES);
			defaults.add(searchShortcut);

			searchShortcut = new SearchShortcut(ShortcutType.NAV_SEARCHES,
			        ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
			searchShortcut.setLabel(res.getString(R.string.music));
			searchShortcut.setIcon(LocationType.MY_MUSIC);
			searchShortcut.setHomeIcon(LocationType.IC_HOME_MUSIC);
			searchShortcut.setEditable(true);
			searchShortcut.setTimeStamp(now - 6);
			searchShortcut.setRecursive(true);
			searchShortcut.setMimeTypes(ShortcutDefaults.MUSIC_TYPES);
			searchShortcut.setIgnorePatterns(Arrays.asList("cache"));
			searchShortcut.setIgnoreContentPatterns(Arrays.asList("*.thumbnails*",
			        "*cache*"));
			searchShortcut.setCategory(ShortcutDefaults.MUSIC);
			defaults.add(searchShortcut);

			searchShortcut = new SearchShortcut(ShortcutType.NAV_SEARCHES,
			        ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
			searchShortcut.setLabel(res.getString(R.string.videos));
			searchShortcut.setIcon(LocationType.MY_VIDEOS);
			searchShortcut.setHomeIcon(LocationType.IC_HOME_VIDEO);
			searchShortcut.setEditable(true);
			searchShortcut.setTimeStamp(now - 7);
			searchShortcut.setRecursive(true);
			searchShortcut.setMimeTypes(ShortcutDefaults.VIDEO_TYPES);
			searchShortcut.setIgnorePatterns(Arrays.asList("cache"));
			searchShortcut.setIgnoreContentPatterns(Arrays.asList("*.thumbnails*",
			        "*cache*"));
			searchShortcut.setCategory(ShortcutDefaults.VIDEOS);
			defaults.add(searchShortcut);

			searchShortcut = new SearchShortcut(ShortcutType.NAV_SEARCHES,
			        ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
			searchShortcut.setLabel(res.getString(R.string.documents));
			searchShortcut.setIcon(LocationType.MY_DOCUMENTS);
			searchShortcut.setHomeIcon(LocationType.IC_HOME_DOCS);
			searchShortcut.setEditable(true);
			searchShortcut.setTimeStamp(now - 8);
			searchShortcut.setRecursive(true);
			searchShortcut.setMimeTypes(ShortcutDefaults.DOCUMENT_TYPES);
			searchShortcut.setIgnorePatterns(Arrays.asList("*cache*",
			        "*index*", "*.log"));
			searchShortcut.setIgnoreContentPatterns(Arrays.asList("*.thumbnails*",
			        "*cache*"));
			searchShortcut.setCategory(ShortcutDefaults.DOCUMENTS);
			defaults.add(searchShortcut);
		}

		return defaults;
	}

	/**
	 * Updates icons, flags and labels of the stored shortcuts and writes them
	 * back to the DB.
	 */
	public static void initShortcuts(final Context context,
	        final SQLiteDatabase db) {

		// Rows are collected from several flag queries. A shortcut carrying more than one of these
		// flags appears more than once and is updated once per appearance, the last change
		// winning.
		List<ShortcutBase> updatedShortcuts = new ArrayList<ShortcutBase>();

		// Every NAV_LOCATIONS row gets icon and flag defaults chosen by its icon, even though the
		// variable is named for cloud shortcuts.
		List<Shortcut> cloudShortcuts = getShortcutsFromDatabase(db,
		        ShortcutType.NAV_LOCATIONS);
		for (Shortcut s : cloudShortcuts) {
			applyCloudDefaults(s);
		}
		updatedShortcuts.addAll(cloudShortcuts);

		// Search shortcuts get home icons and the HOME_FILE_TYPE flag when their label matches one
		// of the localized media names.
		List<Shortcut> searchShortcuts = getShortcutsFromDatabase(db,
		        ShortcutType.NAV_SEARCHES);
		for (Shortcut s : searchShortcuts) {
			applyHomeIcon(context, s);
		}
		updatedShortcuts.addAll(searchShortcuts);

		// This list holds the volumes and the scan entry built in memory as well as the stored
		// network rows. Only entries whose id matches a row change anything when updated.
		List<LocationBuilder> locationShortcuts = getAllLocationShortcuts(
		        context, db);
		for (LocationBuilder s : locationShortcuts) {
			applyLocationIcon(s);
		}
		updatedShortcuts.addAll(locationShortcuts);

		// For recents, the label is replaced by the display name when one is set.
		List<Shortcut> recents = getShortcutsFromDatabase(db,
		        ShortcutType.RECENT);

		for (Shortcut s : recents) {
			applyDisplayName(s);
		}

		updatedShortcuts.addAll(recents);

		// Each updateShortcut call also calls notifyShortcutsChanged, so the cache is cleared once
		// for every shortcut written here.
		for (ShortcutBase s : updatedShortcuts) {
			updateShortcut(s, db);
		}
	}

	/**
	 * Sets the home icon and flags from the icon given by getIcon(LocationType.DOC). Cloud kinds
	 * gain CLOUD; FTP, SFTP and network kinds move from ACCOUNT to NETWORK_LOCATION. Unknown icons
	 * are only logged.
	 */
	private static void applyCloudDefaults(final Shortcut s) {
		switch (s.getIcon(LocationType.DOC)) {

			case DRIVE:
				s.setHomeIcon(LocationType.IC_DRIVE);
				s.addFlag(ShortcutType.CLOUD);
				break;

			case FACEBOOK:
				s.setHomeIcon(LocationType.IC_FACEBOOK);
				s.addFlag(ShortcutType.CLOUD);
				// Only the presence of the "signup" key counts here, not its value;
				// markFacebookSignup, by contrast, needs the value to be true.
				if (s.getExtras().containsKey("signup")) {
					s.removeFlag(ShortcutType.ACCOUNT);
				}
				break;

			case BOX:
				s.setHomeIcon(LocationType.IC_BOX);
				s.addFlag(ShortcutType.CLOUD);
				break;

			case ONEDRIVE:
				s.setHomeIcon(LocationType.IC_ONE_DRIVE);
				s.addFlag(ShortcutType.CLOUD);
				break;

			case DROPBOX:
				s.setHomeIcon(LocationType.IC_DROPBOX);
				s.addFlag(ShortcutType.CLOUD);
				break;
			// The three file-transfer and network kinds share one home icon here; fixNetworkIcons
			// later gives FTP and SFTP their own.
			case SFTP:
			case FTP:
			case NETWORK:
				s.setHomeIcon(LocationType.LOCAL_NETORK);
				s.removeFlag(ShortcutType.ACCOUNT);
				s.addFlag(ShortcutType.NETWORK_LOCATION);
				break;
			// The shortcut is left unchanged but is still written back by initShortcuts.
			default:
				Logger.critical(
				        "ShortcutManager",
				        String.format(
				                Locale.CANADA,
				                "Unknown cloud location: \"%s\", setting home screen icon to 0",
				                s.getLabel()));
				break;
		}
	}

	/**
	 * Check all network shortcuts and fix FTP and SSH icons.
	 * 
	 * @param db
	 *            the DB to update
	 */
	public static void fixNetworkIcons(final SQLiteDatabase db) {
		// Only shortcuts whose home icon is changed are collected and written back; network-kind
		// icons are accepted without change.
		List<ShortcutBase> updatedShortcuts = new ArrayList<ShortcutBase>();
		List<Shortcut> s = getShortcutsFromDatabase(db,
		        ShortcutType.NETWORK_LOCATION);
		for (Shortcut ds : s) {
			// Example: a stored network location whose icon is SFTP gets the SFTP home icon and is
			// rewritten; one with the NETWORK icon is left as it is.
			switch (ds.getIcon(LocationType.DOC)) {
				case SFTP:
					ds.setHomeIcon(LocationType.SFTP);
					updatedShortcuts.add(ds);
					break;
				case FTP:
					ds.setHomeIcon(LocationType.FTP);
					updatedShortcuts.add(ds);
					break;
				case LOCAL_NETORK:
				case NETWORK:
					break;
				default:
					Logger.critical(
					        "ShortcutManager",
					        String.format(
					                Locale.CANADA,
					                "Unknown cloud location: \"%s\", setting home screen icon to 0",
					                ds.getLabel()));
					break;
			}
		}
		for (ShortcutBase ds : updatedShortcuts) {
			updateShortcut(ds, db);
		}
	}

	/**
	 * Finds the first stored cloud shortcut labelled with the localized name whose "signup" extra
	 * is true, points it at FacebookLoginActivity and saves it. At most one shortcut is changed.
	 */
	public static void markFacebookSignup(final SQLiteDatabase db) {
		List<Shortcut> cloudShortcuts = getShortcutsFromDatabase(db,
		        ShortcutType.CLOUD);
		for (Shortcut s : cloudShortcuts) {
			// The label is compared with the string for the current locale, so a shortcut saved
			// under another language is not matched.
			if (s.getLabel().equals(
			        AppResources.getString(R.string.facebook))
			        && s.getBooleanExtra("signup", false)) {
				s.setActivityClass(FacebookLoginActivity.class);
				updateShortcut(s, db);
				break;
			}
		}
	}

	/**
	 * Matches the label exactly against the localized media names, so a renamed search, or one
	 * saved in another locale, gets no home icon or flag.
	 */
	private static void applyHomeIcon(final Context context, final Shortcut s) {
		final String name = s.getLabel();
		if (name.equals(context.getString(R.string.pictures))) {
			s.setHomeIcon(LocationType.IC_HOME_IMAGES);
			s.addFlag(ShortcutType.HOME_FILE_TYPE);
		} else if (name.equals(context.getString(R.string.music))) {
			s.setHomeIcon(LocationType.IC_HOME_MUSIC);
			s.addFlag(ShortcutType.HOME_FILE_TYPE);
		} else if (name.equals(context.getString(R.string.videos))) {
			s.setHomeIcon(LocationType.IC_HOME_VIDEO);
			s.addFlag(ShortcutType.HOME_FILE_TYPE);
		} else if (name.equals(context.getString(R.string.documents))) {
			s.setHomeIcon(LocationType.IC_HOME_DOCS);
			s.addFlag(ShortcutType.HOME_FILE_TYPE);
		}
	}

	/**
	 * Only PHONE and NETWORK icons have their own home icons; every other icon type, SD card and
	 * USB included, falls to the default branch.
	 */
	private static void applyLocationIcon(final LocationBuilder s) {
		switch (s.getIcon(LocationType.DOC)) {
			case PHONE:
				s.setHomeIcon(LocationType.PHONE);
				break;
			case NETWORK:
				s.setHomeIcon(LocationType.LOCAL_NETORK);
				break;
			// Besides logging, this branch sets the FILE home icon, unlike the default branches of
			// the other icon helpers.
			default:
				Logger.critical(
				        "ShortcutManager",
				        String.format(
				                Locale.CANADA,
				                "Unknown cloud location: \"%s\", setting home screen icon to 0",
				                s.getLabel()));
				s.setHomeIcon(LocationType.FILE);
				break;
		}
	}

	/**
	 * Replaces the label with the display name when one exists. A null display name returns early
	 * and leaves the label as it is; an empty one also keeps the current label.
	 */
	private static void applyDisplayName(final Shortcut s) {
		if (s.getDisplayName() == null) {
			return;
		}
		String displayName = s.getDisplayName();
		if (displayName == null || displayName.isEmpty()) {
			displayName = s.getLabel();
		}
		s.setLabel(displayName);
	}

	/**
	 * Updates ignore pattern for all search shortcuts to deal with removal of
	 * disjunctions.
	 * 
	 * @param db
	 *            the DB to update
	 */
	public static void updateSearchShortcuts(final SQLiteDatabase db) {
		List<Shortcut> searchShortcuts = getShortcutsFromDatabase(db,
		        ShortcutType.NAV_SEARCHES);
		for (Shortcut s : searchShortcuts) {
			// Documents searches get the three-pattern list from getDefaultShortcuts; all other
			// searches get the single "cache" pattern. Each search is saved right away.
			if (ShortcutDefaults.DOCUMENTS.equals(s.getCategory())) {
				s.setIgnorePatterns(Arrays.asList("*cache*", "*index*",
				        "*.log"));
			} else {
				s.setIgnorePatterns(Arrays.asList("cache"));
			}
			s.setIgnoreContentPatterns(Arrays.asList("*.thumbnails*", "*cache*"));
			updateShortcut(s, db);
		}
	}

	public static void refreshShortcuts() {
		notifyShortcutsChanged();
	}

	/**
	 * Checks whether the shortcut has an auth URI with the scheme of any of
	 * the given account URIs.
	 * 
	 * @return Boolean indicating if account uris contains default shortcut
	 */
	private static boolean hasAccountForUris(Shortcut defaultShortcut, UriSet accountUris) {
		// A null account set gives false. Otherwise the first auth URI whose scheme the shortcut
		// also has ends the search with true.
		if (accountUris != null) {
			Iterator<Uri> iter = accountUris.iterator();
			while (iter.hasNext()) {
				Uri shortcutAuthUri = iter.next();
				if (hasSchemeMatch(defaultShortcut, shortcutAuthUri.getScheme())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if Shortcut has an authenticated Uri that matches the scheme
	 * passed in.
	 * 
	 * @return Boolean indicating if shortcut matches scheme
	 */
	public static boolean hasSchemeMatch(Shortcut shortcut, String scheme) {
		// A null shortcut or one with no auth URIs can never match.
		if (shortcut == null || shortcut.getAuthUris().size() <= 0) {
			return false;
		}
		// A null or empty scheme gives false. Otherwise schemes are compared exactly and case
		// matters.
		if (scheme != null && scheme.length() > 0) {
			Iterator<Uri> iter = shortcut.getAuthUris().iterator();
			while (iter.hasNext()) {
				Uri authuri = iter.next();
				if (authuri.getScheme().equals(scheme)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Summarises the locations as two string values, "true" or "false", under the keys HasSDCard
	 * and HasNetworkLocation.
	 */
	public static Map<String, String> getSummaryFlags(final List<LocationBuilder> navLoc) {
		final Map<String, String> flags = new HashMap<String, String>();
		boolean hasSDCard = false;
		boolean hasNetworkLocation = false;

		// An SD card icon counts as a card. FTP, SFTP and network icons count only when the URI
		// path is non-empty, so a location whose URI has an empty path is not counted.
		for (final LocationBuilder ns : navLoc) {
			if (ns.getIcon(LocationType.DIR) == LocationType.SDCARD) {
				hasSDCard = true;
			} else if ((ns.getIcon(LocationType.DIR) == LocationType.FTP
			        | ns.getIcon(LocationType.DIR) == LocationType.SFTP
			        | ns.getIcon(LocationType.DIR) == LocationType.NETWORK)
			        && ns.getUri().getPath().length() > 0) {
				hasNetworkLocation = true;
			}
		}

		// Both keys are always present, even for an empty list, where both are "false".
		flags.put("HasSDCard", String.valueOf(hasSDCard));
		flags.put("HasNetworkLocation", String.valueOf(hasNetworkLocation));

		return flags;
	}

	/**
	 * It adds the default ignore patterns to a given shortcut
	 * 
	 * @param ss
	 *            The given shortcut to be modified
	 */
	public static void applyIgnorePatterns(final SearchShortcut ss) {

		// Copies the current pattern list and appends the defaults. No check is made for entries
		// already present, so repeated calls repeat them.
		ArrayList<String> list = new ArrayList<String>(ss.getIgnorePatterns());
		list.add(".*");
		list.add("*.thumbnails*");
		list.add("*cache*");
		ss.setIgnorePatterns(list);

		list = new ArrayList<String>(ss.getIgnoreContentPatterns());
		list.add("*Android/data*");
		list.add("*Android");
		list.add("*.thumbnails*");
		list.add("*cache*");
		list.add("file:///");
		ss.setIgnoreContentPatterns(list);
	}
}
