/*
 * Holds the authorization code returned by the OneDrive OAuth flow and converts it to and from a
 * JsonBundle through PACKER, under the tag string that getTag returns.
 */
package com.weltaza.astrq.module.one_drive.oauth;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class AuthorizeResponse implements Packable {

    public static final Packer<AuthorizeResponse> PACKER = new Packer<AuthorizeResponse>() {
        @Override
        public JsonBundle pack(AuthorizeResponse obj) {
            JsonBundle bundle = new JsonBundle();
            bundle.putString("code", obj.code);
            return bundle;
        }

        @Override
        public AuthorizeResponse readResponse(JsonBundle bundle) {
            // A bundle without a code yields an empty string rather than null.
            return new AuthorizeResponse(bundle.getString("code", ""));
        }
    };

    @Override public String getTag() {
        return "AuthorizeResponse";
    }

    public final String code;

    public AuthorizeResponse(String code) {
        this.code = code;
    }
}
