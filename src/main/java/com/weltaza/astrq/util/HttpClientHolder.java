package com.weltaza.astrq.util;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * The app's one HTTP transport for google-http-client requests.
 */
public final class HttpClientHolder {
    public static final HttpTransport httpTransport = new NetHttpTransport();

    private HttpClientHolder() {
    }
}
