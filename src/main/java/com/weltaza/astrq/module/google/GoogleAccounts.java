package com.weltaza.astrq.module.google;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.JsonFactory;
import com.weltaza.astrq.ASTRO;

import java.io.IOException;

/**
 * The Google accounts on the device.
 */
public class GoogleAccounts {
    public static final JsonFactory JSON_FACTORY = AndroidJsonFactory.getDefaultInstance();

    public static Account[] getAccounts() {
        return AccountManager.get(ASTRO.getInstance()).getAccountsByType("com.google");
    }

    public static GoogleAccountInfo getAccountInfo(Account account) throws GoogleAuthException, IOException {
        return new GoogleAccountInfo(GoogleAuthUtil.getAccountId(ASTRO.getInstance(), account.name));
    }
}
