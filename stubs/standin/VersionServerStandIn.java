// Stand-in (not the real service): the maker's version server ("angelfish") that the version check asks, on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET /check_for_update on 127.0.0.1 with its own latest version and the store page of the
 * package the request names (mdm_package), whatever version the request has; a request without a
 * package gets 400. The app reaches it through the settings angelfish_server, angelfish_server_protocol
 * and angelfish_server_port. Run: java -cp target/classes standin.VersionServerStandIn [port] [latest
 * version] (defaults 8097 and 7.1.0).
 */
public final class VersionServerStandIn {
    public volatile String latestVersion;
    public volatile Map<String, String> lastRequest;
    private final HttpServer server;

    public VersionServerStandIn(int port, String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/check_for_update", this::check);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> request = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            request.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        lastRequest = request;
        String pkg = request.get("mdm_package");
        boolean known = pkg != null && !pkg.isEmpty();
        byte[] body = (known ? "{\"latest_version_display_string\":\"" + latestVersion
                + "\",\"install_uri\":\"market://details?id=" + pkg + "\"}" : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(known ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        VersionServerStandIn server = new VersionServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8097,
                args.length > 1 ? args[1] : "7.1.0");
        System.out.println("Version server stand-in on 127.0.0.1:" + server.getPort());
    }
}
