package com.weltaza.astrq.gui.dialogs.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import unnamed.AppBackupDirDialog;
import unnamed.BaseActivity;
import unnamed.SetStartScreenDialog;
import unnamed.TargetChooserDialog;

/**
 * Shows the dialog its "dialog.type" extra names over the screen below, and closes with it.
 */
public class PreferenceDialogActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (savedInstanceState != null) {
            return;
        }
        String type = String.valueOf(getIntent().getStringExtra("dialog.type"));
        DialogFragment dialog;
        switch (type) {
            case "SetStartScreen":
                dialog = SetStartScreenDialog.newInstance();
                break;
            case "SetAppBackupDir":
                dialog = AppBackupDirDialog.newInstance();
                break;
            case "TargetChooser":
                dialog = TargetChooserDialog.newInstance();
                break;
            default:
                finish();
                return;
        }
        // On the back stack, so that the dialog's dismissal pops it and closes this screen.
        dialog.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), type);
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }
}
