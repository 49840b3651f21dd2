// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served
// on Maven Central. No real sign-in: a device account of type com.google gets a token made from
// its name, which the loopback Drive stand-in server (standin.DriveServerStandIn) accepts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    static final String TOKEN_PREFIX = "standin-";

    private GoogleAuthUtil() {
    }

    /** A missing (null) account name fails as the Account constructor does: IllegalArgumentException. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        Account wanted = new Account(accountName, "com.google");
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.equals(wanted)) {
                return TOKEN_PREFIX + accountName;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
    }

    public static void clearToken(Context context, String token) {
        invalidateToken(context, token);
    }

    public static String getAccountId(Context context, String accountName) {
        return accountName;
    }
}
