// Stand-in (not the real server): the usage engine's report server and public Wi-Fi probe host, on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the usage engine's report ("MDM") server and for the host of its public Wi-Fi
 * probe, on 127.0.0.1. A POST carries a zlib-compressed XML report: it is kept (with its
 * "checkins" header) and answered with an accepted mdmserver response. The probe path answers the
 * probe host's own name, which marks the network as private.
 * Run: java -cp target/classes standin.EngineServerStandIn [port] (default 8089, the engine's
 * engine_report_port setting).
 */
public final class EngineServerStandIn {
    /** The XML of each report received, oldest first. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** The checkins header of each report (null for usage reports). */
    public final List<String> checkins = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public EngineServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        if ("POST".equals(exchange.getRequestMethod())) {
            reports.add(new String(new InflaterInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
            checkins.add(String.valueOf(exchange.getRequestHeaders().getFirst("checkins")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = format.format(new Date());
            body = "<mdmserver><response status=\"OK\" servertime=\"" + now + "\" currentupdate=\"" + now + "\"/></mdmserver>";
        } else {
            body = "wifi-test.example";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }


    public static void main(String[] args) throws IOException {
        EngineServerStandIn standIn = new EngineServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Engine server stand-in on 127.0.0.1:" + standIn.getPort());
    }
}
