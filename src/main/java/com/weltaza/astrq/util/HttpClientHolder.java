package com.weltaza.astrq.util;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * The one HTTP transport the cloud clients share.
 */
public class HttpClientHolder {
    public static final HttpTransport transport = new NetHttpTransport();
}
