/*
 * Builds the OneDrive OAuth authorization Uri from public fields that callers can override one by
 * one before calling build; the defaults come from OneDriveConfig, the device locale and the enum
 * values, and the finished Uri is logged and returned.
 */
package com.weltaza.astrq.module.one_drive.oauth;

import android.net.Uri;
import android.text.TextUtils;

import com.weltaza.astrq.module.one_drive.OneDriveConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.Logger;

/**
 * This class is used to build the url for the OneDrive
 * oauth authorization request.
 */
public class AuthorizeUrlBuilder {

    public String clientId = OneDriveConfig.activeClientId;
    /**
     * Defaults to four scopes; because this is a HashSet, their order in the joined scope
     * parameter is not fixed.
     */
    public Set<Scope> scopes = new HashSet<Scope>() {{
        add(Scope.BASIC);
        add(Scope.OFFLINE_ACCESS);
        add(Scope.SIGN_IN);
        add(Scope.ONEDRIVE_UPDATE);
    }};
    public DisplayType displayType = DisplayType.ANDROID_PHONE;
    public ResponseType responseType = ResponseType.CODE;
    /**
     * Uses the Locale.toString form, such as en_US, read once when the builder is created.
     */
    public String locale = Locale.getDefault().toString();
    public String redirectUri = OneDriveConfig.redirectUri.toString();

    /**
     * Build the uri for the oauth authorization request.
     *
     * @return Uri to launch oauth flow
     */
    public Uri build() {
        StringBuilder sb = new StringBuilder();

        // Each Scope is joined by its toString wire value, for example "wl.basic wl.signin ...";
        // the Uri builder percent-encodes the spaces.
        String scopesString = TextUtils.join(" ", scopes);

        Uri uri = OneDriveConfig.authorizeUri.buildUpon()
                                             .appendQueryParameter("client_id", clientId)
                                             .appendQueryParameter("scope", scopesString)
                                             .appendQueryParameter("display", displayType.toString())
                                             .appendQueryParameter("response_type", responseType.toString())
                                             .appendQueryParameter("locale", locale)
                                             .appendQueryParameter("redirect_uri", redirectUri)
                                             .build();

        // The logged Uri includes the client id and the redirect Uri.
        Logger.debug(this, "BUILDING AUTHORIZATION REQUEST ", uri.toString());
        return uri;
    }
}
