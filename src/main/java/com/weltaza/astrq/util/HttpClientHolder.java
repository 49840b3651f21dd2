package com.weltaza.astrq.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * The app's one HTTP transport for google-http-client requests.
 */
public final class HttpClientHolder {
    public static final HttpTransport httpTransport = new NetHttpTransport();

    /** Whether the device has a connected network. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private HttpClientHolder() {
    }
}
