// Stand-in (not the real service): the Zendesk Support server's requests API, on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for a Zendesk Support server on 127.0.0.1: POST /api/v2/requests.json keeps the JSON
 * ticket it is sent (request and requester) and answers 201 with it; GET answers every ticket kept,
 * as a JSON array. The app reaches it through the zendesk_url setting.
 * Run: java -cp target/classes standin.ZendeskServerStandIn [port] (default 8095).
 */
public final class ZendeskServerStandIn {
    private final List<String> tickets = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ZendeskServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/requests.json", this::requests);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tickets received, oldest first, each as the JSON it came in. */
    public List<String> tickets() {
        return tickets;
    }

    private void requests(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            body = bytes.toString("UTF-8");
            tickets.add(body);
            status = 201;
        } else {
            body = "[" + String.join(",", tickets) + "]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ZendeskServerStandIn server = new ZendeskServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("Zendesk stand-in on 127.0.0.1:" + server.getPort());
    }
}
