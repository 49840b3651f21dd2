package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls of the engine. The base URL is where the request goes; the host name the code gives
 * is sent as the Host header.
 */
public final class ApiRequests {
    /**
     * Header that lists the check-in reason codes of a check-in report, e.g. "#1#3#".
     */
    public static final String checkinsHeader = "checkins";

    /**
     * GET baseUrl/path?query on a background thread.
     */
    public static void sendGet(final String baseUrl, final String host, final String path, final String query, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send("GET", baseUrl + "/" + path + "?" + query, host, null, null, 0, handler);
            }
        }, "ApiRequests").start();
    }

    /**
     * POSTs size bytes of the body with the given headers and answers on the calling thread.
     */
    public static void post(String url, Map<String, String> headers, InputStream body, long size, ResponseHandler handler) {
        send("POST", url, null, headers, body, size, handler);
    }

    private static void send(String method, String url, String host, Map<String, String> headers, InputStream body, long size, ResponseHandler handler) {
        int status = 0;
        byte[] response = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (host != null) {
                connection.setRequestProperty("Host", host);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(size);
                try (OutputStream out = connection.getOutputStream()) {
                    copy(body, out);
                }
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, bytes);
                in.close();
            }
            response = bytes.toByteArray();
        } catch (IOException e) {
            Logger2.w("ApiRequests", method + " " + url + " failed: " + e.getMessage());
        }
        if (status >= 200 && status < 300) {
            handler.onSuccess(status, response);
        } else {
            handler.onFailure(status, response);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
