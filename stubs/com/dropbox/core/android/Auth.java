// Stand-in for the Dropbox sign-in (com.dropbox.core.android.Auth of dropbox-core-sdk, whose
// AuthActivity hands over to Dropbox's app or web page). No real sign-in: starting it issues a
// token that the loopback Dropbox stand-in server (standin.DropboxServerStandIn) accepts.
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {
    private static String token;

    public static synchronized void startOAuth2Authentication(Context context, String appKey) {
        token = "standin-" + appKey + "-" + UUID.randomUUID();
    }

    /** The token of the sign-in that ended last, handed back once; null when there is none. */
    public static synchronized String getOAuth2Token() {
        String signedIn = token;
        token = null;
        return signedIn;
    }
}
