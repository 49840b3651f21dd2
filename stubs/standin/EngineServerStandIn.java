// Stand-in (not the real server): the usage engine's report server and public Wi-Fi probe host, on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the usage engine's report ("MDM") server and for the host of its public Wi-Fi
 * probe, on 127.0.0.1. A POST over HTTPS carries a zlib-compressed XML report: it is kept (with its
 * "checkins" header) and answered with an accepted mdmserver response. The probe, plain HTTP on its
 * own port, answers the probe host's own name, which marks the network as private.
 * At start it makes a key and self-signed certificate for 127.0.0.1 (keytool, a PKCS12 keystore in
 * a temp file) and makes the JVM it runs in trust it, as a device does once its user installs it.
 * Run: java -cp target/classes standin.EngineServerStandIn [port] [probe port] (defaults 8089 and
 * 8094, the engine's engine_report_port and engine_wifi_probe_url settings); it prints the keystore
 * and its password, for another JVM's javax.net.ssl.trustStore.
 */
public final class EngineServerStandIn {
    private static final String PASSWORD = "standin";

    /** The XML of each report received, oldest first. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** The checkins header of each report (null for usage reports). */
    public final List<String> checkins = new CopyOnWriteArrayList<>();
    /** The PKCS12 keystore of the reports' key and certificate (password "standin"). */
    public final File keyStore;

    private final HttpsServer server;
    private final HttpServer probe;

    public EngineServerStandIn(int port) throws IOException, GeneralSecurityException, InterruptedException {
        this(port, 0);
    }

    public EngineServerStandIn(int port, int probePort) throws IOException, GeneralSecurityException, InterruptedException {
        keyStore = File.createTempFile("standin", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance(keyStore, PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handleReport);
        server.start();
        probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), probePort), 0);
        probe.createContext("/", exchange -> answer(exchange, "wifi-test.example"));
        probe.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getProbePort() {
        return probe.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        probe.stop(0);
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        reports.add(new String(new InflaterInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
        checkins.add(String.valueOf(exchange.getRequestHeaders().getFirst("checkins")));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        answer(exchange, "<mdmserver><response status=\"OK\" servertime=\"" + now + "\" currentupdate=\"" + now + "\"/></mdmserver>");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }


    public static void main(String[] args) throws Exception {
        EngineServerStandIn standIn = new EngineServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? Integer.parseInt(args[1]) : 8094);
        System.out.println("Engine server stand-in on https://127.0.0.1:" + standIn.getPort()
                + ", Wi-Fi probe on http://127.0.0.1:" + standIn.getProbePort());
        System.out.println("Keystore " + standIn.keyStore + " (PKCS12, password " + PASSWORD + ")");
    }
}
