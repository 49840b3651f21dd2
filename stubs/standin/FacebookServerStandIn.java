// Stand-in (not the real service): Facebook's login dialog and the Graph API's "me", on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for Facebook's sign-in on 127.0.0.1, without real authentication: /dialog/oauth answers
 * every request by redirecting to its redirect_uri with the token in the fragment (or with
 * error=access_denied when refuse is set); /me answers the user for that token, and a Graph error
 * for any other. Point the app at it with the settings facebook_dialog_url
 * (http://127.0.0.1:port/dialog/oauth) and facebook_graph_url (http://127.0.0.1:port/).
 * Run: java -cp target/classes standin.FacebookServerStandIn [port] (default 8092).
 */
public final class FacebookServerStandIn {
    public static final String TOKEN = "standin-token", USER_ID = "100001", USER_NAME = "Standin User";
    public volatile boolean refuse;
    private final HttpServer server;

    public FacebookServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dialog/oauth", this::dialog);
        server.createContext("/me", this::me);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dialog(HttpExchange exchange) throws IOException {
        String redirect = null;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("redirect_uri=")) {
                redirect = java.net.URLDecoder.decode(pair.substring(13), "UTF-8");
            }
        }
        exchange.getResponseHeaders().set("Location", refuse ? redirect + "?error=access_denied"
                : redirect + "#access_token=" + TOKEN + "&expires_in=5183999");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void me(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        boolean valid = query.contains("access_token=" + TOKEN) || auth.endsWith(" " + TOKEN);
        String body = valid
                ? "{\"id\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\",\"gender\":\"female\",\"age_range\":{\"min\":21}}"
                : "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(valid ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FacebookServerStandIn server = new FacebookServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Facebook stand-in on 127.0.0.1:" + server.getPort());
    }
}
