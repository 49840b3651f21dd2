/*
 * Exchanges a stored refresh token for a new token by posting a URL-encoded form to
 * OneDriveConfig.tokenUri and parsing the body as a TokenResponse; set refresh_token and
 * redirect_uri before calling execute.
 */
package com.weltaza.astrq.module.one_drive.oauth;

import android.net.Uri;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.OneDriveConfig;
import com.weltaza.astrq.util.HttpClientHolder;

import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;

public class RefreshTokenRequest {

    public String refresh_token;
    public String redirect_uri;

    /**
     * Returns null instead of throwing when building, sending, reading or parsing the request
     * fails; the exception is only logged at debug level.
     */
    public TokenResponse execute() {
        try {
            final Uri tokenUri = OneDriveConfig.tokenUri;
            Map<String, String> map = new HashMap<>(5);
            map.put("client_id", OneDriveConfig.activeClientId);
            map.put("client_secret", OneDriveConfig.activeClientSecret);
            map.put("redirect_uri", redirect_uri);
            map.put("refresh_token", refresh_token);
            map.put("grant_type", "refresh_token");
            UrlEncodedContent content = new UrlEncodedContent(map);
            HttpRequestFactory requestFactory = HttpClientHolder.httpTransport.createRequestFactory();
            HttpResponse response = requestFactory.buildPostRequest(new GenericUrl(tokenUri.toString()), content).execute();
            try {
                // Parses with the same tag string that TokenResponse.getTag returns.
                return (TokenResponse) JsonMapper.parse(response.parseAsString(), "TokenResponse");
            } finally {
                // Runs whether or not parsing succeeds, so the connection is released on both
                // paths.
                response.disconnect();
            }
        } catch (Exception e) {
            Logger.debug(this, e);
        }
        return null;
    }
}
