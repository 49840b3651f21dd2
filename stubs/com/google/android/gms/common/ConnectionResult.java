// Stand-in for Google Play services base (com.google.android.gms:play-services-base), not served
// on Maven Central: the status codes the app tests.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
