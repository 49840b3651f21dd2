// Stand-in (not the real server): the OneDrive Live Connect REST API v5.0 and its login.live.com OAuth server, on loopback.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for OneDrive on 127.0.0.1: under /v5.0 the items of one account in memory (me,
 * me/skydrive, {id}, {id}/files, {id}/content, {id}/picture, create, upload, rename, delete), and
 * the sign-in server's oauth20_authorize.srf (redirects with a code), oauth20_token.srf (a code or
 * refresh token for new tokens) and oauth20_logout.srf. Requests to /v5.0 need a bearer token it
 * issued and has not expired, else 401. No real authentication.
 * Run: java -cp target/classes:gson.jar standin.OneDriveServerStandIn [port] (default 8091, the
 * onedrive_api_server setting).
 */
public final class OneDriveServerStandIn {
    public static final String ROOT = "folder.root", USER = "user.1";
    /** A 1x1 PNG, the picture of every item. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** The items by id, and the bytes of the files. */
    public final Map<String, JsonObject> items = new ConcurrentHashMap<>();
    public final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    /** Access tokens in force; clear it to make every token expire. */
    public final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    /** Tokens issued and sign-outs asked for. */
    public volatile int tokens, logouts;

    private final HttpServer server;
    private final Gson gson = new Gson();

    public OneDriveServerStandIn(int port) throws IOException {
        items.put(ROOT, item(ROOT, "SkyDrive", null, "folder"));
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

    /** Adds an item under parent; a file gets content. */
    public JsonObject add(String parent, String name, String type, byte[] content) {
        JsonObject item = item("item." + items.size(), name, parent, type);
        items.put(item.get("id").getAsString(), item);
        if (content != null) {
            contents.put(item.get("id").getAsString(), content);
            item.addProperty("size", content.length);
        }
        return item;
    }

    private static JsonObject item(String id, String name, String parent, String type) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("parent_id", parent);
        item.addProperty("type", type);
        item.addProperty("size", 0);
        item.addProperty("client_updated_time", "2014-01-02T03:04:05+0000");
        item.addProperty("created_time", "2014-01-02T03:04:05+0000");
        return item;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
            byte[] body = read(ex.getRequestBody());
            if (path.endsWith("/oauth20_authorize.srf")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                ex.getResponseHeaders().add("Location", q.get("redirect_uri") + "?code=code");
                send(ex, 302, new byte[0]);
            } else if (path.endsWith("/oauth20_token.srf")) {
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                if (f.get("code") == null && !f.containsKey("refresh_token") || "bad".equals(f.get("refresh_token"))) {
                    send(ex, 400, "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String token = "access." + (++tokens);
                accessTokens.add(token);
                send(ex, 200, ("{\"access_token\":\"" + token + "\",\"refresh_token\":\"refresh." + tokens
                        + "\",\"expires_in\":3600,\"scope\":\"wl.basic\",\"token_type\":\"bearer\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/oauth20_logout.srf")) {
                logouts++;
                send(ex, 200, new byte[0]);
            } else if (!accessTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("bearer ", ""))) {
                send(ex, 401, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, method, path.substring(path.indexOf("/v5.0/") + 6).replace("me/skydrive", ROOT).split("/"), body);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String[] p, byte[] body) throws IOException {
        String id = URLDecoder.decode(p[0], "UTF-8");
        JsonObject item = items.get(id);
        if (id.equals("me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", USER);
            me.addProperty("name", "Stand-in User");
            json(ex, me);
        } else if (item == null) {
            send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 1 && method.equals("GET")) {
            json(ex, item);
        } else if (p.length == 1 && method.equals("DELETE")) {
            items.remove(id);
            json(ex, new JsonObject());
        } else if (p.length == 1) {
            JsonObject sent = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            json(ex, method.equals("POST") ? add(id, sent.get("name").getAsString(), "folder", null) : rename(item, sent));
        } else if (p[1].equals("files") && p.length == 2) {
            JsonObject list = new JsonObject();
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            for (JsonObject child : items.values()) {
                if (id.equals(child.has("parent_id") && !child.get("parent_id").isJsonNull() ? child.get("parent_id").getAsString() : null)) {
                    data.add(child);
                }
            }
            list.add("data", data);
            json(ex, list);
        } else if (p[1].equals("files")) {
            json(ex, add(id, URLDecoder.decode(p[2], "UTF-8"), "file", new byte[0]));
        } else if (p[1].equals("content") && method.equals("PUT")) {
            contents.put(id, body);
            item.addProperty("size", body.length);
            json(ex, new JsonObject());
        } else {
            send(ex, 200, p[1].equals("picture") ? PNG : contents.getOrDefault(id, new byte[0]));
        }
    }

    private static JsonObject rename(JsonObject item, JsonObject sent) {
        item.addProperty("name", sent.get("name").getAsString());
        return item;
    }

    private void json(HttpExchange ex, JsonObject json) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json");
        send(ex, 200, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        OneDriveServerStandIn standIn = new OneDriveServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("OneDrive stand-in on 127.0.0.1:" + standIn.getPort());
    }
}
