/*
 * Stand-in for the app's backend (not the real service): a small HTTPS server on port 443 of this
 * machine with a self-signed certificate for localhost, which the tests and the start command trust
 * through the javax.net.ssl trust store properties. It routes on the paths TonicAPICall and the other
 * API classes build (the tonic-core proxy's endpoint parameter is decoded and routed as /core/...),
 * checks the token it issued, keeps what the app posts in memory and starts from the seed files in
 * stubs/server/data. Each area registers its endpoints in stubserver.routes.<Area>Routes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StubServer {
    /** The areas whose stubserver.routes.<Area>Routes class is loaded when it exists. */
    static final String[] AREAS = {"Core", "Ux", "Appointment", "Video", "Cash", "Payment", "Discount", "Article", "Mart"};
    public static final int PORT = 443;

    public interface Handler { Object handle(Req r) throws Exception; }

    public interface Routes { void register(StubServer s); }

    /** One request as the handlers see it. */
    public static final class Req {
        public String method, path, msisdn, token;
        public final Map<String, String> params = new LinkedHashMap<>();   // path, query and form values
        public final Map<String, byte[]> files = new LinkedHashMap<>();    // multipart file parts
        public JsonElement json;                                            // a JSON body
        public JsonObject body() { return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }
        public String p(String name) { return params.get(name); }
        public String p(String name, String fallback) { String v = params.get(name); return v == null ? fallback : v; }
    }

    /** A reply with a status other than 200. */
    public static final class Res {
        final int status; final Object body;
        public Res(int status, Object body) { this.status = status; this.body = body; }
    }

    private static final class Route {
        final String method; final String[] parts; final boolean open; final Handler handler;
        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method; this.parts = pattern.split("/"); this.open = open; this.handler = handler;
        }
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return vars;
        }
    }

    private static StubServer instance;
    public static final Gson GSON = new Gson();
    /** The server's certificate, for other servers of the stand-in that the app must trust. */
    public static HeldCertificate certificate;

    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Routes> areas = new LinkedHashMap<>();
    /** token → msisdn */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** every request received, in order */
    public final List<Req> received = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once per JVM and points the trust store at its certificate. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
                instance.listen();
            } catch (Exception e) {
                instance = null;
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        for (String area : AREAS) {
            try {
                Routes r = (Routes) Class.forName("stubserver.routes." + area + "Routes").getDeclaredConstructor().newInstance();
                areas.put(r.getClass(), r);
                r.register(this);
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Routes> T area(Class<T> type) { return (T) areas.get(type); }

    public void get(String pattern, Handler h) { routes.add(new Route("GET", pattern, false, h)); }
    public void post(String pattern, Handler h) { routes.add(new Route("POST", pattern, false, h)); }
    public void put(String pattern, Handler h) { routes.add(new Route("PUT", pattern, false, h)); }
    /** A route that needs no token (the sign-in steps). */
    public void open(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, true, h)); }

    public String issueToken(String msisdn) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, msisdn);
        return token;
    }

    /** The last request received for a method and routed path, or null. */
    public Req last(String method, String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                Req r = received.get(i);
                if (r.method.equals(method) && r.path.equals(path)) return r;
            }
        }
        return null;
    }

    /** The seed data of an area (stubs/server/data/seed-<area>.json), or an empty object. */
    public static JsonObject seed(String area) {
        InputStream in = StubServer.class.getResourceAsStream("/seed-" + area + ".json");
        if (in == null) return new JsonObject();
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** {"data": value} */
    public static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    public static Res error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return new Res(status, o);
    }

    private void listen() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
        certificate = cert;
        HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub-server", cert.certificate());
        File file = File.createTempFile("stub-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) { trust.store(out, "changeit".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(certs.sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object body;
        try {
            Req r = parse(ex);
            received.add(r);
            String[] path = r.path.split("/");
            Route found = null;
            for (Route route : routes) {
                Map<String, String> vars = route.match(r.method, path);
                if (vars != null) { found = route; r.params.putAll(vars); break; }
            }
            if (found == null) {
                status = 404; body = error(404, "no route " + r.method + " " + r.path).body;
            } else if (!found.open && r.msisdn == null) {
                status = 401; body = Collections.singletonMap("message", "Unauthenticated.");
            } else {
                body = found.handler.handle(r);
                if (body instanceof Res) { status = ((Res) body).status; body = ((Res) body).body; }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; body = error(500, String.valueOf(e)).body;
        }
        try {
            byte[] bytes = body instanceof byte[] ? (byte[]) body : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/jpeg"   // an uploaded picture
                    : (body instanceof String && ((String) body).startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        query(ex.getRequestURI().getRawQuery(), r.params);
        if (path.equals("/api/v1/tonic-core") && r.params.containsKey("endpoint")) {
            // the core proxy: route on the endpoint's own path and read its query string
            String endpoint = r.params.remove("endpoint");
            int q = endpoint.indexOf('?');
            if (q >= 0) { query(endpoint.substring(q + 1), r.params); endpoint = endpoint.substring(0, q); }
            path = "/core" + (endpoint.startsWith("/") ? "" : "/") + endpoint;
        }
        r.path = path;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            r.token = auth.substring(7);
            r.msisdn = tokens.get(r.token);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        byte[] bytes = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            query(new String(bytes, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("application/json") && bytes.length > 0) {
            r.json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            // a JSON object's plain values are read like form values
            r.body().entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) r.params.putIfAbsent(e.getKey(), e.getValue().getAsString()); });
        } else if (type.startsWith("multipart/")) {
            multipart(bytes, type.substring(type.indexOf("boundary=") + 9), r);
        }
        return r;
    }

    private static void query(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            else r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
