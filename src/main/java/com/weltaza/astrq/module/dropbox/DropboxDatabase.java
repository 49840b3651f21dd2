package com.weltaza.astrq.module.dropbox;

import android.database.sqlite.SQLiteDatabase;

import com.weltaza.astrq.preference.AstroPreferences;

import unnamed.Shortcut;
import unnamed.ShortcutBase;
import unnamed.ShortcutManager;

/**
 * Upgrade of astrodb from version 12, when Dropbox moved to its v2 API: the Dropbox accounts signed
 * in before are removed, as shortcuts and as search targets, so that they are signed in again.
 */
public final class DropboxDatabase {

    private DropboxDatabase() {
    }

    public static void upgrade(SQLiteDatabase db) {
        AstroPreferences prefs = AstroPreferences.getInstance();
        for (Shortcut account : ShortcutManager.getShortcutsDescending(db, ShortcutBase.ShortcutType.ACCOUNT)) {
            if ("dropbox".equals(account.getUri().getScheme())) {
                ShortcutManager.deleteShortcut(account, db);
                prefs.searchTargets.remove(account.getUri());
            }
        }
        prefs.savePreferences();
    }
}
