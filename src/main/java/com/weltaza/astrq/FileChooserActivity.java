package com.weltaza.astrq;

import android.content.Intent;
import android.os.Bundle;

/**
 * The main screen in picker mode: ACTION_GET_CONTENT or ACTION_PICK picks a file,
 * ACTION_OPEN_DOCUMENT_TREE a folder. The screens ask which picker runs.
 */
public class FileChooserActivity extends MainActivity2 {
    private static String pickAction;

    public static boolean isFilePicker() {
        return Intent.ACTION_GET_CONTENT.equals(pickAction) || Intent.ACTION_PICK.equals(pickAction);
    }

    public static boolean isFolderPicker() {
        return Intent.ACTION_OPEN_DOCUMENT_TREE.equals(pickAction);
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
