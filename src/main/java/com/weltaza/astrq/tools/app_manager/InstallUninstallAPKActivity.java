package com.weltaza.astrq.tools.app_manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import java.io.File;

import unnamed.MimeType;

/**
 * Hands each listed package to the system uninstaller (action 2) or each listed APK to the
 * installer (action 1).
 */
public class InstallUninstallAPKActivity extends Activity {
    static final String EXTRA = "com.weltaza.astrq.tools.install_uninstall_apk_activity";
    static final String PACKAGE_LIST_KEY = "com.weltaza.astrq.tools.package_list_key";
    static final String ACTION_ID_KEY = "com.weltaza.astrq.tools.action_id_key";
    static final int INSTALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(EXTRA);
        boolean install = bundle.getInt(ACTION_ID_KEY) == INSTALL;
        for (String item : bundle.getStringArrayList(PACKAGE_LIST_KEY)) {
            Intent intent = install
                    ? new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(this,
                            "com.weltaza.astrq.fileprovider", new File(Uri.parse(item).getPath())), MimeType.APK.toString())
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    : new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item));
            startActivity(intent);
        }
        finish();
    }
}
