/*
 * Stand-in for the vendor back-ends (the TSY passport, API, H5 and image hosts, the M server and the S server).
 * One small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port and started
 * in-process by tests and examples. State lives in memory; every answer is computed from the request and that state.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static final class Request {
        public String method, path, body;
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();

        public String param(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }
    }

    private static final Pattern HOST = Pattern.compile("https?://([A-Za-z0-9-]+)\\.vendor\\.example");
    /** A 1x1 grey PNG: the image host's answer for any path. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    private static StubServer running;

    public final TsyState tsy = new TsyState();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            running.pointAt("com.fenrero.sdk.common.URLConstants");
            TsyPassportRoutes.register(running);
            TsyPayRoutes.register(running);
            TsyMemberRoutes.register(running);
            MServerRoutes.register(running);
            SServerRoutes.register(running);
        }
        return running;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Points every static String field of the class that names a vendor host at this server. */
    public void pointAt(String className) {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() != String.class) {
                continue;
            }
            try {
                f.setAccessible(true);
                String v = (String) f.get(null);
                if (v != null) {
                    Matcher mt = HOST.matcher(v);
                    f.set(null, mt.replaceAll(Matcher.quoteReplacement(base()) + "/$1"));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static JSONObject ok(JSONObject data) {
        return reply("0", "ok", data);
    }

    public static JSONObject fail(String errcode, String msg) {
        return reply(errcode, msg, null);
    }

    public static JSONObject fail(String errcode, String msg, JSONObject data) {
        return reply(errcode, msg, data);
    }

    private static JSONObject reply(String errcode, String msg, JSONObject data) {
        try {
            return new JSONObject().put("errcode", errcode).put("msg", msg).put("errmsg", msg)
                    .put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(r.body, type.substring(type.indexOf("boundary=") + 9), r.params);
            } else if (!r.body.startsWith("{")) {
                parseQuery(r.body, r.params);
            }
            Handler h = routes.get(r.path);
            Object out;
            if (h != null) {
                out = h.handle(r);
            } else if (r.path.startsWith("/img/")) {
                out = PNG;
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else if (out instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (m.find() && start >= 0) {
                String v = part.substring(start + 4);
                into.put(m.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
            }
        }
    }
}
