// Stand-in (not the real server): the Google Drive v2 API on loopback, files kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers what the app's Drive client asks (under the client's root url, e.g. http://127.0.0.1:port/):
 * GET drive/v2/about, GET drive/v2/files?q='id' in parents (trashed = true|false), GET, POST
 * (insert), DELETE drive/v2/files/{id}, POST drive/v2/files/{id}/trash, resumable
 * PUT upload/drive/v2/files/{id} (308 per chunk, then the file) and GET download/{id} (the bytes).
 * Requests must carry "Authorization: Bearer standin-<account>" (what the Play services auth
 * stand-in hands out), else 401; only the public profile look-up GET plus/v1/people/{id} needs none. The root folder's id is "root".
 * Run: java -cp target/classes:<gson> standin.DriveServerStandIn [port] (default 8090).
 */
public final class DriveServerStandIn {
    /** Metadata of each file by id. */
    public final Map<String, JsonObject> files = new ConcurrentHashMap<>();
    /** Public profile of each user by id. */
    public final Map<String, JsonObject> people = new ConcurrentHashMap<>();
    /** Content of each file by id. */
    public final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final HttpServer server;

    public DriveServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a file (a folder when mimeType is the Drive folder type) under the parent; returns its id. */
    public String add(String parent, String title, String mimeType, byte[] content) {
        String id = "f" + ids.incrementAndGet();
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("title", title);
        file.addProperty("mimeType", mimeType);
        file.addProperty("modifiedDate", "2024-01-02T03:04:05.000Z");
        JsonObject labels = new JsonObject();
        labels.addProperty("starred", false);
        labels.addProperty("trashed", false);
        file.add("labels", labels);
        JsonArray parents = new JsonArray();
        JsonObject ref = new JsonObject();
        ref.addProperty("id", parent);
        parents.add(ref);
        file.add("parents", parents);
        files.put(id, file);
        if (content != null) {
            setContent(id, content);
        }
        return id;
    }

    /** Adds the public profile of a user. */
    public void addPerson(String id, String displayName) {
        JsonObject person = new JsonObject();
        person.addProperty("kind", "plus#person");
        person.addProperty("id", id);
        person.addProperty("displayName", displayName);
        people.put(id, person);
    }

    private void setContent(String id, byte[] content) {
        contents.put(id, content);
        files.get(id).addProperty("fileSize", String.valueOf(content.length));
        files.get(id).addProperty("downloadUrl", getRootUrl() + "download/" + id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("/plus/v1/people/([^/]+)").matcher(path);
        if (m.matches()) {
            JsonObject person = people.get(m.group(1));
            send(exchange, person == null ? 404 : 200, person == null ? error(404, "Not Found") : person.toString());
            return;
        }
        if (auth == null || !auth.startsWith("Bearer standin-")) {
            send(exchange, 401, error(401, "Invalid Credentials"));
            return;
        }
        InputStream in = exchange.getRequestBody();
        byte[] body = ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
        if (path.equals("/drive/v2/about")) {
            send(exchange, 200, "{\"rootFolderId\":\"root\"}");
        } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
            send(exchange, 200, list(param(query, "q")));
        } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
            JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String parent = meta.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString();
            String id = add(parent, meta.get("title").getAsString(), meta.get("mimeType").getAsString(), null);
            send(exchange, 200, files.get(id).toString());
        } else if ((m = Pattern.compile("/drive/v2/files/([^/]+)(/trash)?").matcher(path)).matches()) {
            JsonObject file = files.get(m.group(1));
            if (file == null) {
                send(exchange, 404, error(404, "File not found: " + m.group(1)));
            } else if (m.group(2) != null) {
                file.getAsJsonObject("labels").addProperty("trashed", true);
                send(exchange, 200, file.toString());
            } else if (method.equals("DELETE")) {
                files.remove(m.group(1));
                contents.remove(m.group(1));
                send(exchange, 204, null);
            } else {
                send(exchange, 200, file.toString());
            }
        } else if ((m = Pattern.compile("/upload/drive/v2/files/([^/]+)").matcher(path)).matches()) {
            upload(exchange, m.group(1), param(query, "upload_id"), body);
        } else if ((m = Pattern.compile("/download/([^/]+)").matcher(path)).matches() && contents.containsKey(m.group(1))) {
            exchange.sendResponseHeaders(200, contents.get(m.group(1)).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(contents.get(m.group(1)));
            }
        } else {
            send(exchange, 404, error(404, "Not found"));
        }
    }

    /** The first request opens a session (Location header); each chunk answers 308 until the last. */
    private void upload(HttpExchange exchange, String id, String session, byte[] body) throws IOException {
        if (!files.containsKey(id)) {
            send(exchange, 404, error(404, "File not found: " + id));
        } else if (session == null) {
            session = "u" + ids.incrementAndGet();
            uploads.put(session, new ByteArrayOutputStream());
            exchange.getResponseHeaders().add("Location", getRootUrl() + "upload/drive/v2/files/" + id + "?upload_id=" + session);
            send(exchange, 200, null);
        } else {
            ByteArrayOutputStream data = uploads.get(session);
            data.write(body);
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            Matcher r = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(String.valueOf(range));
            if (r.matches() && (r.group(3).equals("*") || Long.parseLong(r.group(2)) + 1 < Long.parseLong(r.group(3)))) {
                exchange.getResponseHeaders().add("Range", "bytes=0-" + (data.size() - 1));
                send(exchange, 308, null);
            } else {
                uploads.remove(session);
                setContent(id, data.toByteArray());
                send(exchange, 200, files.get(id).toString());
            }
        }
    }

    private String list(String q) {
        Matcher parent = Pattern.compile("'([^']+)' in parents").matcher(q);
        boolean trashed = q.contains("trashed = true");
        JsonArray items = new JsonArray();
        for (JsonObject file : files.values()) {
            boolean inParent = !parent.find(0)
                    || file.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString().equals(parent.group(1));
            if (inParent && file.getAsJsonObject("labels").get("trashed").getAsBoolean() == trashed) {
                items.add(file);
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return list.toString();
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"errors\":[{\"message\":\""
                + message + "\"}]}}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }


    public static void main(String[] args) throws IOException {
        DriveServerStandIn server = new DriveServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Drive stand-in at " + server.getRootUrl());
    }
}
