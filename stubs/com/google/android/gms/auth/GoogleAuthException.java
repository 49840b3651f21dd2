// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served
// on Maven Central: the failure of a token request.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
