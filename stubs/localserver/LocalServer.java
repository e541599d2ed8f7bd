/*
 * Stand-in for the servers the app calls (account, friends, messages, version, production, tutorials,
 * the chat relay and the QR product system). They can't be had here, so this one small HTTP server on
 * this machine answers every path the app calls, with the envelope the app reads
 * ({"success", "json", "resultObj", "totalProperty"}), and keeps its state in memory.
 * The app reaches it through the SharedPreferences setting "server" (see README).
 * Start by hand: see README ("The local server").
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {

    /** One call: its path, its parameters (query string and form body together) and its raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Request(String method, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parseForm(query, params);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText(), params);
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter, or "" when it was not sent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** Answers one path: returns the whole response (usually built with ok/fail), or a byte[] for a file. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Files served back by their path (uploaded avatars, attachments, the update package ...). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        modules();
    }

    /** Every part of the server registers its paths here. */
    private void modules() {
        new ChatApi(this);
        new AppApi(this);
        new QrApi(this);
    }

    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value of the app's "server" setting that points it here. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public static String ok(Object resultObj) {
        return envelope(true, "", resultObj, null);
    }

    public static String ok(Object resultObj, int totalProperty) {
        return envelope(true, "", resultObj, totalProperty);
    }

    public static String fail(String message) {
        return envelope(false, message, null, null);
    }

    public static String envelope(boolean success, String json, Object resultObj, Integer totalProperty) {
        JsonObject root = new JsonObject();
        root.addProperty("success", success);
        root.addProperty("json", json);
        JsonElement result = resultObj instanceof JsonElement ? (JsonElement) resultObj : GSON.toJsonTree(resultObj);
        root.add("resultObj", result);
        if (totalProperty != null) {
            root.addProperty("totalProperty", totalProperty);
        }
        return GSON.toJson(root);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
            Handler handler = handlers.get(path);
            if (handler == null && "PUT".equals(request.method)) {
                files.put(path, request.body); // an upload: served back at the same path
            }
            Object answer = handler != null ? handler.handle(request) : files.get(path);
            if (answer == null) {
                status = 404;
                out = fail("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = fail(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a malformed pair is left out
            }
        }
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("local server at " + server.url() + " (set the app's \"server\" setting to this)");
    }
}
