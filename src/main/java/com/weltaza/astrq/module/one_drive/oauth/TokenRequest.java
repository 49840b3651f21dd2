/*
 * Trades an authorization code for tokens. The caller sets code and redirect_uri, and execute
 * posts them together with the configured client id and secret to OneDriveConfig.tokenUri. The
 * response body is then parsed into a TokenResponse. PACKER lets the request itself be stored as
 * JSON, keeping code, redirect_uri and grant_type but not the client credentials.
 */
package com.weltaza.astrq.module.one_drive.oauth;

import android.net.Uri;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;
import com.weltaza.astrq.module.one_drive.OneDriveConfig;
import com.weltaza.astrq.util.HttpClientHolder;

import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;

public class TokenRequest implements Packable {

    public static final Packer<TokenRequest> PACKER = new Packer<TokenRequest>() {
        @Override
        public JsonBundle pack(TokenRequest obj) {
            JsonBundle bundle = new JsonBundle();
            bundle.putString("code", obj.code);
            bundle.putString("redirect_uri", obj.redirect_uri);
            bundle.putEnum("grant_type", obj.grant_type);
            return bundle;
        }

        @Override
        public TokenRequest readResponse(JsonBundle bundle) {
            // Starting from a fresh object means each missing key keeps the field default: null
            // for the strings and AUTHORIZATION_CODE for grant_type.
            TokenRequest obj = new TokenRequest();
            obj.code = bundle.getString("code", obj.code);
            obj.redirect_uri = bundle.getString("redirect_uri", obj.redirect_uri);
            obj.grant_type = (GrantType) bundle.getEnum("grant_type", obj.grant_type);
            return obj;
        }
    };

    @Override public String getTag() {
        return "TokenRequest";
    }
    public String code = null;
    public String redirect_uri = null;
    /**
     * Its toString becomes the grant_type form value in execute.
     */
    public GrantType grant_type = GrantType.AUTHORIZATION_CODE;

    /**
     * Returns null on any exception, which is logged at debug level. Set code first; a null
     * grant_type throws inside the try and also ends in that null.
     */
    public TokenResponse execute() {
        try {
            final Uri tokenUri = OneDriveConfig.tokenUri;
            Map<String, String> map = new HashMap<>(5);
            map.put("client_id", OneDriveConfig.activeClientId);
            map.put("code", code);
            map.put("redirect_uri", redirect_uri);
            map.put("grant_type", grant_type.toString());
            map.put("client_secret", OneDriveConfig.activeClientSecret);
            UrlEncodedContent content = new UrlEncodedContent(map);
            HttpRequestFactory requestFactory = HttpClientHolder.httpTransport.createRequestFactory();
            HttpResponse response = requestFactory.buildPostRequest(new GenericUrl(tokenUri.toString()), content).execute();
            try {
                return (TokenResponse) JsonMapper.parse(response.parseAsString(), "TokenResponse");
            } finally {
                // Disconnects after parsing, including when parsing throws.
                response.disconnect();
            }
        } catch (Exception e) {
            Logger.debug(this, e);
        }
        return null;
    }
}
