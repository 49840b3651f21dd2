package com.weltaza.astrq.module.one_drive;

import android.net.Uri;

import com.weltaza.astrq.R;
import com.weltaza.astrq.util.AppResources;

/**
 * Where the OneDrive (Live Connect) API and its sign-in server are, and the app's client
 * credentials there; all taken from the onedrive_* settings.
 */
public final class OneDriveConfig {
    public static Uri apiBaseUri, authorizeUri, tokenUri, logoutUri, redirectUri;
    public static final String activeClientId = AppResources.getString(R.string.onedrive_client_id);
    public static final String activeClientSecret = AppResources.getString(R.string.onedrive_client_secret);

    static {
        use(Uri.parse(AppResources.getString(R.string.onedrive_api_server)),
                Uri.parse(AppResources.getString(R.string.onedrive_login_server)));
    }

    static void use(Uri apiServer, Uri loginServer) {
        apiBaseUri = apiServer.buildUpon().appendPath("v5.0").build();
        authorizeUri = loginServer.buildUpon().appendPath("oauth20_authorize.srf").build();
        tokenUri = loginServer.buildUpon().appendPath("oauth20_token.srf").build();
        logoutUri = loginServer.buildUpon().appendPath("oauth20_logout.srf").build();
        redirectUri = loginServer.buildUpon().appendPath("oauth20_desktop.srf").build();
    }

    private OneDriveConfig() {
    }
}
