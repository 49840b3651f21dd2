// Stand-in (not the real server): the Dropbox API v2 on loopback, one account's files kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the calls the app's Dropbox client (dropbox-core-sdk) makes, as the API and content host:
 * POST /2/files/get_metadata, list_folder, delete, copy, move, create_folder (JSON bodies) and
 * /2/files/download, upload, get_thumbnail (argument in the Dropbox-API-Arg header, metadata back in
 * Dropbox-API-Result). Requests need "Authorization: Bearer standin-..." (what the Auth stand-in
 * hands out) that is not in {@link #refused}, else 401. No real authentication.
 * Run: java -cp target/classes:<gson> standin.DropboxServerStandIn [port] (default 8093, the
 * dropbox_api_server and dropbox_content_server settings).
 */
public final class DropboxServerStandIn {
    /** The files by lower-case path ("/docs/a.txt"); a folder has no content. The root "" is implicit. */
    private final Map<String, Entry> files = new TreeMap<>();
    /** Tokens the server refuses, as if expired or revoked. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private int ids;

    private static final class Entry {
        final String path, id;
        final byte[] content;

        Entry(String path, String id, byte[] content) {
            this.path = path;
            this.id = id;
            this.content = content;
        }
    }

    public DropboxServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/2/files/", exchange -> answer(exchange, exchange.getRequestBody().readAllBytes()));
        server.setExecutor(threads);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdown();
    }

    /** Puts a file at path (a folder when content is null). */
    public synchronized void put(String path, byte[] content) {
        files.put(path.toLowerCase(), new Entry(path, "id:" + ++ids, content));
    }

    /** Each request is read whole before it is answered, one at a time. */
    /** The content of the file at path; null when there is no file there. */
    public synchronized byte[] get(String path) {
        Entry entry = files.get(path.toLowerCase());
        return entry == null ? null : entry.content;
    }

    private synchronized void answer(HttpExchange exchange, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer standin-") || refused.contains(auth.substring(7))) {
            error(exchange, 401, "invalid_access_token", null);
            return;
        }
        String call = exchange.getRequestURI().getPath().substring("/2/files/".length());
        String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonObject arg = JsonParser.parseString(header != null ? header : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String path = arg.has("path") ? arg.get("path").getAsString() : null;
        Entry entry = path == null ? null : files.get(path.toLowerCase());
        boolean isRoot = "".equals(path) || "/".equals(path);
        switch (call) {
            case "get_metadata":
                if (entry == null) error(exchange, 409, "path", "not_found");
                else json(exchange, metadata(entry));
                break;
            case "list_folder":
                if (!isRoot && (entry == null || entry.content != null)) {
                    error(exchange, 409, "path", "not_found");
                    break;
                }
                JsonObject list = new JsonObject();
                list.add("entries", new JsonArray());
                for (Entry child : files.values()) {
                    if (parentOf(child.path).equalsIgnoreCase(isRoot ? "" : path)) {
                        list.getAsJsonArray("entries").add(metadata(child));
                    }
                }
                list.addProperty("cursor", "all");
                list.addProperty("has_more", false);
                json(exchange, list);
                break;
            case "delete":
                if (entry == null) {
                    error(exchange, 409, "path_lookup", "not_found");
                } else {
                    files.keySet().removeIf(key -> key.equals(entry.path.toLowerCase()) || key.startsWith(entry.path.toLowerCase() + "/"));
                    json(exchange, metadata(entry));
                }
                break;
            case "copy":
            case "move":
                relocate(exchange, arg.get("from_path").getAsString(), arg.get("to_path").getAsString(), call.equals("move"));
                break;
            case "create_folder":
                if (entry != null) {
                    error(exchange, 409, "path", "conflict");
                } else {
                    put(path, null);
                    json(exchange, metadata(files.get(path.toLowerCase())));
                }
                break;
            case "upload":
                if (entry != null && "add".equals(tag(arg.get("mode")))) {
                    error(exchange, 409, "path", "conflict");
                } else {
                    put(path, body);
                    json(exchange, metadata(files.get(path.toLowerCase())));
                }
                break;
            case "download":
                if (entry == null || entry.content == null) error(exchange, 409, "path", "not_found");
                else send(exchange, 200, entry, entry.content);
                break;
            case "get_thumbnail":
                byte[] png = entry == null || entry.content == null ? null : thumbnail(entry.content, tag(arg.get("size")));
                if (png == null) error(exchange, 409, "unsupported_image", null);
                else send(exchange, 200, entry, png);
                break;
            default:
                error(exchange, 404, "not_found", null);
        }
    }

    private void relocate(HttpExchange exchange, String from, String to, boolean move) throws IOException {
        Entry source = files.get(from.toLowerCase());
        if (source == null) {
            error(exchange, 409, "from_lookup", "not_found");
        } else if (files.containsKey(to.toLowerCase())) {
            error(exchange, 409, "to", "conflict");
        } else {
            String prefix = source.path.toLowerCase();
            for (Entry e : files.values().toArray(new Entry[0])) {
                if (e.path.toLowerCase().equals(prefix) || e.path.toLowerCase().startsWith(prefix + "/")) {
                    if (move) files.remove(e.path.toLowerCase());
                    put(to + e.path.substring(prefix.length()), e.content);
                }
            }
            json(exchange, metadata(files.get(to.toLowerCase())));
        }
    }

    /** The image scaled to fit a square of the asked size ("w64h64", "w128h128"), as PNG. */
    private static byte[] thumbnail(byte[] content, String size) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        if (image == null) {
            return null;
        }
        int side = Integer.parseInt(size.substring(1, size.indexOf('h')));
        double scale = Math.min(1.0, (double) side / Math.max(image.getWidth(), image.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    private static JsonObject metadata(Entry entry) {
        JsonObject m = new JsonObject();
        m.addProperty(".tag", entry.content == null ? "folder" : "file");
        m.addProperty("name", entry.path.substring(entry.path.lastIndexOf('/') + 1));
        m.addProperty("id", entry.id);
        m.addProperty("path_lower", entry.path.toLowerCase());
        m.addProperty("path_display", entry.path);
        if (entry.content != null) {
            m.addProperty("client_modified", "2024-01-02T03:04:05Z");
            m.addProperty("server_modified", "2024-01-02T03:04:05Z");
            m.addProperty("rev", "0123456789abcdef");
            m.addProperty("size", entry.content.length);
        }
        return m;
    }

    private static String parentOf(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    /** A union value as the client sends it: a plain string or an object with ".tag". */
    private static String tag(JsonElement value) {
        return value == null ? null : value.isJsonObject() ? value.getAsJsonObject().get(".tag").getAsString() : value.getAsString();
    }

    private static void error(HttpExchange exchange, int status, String tag, String inner) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        if (inner != null) {
            JsonObject detail = new JsonObject();
            detail.addProperty(".tag", inner);
            error.add(tag, detail);
        }
        JsonObject response = new JsonObject();
        response.addProperty("error_summary", tag + "/" + (inner != null ? inner + "/" : ""));
        response.add("error", error);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, null, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, JsonObject value) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, 200, null, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, Entry result, byte[] bytes) throws IOException {
        if (result != null) {
            exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(result).toString());
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }


    public static void main(String[] args) throws IOException {
        DropboxServerStandIn server = new DropboxServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Dropbox stand-in at http://127.0.0.1:" + server.getPort());
    }
}
