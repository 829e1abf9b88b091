package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (the app server, the hospital registration system, the info pages,
 * the payment charge URL, the log URL, the hospital check and the avatar images): one small HTTP server
 * on 127.0.0.1 that keeps what the app sends in memory and answers from it and from the data files in
 * stubs/server/data/ (what only the hospital side creates).
 *
 * Every address of the app is pointed here by the system property {@code yanhua.server}
 * (e.g. {@code http://127.0.0.1:8765/}); the app's base addresses become these prefixes:
 * WebService.Ip/Ip_Z/Ip_C "talk/", Js_Ip "js/", WebInfoIP "info/", HELE_REGISTER "hele/",
 * avatarUrl "avatar/", PaymentRequest.URL "talk/pay/pingxx/charge", HttpUtil.postLog "log_action",
 * the hospital check "api/interface.aspx".
 *
 * Routes are registered by path (without the leading slash, without the query) by the area classes
 * listed in the constructor. Start by hand: {@code java stubserver.StubServer [port]} on the test class path.
 */
public class StubServer {
    /** One route: answers a request. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A parsed request: method, path, query and form parameters, JSON body, multipart parts. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public JSONObject json;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** A parameter from the query, the form or the JSON body; null when absent. */
        public String get(String key) {
            if (params.containsKey(key)) return params.get(key);
            if (json != null && json.containsKey(key)) return json.getString(key);
            return null;
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        public int getInt(String key, int def) {
            String v = get(key);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply: status code, content type and bytes. */
    public static class Reply {
        public int code = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] bytes;

        public static Reply text(String s) {
            Reply r = new Reply();
            r.bytes = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply json(Object o) {
            return text(JSON.toJSONString(o));
        }

        /** The usual reply shape {"status":200,"msg":"ok","data":data}. */
        public static Reply ok(Object data) {
            JSONObject o = new JSONObject(true);
            o.put("status", 200);
            o.put("msg", "ok");
            o.put("data", data);
            return json(o);
        }

        /** A refusal {"status":status,"msg":msg}. */
        public static Reply fail(int status, String msg) {
            JSONObject o = new JSONObject(true);
            o.put("status", status);
            o.put("msg", msg);
            return json(o);
        }

        public static Reply bytes(String type, byte[] b) {
            Reply r = new Reply();
            r.type = type;
            r.bytes = b;
            return r;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** What the server holds: collections by name, first loaded from the data files. */
    public final JSONObject store = new JSONObject(true);

    public StubServer(int port) throws IOException {
        loadData();
        CoreRoutes.register(this);
        HomeRoutes.register(this);
        DossierRoutes.register(this);
        RegisterRoutes.register(this);
        SmartoneRoutes.register(this);
        DoctorRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on a free port and points the app's addresses at it (system property). */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer(0);
        System.setProperty("yanhua.server", s.baseUrl());
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server on " + s.baseUrl() + " (run the app with -Dyanhua.server=" + s.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route; a path ending in "*" serves every path that starts with the part before it. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A collection of the store (created empty when absent). */
    public synchronized JSONArray list(String name) {
        JSONArray a = store.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            store.put(name, a);
        }
        return a;
    }

    /** The first object of a collection whose field equals value, or null. */
    public synchronized JSONObject find(String name, String field, Object value) {
        for (Object o : list(name)) {
            JSONObject j = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(j.getString(field))) return j;
        }
        return null;
    }

    private void loadData() throws IOException {
        File dir = new File("stubs/server/data");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            JSONObject o = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String k : o.keySet()) {
                if (store.get(k) instanceof JSONArray && o.get(k) instanceof JSONArray) store.getJSONArray(k).addAll(o.getJSONArray(k));
                else store.put(k, o.get(k));
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            Route r = routes.get(req.path);
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String k = e.getKey();
                if (r == null && k.endsWith("*") && req.path.startsWith(k.substring(0, k.length() - 1))) r = e.getValue();
            }
            if (r == null) {
                reply = Reply.text("{\"status\":404,\"msg\":\"no such path: " + req.path + "\"}");
                reply.code = 404;
            } else {
                synchronized (this) {
                    reply = r.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text("{\"status\":500,\"msg\":\"" + e + "\"}");
            reply.code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // The health-record pages are file:// pages: their scripts may read a reply only when it allows any origin.
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(reply.code, reply.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        req.path = p.replaceFirst("^/+", "");
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        req.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(req, type.substring(type.indexOf("boundary=") + 9));
        } else if (text.startsWith("{")) {
            req.json = JSON.parseObject(text);
        } else if (!text.isEmpty()) {
            parseForm(text, req.params);
        }
        return req;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            into.put(decode(k), decode(decode(v)));
        }
    }

    private static String decode(String s) {
        try {
            return s.contains("%") || s.contains("+") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(Req req, String boundary) {
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            String name = m.find() ? m.group(1) : "";
            byte[] b = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) req.files.put(name, b);
            else req.params.put(name, new String(b, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
