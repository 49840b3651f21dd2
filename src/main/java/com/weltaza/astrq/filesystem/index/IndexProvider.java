package com.weltaza.astrq.filesystem.index;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.index.IndexContract.FileIndexTable.IndexColumn;
import com.weltaza.astrq.gui.ISort;
import com.weltaza.astrq.search.SearchCriteria;
import com.weltaza.astrq.search.SearchOptions;
import com.weltaza.astrq.util.Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import unnamed.Logger;

/**
 * Handles indexing and searching for files.
 */
public final class IndexProvider implements Handler.Callback {

    private static final String TAG = "IndexProvider";

    /**
     * Removes flagged rows across the whole table, not just under one parent. A purge during one
     * directory's indexing also clears rows flagged by earlier runs.
     */
    private static final String purgeDeletedSql = "DELETE FROM file_index WHERE "
            + IndexColumn.DELETED.name + "=1;";
    /**
     * Flags every row under the given parent except the row whose URI equals the parent itself.
     * Both placeholders are bound to the same parent URI.
     */
    private static final String markChildrenDeletedSql = "UPDATE file_index SET "
            + IndexColumn.DELETED.name + "=1 WHERE "
            + IndexColumn.PARENT.name + "=?"
            + " AND " + IndexColumn.URI.name + "!=?";

    private final Joiner commaJoiner = Joiner.on(",");
    private final IndexDbHelper dbHelper;
    private final Handler handler;
    private final ArrayList<FileInfo> pendingInserts;

    /**
     * Arbitrary distinct message codes that only tell the two kinds of queued work apart.
     */
    private static final int INSERT_FILE = -231143447;
    private static final int INDEX_CHILDREN = -185732761;

    // Insert in bulk after 1000 files
    private static final int MAX_PENDING = 1000;

    private static IndexProvider instance;

    /**
     * Created lazily on first use. The constructor needs the ASTRO instance and its background
     * thread to exist already.
     */
    public static IndexProvider getInstance() {
        if (instance == null) {
            instance = new IndexProvider();
        }
        return instance;
    }

    private IndexProvider() {
        pendingInserts = Lists.newArrayListWithExpectedSize(MAX_PENDING);
        dbHelper = new IndexDbHelper(ASTRO.getInstance());
        handler = new Handler(ASTRO.getInstance().getBackgroundThread().getLooper(), this);
    }
    
    /**
     * Searches for files in the index based on the provided criteria.
     * 
     * @param criteria Search object containing user's search criteria.
     * @param resultListener Listener that should be given batches of results.
     * @return List of FileInfo objects that were found or an empty list if none were found.
     */
    public ArrayList<FileInfo> search(SearchCriteria criteria, ISort sort, SearchOptions options,
            ResultListener resultListener) {
        try {
            Logger.info(TAG, "Searching on index");
            final Cursor cursor = searchCursor(criteria, sort, options);
            try {
                Logger.info(TAG, "Converting cursor to FileInfo");
                return IndexUtil.readFileInfos(cursor, null, resultListener);
            } finally {
                // The cursor is closed even if reading the batches throws.
                cursor.close();
                Logger.info(TAG, "Finished index search");
            }
        } catch (Exception e) {
            Logger.warn(this, e, "Exception while trying to search");
            // Any failure gives an empty list, so callers cannot tell an error apart from no
            // matches.
            return Lists.newArrayListWithCapacity(0);
        }
    }
    
    /**
     * Builds and runs the index query for the given search, applying sort order and limit.
     * It is the responsibility of the caller to close the Cursor.
     * @return Cursor open onto the database.
     */
    public Cursor searchCursor(SearchCriteria criteria, ISort sort, SearchOptions options) {
        Pair<StringBuilder, ArrayList<String>> pair = IndexUtil.buildQuery(criteria, options);
        Logger.debug(TAG, "Created query ", pair.first, " with selection args ", pair.second, " from search ", criteria);
        // Order is appended before the limit because SQL requires ORDER BY to come before LIMIT.
        IndexUtil.appendOrderBy(pair.first, sort);
        IndexUtil.appendLimit(pair.first, options);

        String[] selectionArgs = new String[pair.second.size()];
        pair.second.toArray(selectionArgs);

        Logger.debug(TAG, "Performing query ", pair.first, " with selection args ", pair.second);
        return dbHelper.getReadableDatabase().rawQuery(pair.first.toString(), selectionArgs);
    }

    /**
     * Queues a file to be inserted into the index. An attempt will be made to batch all the
     * inserts together to save on database overhead. Use this when possible if you are indexing
     * file by file.
     * 
     * @param fileInfo File that should be indexed.
     */
    public void queueInsert(FileInfo fileInfo) {
        // Returns at once. The insert happens later on the background thread, in the order
        // messages were sent.
        Message message = handler.obtainMessage(INSERT_FILE, fileInfo);
        handler.sendMessage(message);
    }

    /**
     * Will handle any deletion, insertion and updates required to keep an index of the provided
     * list of FileInfo objects that will be the children of the given Uri.
     * 
     * @param parentUri Uri of the parent directory.
     * @param files List of FileInfo objects who's parentUri is provided.
     */
    public void queueChildren(Uri parentUri, List<FileInfo> files) {
        // The list is read later on the background thread. Changes made to it after this call may
        // reach the index.
        Message message = handler.obtainMessage(INDEX_CHILDREN, Pair.create(parentUri, files));
        handler.sendMessage(message);
    }

    /**
     * Inserts the given list of {@link FileInfo} objects into the index in batches to save on
     * performance.
     */
    public void insertBatch(List<FileInfo> files) {
        try {
            int size = files.size();
            Logger.debug(TAG, "Inserting ", size, " files");
            ArrayList<EnumMap<IndexColumn, Object>> contentValues = 
                    Lists.newArrayListWithCapacity(size);
            for (FileInfo fileInfo : files) {
                EnumMap<IndexColumn, Object> filevalues = IndexUtil.buildFileValues(fileInfo);
                contentValues.add(filevalues);
            }
            dbHelper.bulkInsert(contentValues);
        } catch (Exception e) {
            Logger.error(this, e, "Error encountered while trying to insert file into index");
        }
    }

    /**
     * Handles index updates when we scan a directory.
     * 
     * @param parentUri Uri of the file we're scanning.
     * @param children Children of the parent that we're indexing.
     */
    @SuppressLint("NewApi")
    public void indexChildren(Uri parentUri, List<FileInfo> children) {
        try {
            int size = children.size();
            Logger.verbose(TAG, "Indexing ", size, " children for file ", parentUri);
            // The non-exclusive begin exists only from API 11. Older versions fall back to an
            // exclusive transaction.
            if (Sdk.isAtLeast(11)) {
                dbHelper.getWritableDatabase().beginTransactionNonExclusive();
            } else {
                dbHelper.getWritableDatabase().beginTransaction();
            }
            // Marking, inserting and purging run in one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back, so
            // the children are never left half-flagged.
            try {
                // Mark all children as deleted
                dbHelper.executeSql(markChildrenDeletedSql, Arrays.asList(parentUri, parentUri));

                // Insert records for any children that we may not have
                if (size > 0) {
                    ArrayList<EnumMap<IndexColumn, Object>> filevalues =
                            Lists.newArrayListWithCapacity(size);
                    for (FileInfo fileInfo : children) {
                        EnumMap<IndexColumn, Object> values = IndexUtil.buildFileValues(fileInfo);
                        filevalues.add(values);
                    }
                    dbHelper.bulkInsert(filevalues);
                }

                // Purge any deleted children
                purgeDeleted();

                // Mark transaction as successful
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            } finally {
                // Must run even on failure, otherwise the transaction stays open on the writable
                // database.
                dbHelper.getWritableDatabase().endTransaction();
            }
        } catch (Exception e) {
            Logger.error(this, e, "Error while trying to insert children into index");
        }
    }

    /**
     * Removes entries from the database marked as deleted.
     */
    private void purgeDeleted() {
        int deleted = dbHelper.executeSql(purgeDeletedSql, ImmutableSet.of());
        Logger.debug(TAG, "Deleted ", deleted, " entries");
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case INSERT_FILE: {
                // pendingInserts is only touched here, on the handler's background thread, so it
                // needs no locking.
                pendingInserts.add((FileInfo) msg.obj);
                // Flushes when the batch reaches MAX_PENDING or when no other INSERT_FILE message
                // is waiting. A lone insert is therefore written at once instead of waiting for
                // the batch to fill.
                if (pendingInserts.size() >= MAX_PENDING ||
                        !handler.hasMessages(INSERT_FILE)) {
                    Logger.trace(TAG, "Performing batch insert of files");
                    insertBatch(pendingInserts);
                    Logger.trace(TAG, "Finished batch insert of files");
                    // The batch is cleared even if insertBatch failed, because insertBatch logs
                    // and swallows errors. Files from a failed batch are dropped.
                    pendingInserts.clear();
                }
            }
                break;
            case INDEX_CHILDREN: {
                @SuppressWarnings("unchecked")
                Pair<Uri, List<FileInfo>> pair = (Pair<Uri, List<FileInfo>>) msg.obj;
                indexChildren(pair.first, pair.second);
            }
                break;
        }

        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }

    /**
     * Removes all entries from the index database.
     */
    public void clearIndex() {
        dbHelper.deleteAll();
    }

    /**
     * @return The number of entries in the index.
     */
    public int countEntries() {
        int entries = 0;
        try {
            Cursor countCursor = dbHelper.getWritableDatabase()
                                         .rawQuery("SELECT count(*) FROM file_index", null);
            // An unreadable count is reported as 0, the same as an empty index.
            if (countCursor == null) return 0;

            countCursor.moveToFirst();
            entries = countCursor.getInt(0);
            countCursor.close();
        } catch (Exception e) {
            Logger.error(this, e);
        }
        return entries;
    }

    public interface ResultListener {
        void onResults(List<FileInfo> results);
    }

    public ArrayList<FileInfo> queryByUris(Collection<Uri> uris) {
        try {
            StringBuilder query = new StringBuilder(100);
            query.append("SELECT * FROM file_index WHERE ");
            int numFileUris = uris.size();
            // Adds one placeholder per URI. Arguments are filled in the collection's iteration
            // order to match them.
            IndexUtil.appendColumnIn(query, IndexColumn.URI, numFileUris);
            String[] selectionArgs = new String[numFileUris];
            int i = 0;
            for (Uri uri : uris)
            {
                selectionArgs[i++] = uri.toString();
            }
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query.toString(), selectionArgs);
            try {
                return IndexUtil.readFileInfos(cursor, null);
            }
            finally {
                cursor.close();
            }
        } catch (Exception e) {
            // As in search, a failed lookup returns an empty list.
            Logger.warn(this, e, "Exception while trying to search");
            return Lists.newArrayListWithCapacity(0);
        }
    }

    public boolean supportsIndex() {
        return true;
    }

}
