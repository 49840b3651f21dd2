/*
 * Holds the tokens issued by the OneDrive token endpoint, plus acquired_on, a time in epoch
 * seconds. PACKER converts all of these to and from a JsonBundle. shouldRefresh compares
 * acquired_on and expires_in with the current time to decide whether the access token is near
 * expiry.
 */
package com.weltaza.astrq.module.one_drive.oauth;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class TokenResponse implements Packable {

    public static final Packer<TokenResponse> PACKER = new Packer<TokenResponse>() {
        @Override
        public JsonBundle pack(TokenResponse response) {
            JsonBundle bundle = new JsonBundle();
            bundle.putString("access_token", response.access_token);
            bundle.putString("authentication_token", response.authentication_token);
            bundle.putString("code", response.code);
            bundle.putLong("expires_in", response.expires_in);
            bundle.putString("refresh_token", response.refresh_token);
            bundle.putString("scope", response.scope);
            bundle.putString("state", response.state);
            bundle.putString("token_type", response.token_type);
            bundle.putLong("acquired_on", response.acquired_on);
            return bundle;
        }

        @Override
        public TokenResponse readResponse(JsonBundle bundle) {
            TokenResponse response = new TokenResponse();
            response.access_token = bundle.getString("access_token", null);
            response.authentication_token = bundle.getString("authentication_token", null);
            response.code = bundle.getString("code", null);
            // A missing expires_in reads as 0, so shouldRefresh returns true at once for such a
            // token.
            response.expires_in = bundle.getLong("expires_in", 0l).longValue();
            response.refresh_token = bundle.getString("refresh_token", null);
            response.scope = bundle.getString("scope", null);
            response.state = bundle.getString("state", null);
            response.token_type = bundle.getString("token_type", null);
            // A bundle without acquired_on is stamped with the time of reading, in seconds.
            response.acquired_on = bundle.getLong("acquired_on", (System.currentTimeMillis() / 1000));
            return response;
        }
    };

    public static boolean shouldRefresh(TokenResponse value) {
        // Refreshes 100 seconds early: with acquired_on 1000 and expires_in 3600 the cutoff is
        // 4500, so this is false at second 4500 and true from 4501. expires_in must be non-null,
        // because it is unboxed.
        return (System.currentTimeMillis() / 1000 - (value.acquired_on + value.expires_in - 100)) > 0;
    }

    @Override public String getTag() {
        return "TokenResponse";
    }

    public String access_token = null;
    public String authentication_token = null;
    public String code = null;
    public Long expires_in = null;
    public String refresh_token = null;
    public String scope = null;
    public String state = null;
    public String token_type = null;
    /**
     * Epoch seconds, matching the unit of expires_in, taken when the object is constructed.
     */
    public long acquired_on = (System.currentTimeMillis() / 1000);
}
