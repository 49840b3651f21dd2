package com.weltaza.astrq.module.google;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.common.base.Optional;

import unnamed.SecureStore;

/**
 * The web sign-in's access tokens (used without Play services), kept in the credential store by
 * account.
 */
public class OAuthCredentials {
    static String keyFor(String email) {
        return "googledrive:" + email;
    }

    public static Optional<GoogleCredential> getCredential(String email) {
        Optional<String> token = SecureStore.instance.get(keyFor(email));
        if (!token.isPresent()) {
            return Optional.absent();
        }
        return Optional.of(new GoogleCredential().setAccessToken(token.get()));
    }
}
