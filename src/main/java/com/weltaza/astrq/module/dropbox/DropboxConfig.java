package com.weltaza.astrq.module.dropbox;

import android.net.Uri;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.util.AppResources;

import java.io.IOException;

/**
 * Where the Dropbox API v2 servers are (the dropbox_api_server and dropbox_content_server settings)
 * and the app's key there: the client's requests to Dropbox's hosts go to these servers.
 */
public final class DropboxConfig {
    private static Uri apiServer, contentServer;

    private static final DbxRequestConfig requestConfig = new DbxRequestConfig("astrq", null, new HttpRequestor() {
        private final HttpRequestor http = StandardHttpRequestor.INSTANCE;

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return http.doGet(onServer(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return http.startPost(onServer(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return http.startPut(onServer(url), headers);
        }
    });

    static {
        use(Uri.parse(AppResources.getString(R.string.dropbox_api_server)),
                Uri.parse(AppResources.getString(R.string.dropbox_content_server)));
    }

    static void use(Uri apiServer, Uri contentServer) {
        DropboxConfig.apiServer = apiServer;
        DropboxConfig.contentServer = contentServer;
    }

    /** The client's https://host/path on the server that the settings name for that host. */
    private static String onServer(String url) {
        Uri request = Uri.parse(url);
        Uri server = DbxHost.DEFAULT.getContent().equals(request.getHost()) ? contentServer : apiServer;
        return server + request.getEncodedPath();
    }

    /** A client of the API that carries the account's token. */
    public static DbxClientV2 newClient(String accessToken) {
        return new DbxClientV2(requestConfig, accessToken);
    }

    public static String getAppKey() {
        return AppResources.getString(R.string.dropbox_app_key);
    }

    private DropboxConfig() {
    }
}
