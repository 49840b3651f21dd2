package com.weltaza.astrq.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.ContentFile;
import unnamed.MimeType;

/**
 * Lends the app's local files to other apps as content://AUTHORITY/file/path.
 */
public class FileContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.weltaza.astrq.files";

    /**
     * The content uri of a file uri: scheme:///path becomes content://AUTHORITY/scheme/path.
     */
    public static Uri toContentUri(Uri uri) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(uri.getScheme()).appendEncodedPath(uri.getEncodedPath().substring(1)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MimeType.fromFileName(uri.getLastPathSegment()).toString();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(ContentFile.toFileUri(uri).getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        FileInfo info = FileSystem.getInstance().getFile(ContentFile.toFileUri(uri)).getFileInfo();
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        cursor.addRow(new Object[] { info.name, info.size });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
