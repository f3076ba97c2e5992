package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (HttpContants.SERVER_URL), which can't be had here: an in-memory
 * HTTP server on 127.0.0.1 that answers each path the app calls from its own state, with the reply
 * conventions of HttpRequest ("result":"success" with a "msg" otherwise, or a "list"). Tests start it
 * in-process; {@link #main} starts it on its own.
 */
public class StubServer {

    public static final String ROOT = "/app/mobile/";

    /** One request: the path's slots, every parameter (query, form, multipart or JSON body) and uploaded files. */
    public static class Req {
        public String method;
        public String[] slots;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String body = "";

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String slot(int i) {
            return slots[i];
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final Pattern pattern;
        final Handler handler;

        Route(Pattern pattern, Handler handler) {
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    /** Uploaded files, served back under files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int fileSeq;
    private HttpServer server;
    public AccountRoutes accounts;
    public ContentRoutes content;

    public StubServer() {
        reset();
    }

    /** Starts over with no users, content or files (a test's fresh backend). */
    public synchronized void reset() {
        routes.clear();
        files.clear();
        accounts = new AccountRoutes(this);
        content = new ContentRoutes(this);
        route("files/%s", r -> files.get(r.slot(0)));
    }

    /** Registers a path as HttpContants writes it: each %s is one slot; a leading slash is ignored. */
    public void route(String template, Handler handler) {
        String t = template.startsWith("/") ? template.substring(1) : template;
        String[] parts = t.split("%s", -1);
        StringBuilder re = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            re.append("([^/]*)").append(Pattern.quote(parts[i]));
        }
        routes.add(new Route(Pattern.compile(re.toString()), handler));
    }

    private synchronized List<Route> routesNow() {
        return new ArrayList<>(routes);
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's aoe.server.url setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    /** Keeps an uploaded file and gives its name, which files/NAME serves back. */
    public synchronized String save(byte[] data, String suffix) {
        String name = "f" + (++fileSeq) + suffix;
        files.put(name, data);
        return name;
    }

    /** Keeps an uploaded file and gives the URL that serves it back. */
    public String store(byte[] data, String suffix) {
        return url() + "files/" + save(data, suffix);
    }

    // --- reply shapes -------------------------------------------------------------------------

    public static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "fail");
        m.put("msg", msg);
        return m;
    }

    public static Map<String, Object> list(Collection<?> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", items);
        return m;
    }

    /** The page of items that pageNo (from 1) and pageSize ask for; past the end it is empty. */
    public static <T> List<T> page(List<T> items, Req r) {
        int size = r.getInt("pageSize", Integer.MAX_VALUE);
        int no = Math.max(1, r.getInt("pageNo", 1));
        long from = (long) (no - 1) * size;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    // --- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            path = path.startsWith(ROOT) ? path.substring(ROOT.length()) : path.substring(1);
            Req r = new Req();
            r.method = ex.getRequestMethod();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            parseBody(ex, r);
            Object reply = null;
            boolean found = false;
            for (Route route : routesNow()) {
                Matcher m = route.pattern.matcher(URLDecoder.decode(path, "UTF-8"));
                if (m.matches()) {
                    r.slots = new String[m.groupCount()];
                    for (int i = 0; i < r.slots.length; i++) {
                        r.slots[i] = m.group(i + 1);
                    }
                    synchronized (this) {
                        reply = route.handler.handle(r);
                    }
                    found = true;
                    break;
                }
            }
            if (!found || reply == null) {
                status = 404;
                out = gson.toJson(fail("no such path: " + path)).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/jpeg";
            } else {
                out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        r.body = text;
        String t = text.trim();
        if (t.startsWith("{")) {
            JsonObject o = JsonParser.parseString(t).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!t.startsWith("[")) {
            parseQuery(text, r.params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            String key = name.find() ? name.group(1) : "";
            if (headers.contains("filename=")) {
                r.files.put(key, value);
            } else {
                r.params.put(key, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts the server on its own: port from the first argument, 8080 by default. Lines typed on
     * the console are the certification reviewer's: "approve ID" or "reject ID".
     */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.url() + " (start the app with -Daoe.server.url=" + s.url() + ")");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && (words[0].equals("approve") || words[0].equals("reject"))) {
                boolean approve = words[0].equals("approve");
                System.out.println(s.accounts.review(words[1], approve) ? (approve ? "approved " : "rejected ") + words[1]
                        : "no certification of user " + words[1] + " waits for review");
            } else if (!line.trim().isEmpty()) {
                System.out.println("type: approve ID | reject ID");
            }
        }
    }
}
