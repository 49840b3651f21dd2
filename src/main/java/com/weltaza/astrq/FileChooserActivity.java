package com.weltaza.astrq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astrq.provider.FileContentProvider;

/**
 * The main screen in picker mode: ACTION_GET_CONTENT or ACTION_PICK picks a file,
 * ACTION_OPEN_DOCUMENT_TREE a folder. The screens ask which picker runs; the file panel hands the
 * pick back through {@link #pick(Uri)}.
 */
public class FileChooserActivity extends MainActivity2 {
    private static String pickAction;

    public static boolean isFilePicker() {
        return Intent.ACTION_GET_CONTENT.equals(pickAction) || Intent.ACTION_PICK.equals(pickAction);
    }

    public static boolean isFolderPicker() {
        return Intent.ACTION_OPEN_DOCUMENT_TREE.equals(pickAction);
    }

    /** Returns the picked file (a local one as this app's content uri, readable) or folder to the caller. */
    public void pick(Uri uri) {
        Uri result = isFilePicker() && "file".equals(uri.getScheme()) ? FileContentProvider.toContentUri(uri) : uri;
        setResult(RESULT_OK, new Intent().setData(result).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pickAction = getIntent().getAction();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        pickAction = null;
        super.onDestroy();
    }
}
