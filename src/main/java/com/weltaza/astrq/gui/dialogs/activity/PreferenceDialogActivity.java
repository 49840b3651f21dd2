package com.weltaza.astrq.gui.dialogs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import unnamed.AppBackupDirDialog;
import unnamed.AppDialogFragment;
import unnamed.BaseActivity;
import unnamed.FirebasePushDialog;
import unnamed.SetStartScreenDialog;
import unnamed.TargetChooserDialog;

/**
 * Shows the dialog its "dialog.type" extra names, from the intent's extras, and closes with it.
 */
public class PreferenceDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment fragment) {
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            AppDialogFragment dialog = createDialog(String.valueOf(getIntent().getStringExtra("dialog.type")));
            if (dialog == null) {
                finish();
            } else {
                dialog.show(getSupportFragmentManager(), dialog.getDialogTag());
            }
        }
    }

    /** The dialog of a type, or null for a type this activity does not show. */
    protected AppDialogFragment createDialog(String type) {
        switch (type) {
            case "FirebasePush":
                return FirebasePushDialog.newInstance(getIntent().getExtras());
            case "SetStartScreen":
                return SetStartScreenDialog.newInstance();
            case "SetAppBackupDir":
                return AppBackupDirDialog.newInstance();
            case "TargetChooser":
                return TargetChooserDialog.newInstance();
            default:
                return null;
        }
    }
}
