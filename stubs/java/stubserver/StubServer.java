/*
 * Stand-in for the servers the app calls (the rescue backend on its several hosts, and WeChat's
 * OAuth endpoints), none of which can be had here. One small HTTP + HTTPS server on the loopback
 * address answers every host (a hosts file given to the JVM points the app's host names at it);
 * Backend computes every answer from in-memory state seeded from stubserver/seed.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /**
     * System property holding the running server's control function. Test class loaders (each
     * Robolectric sandbox loads its own copy of this class) find the one server of the JVM there.
     */
    private static final String HANDLE = "stubserver.handle";

    private static StubServer instance;
    private static Function<String, String> handle;

    private volatile Backend backend;
    private final Map<String, byte[]> drawn = new ConcurrentHashMap<>();   // generated seed images

    /** A file: an upload (path = its file name until stored) or an image to serve. */
    static final class Upload {
        final String path, type;
        final byte[] bytes;

        Upload(String path, String type, byte[] bytes) {
            this.path = path;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private StubServer() {
    }

    /** Starts the server once per JVM, on stub.http.port (80) and stub.https.port (443). */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        StubServer server = new StubServer();
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(HANDLE);
            if (running instanceof Function) {
                handle = (Function<String, String>) running;
            } else {
                server.backend = new Backend();
                try {
                    server.listen();
                } catch (Exception e) {
                    throw new IllegalStateException("stub server cannot listen", e);
                }
                handle = server::control;
                System.getProperties().put(HANDLE, handle);
            }
        }
        instance = server;
        return server;
    }

    /** Drops all changes: re-reads the seed into fresh state. */
    public static void reset() {
        start();
        handle.apply("reset");
    }

    /** The last verification code made for this mobile (also logged), or null. */
    public static String codeFor(String mobile) {
        start();
        return handle.apply("code:" + mobile);
    }

    /** Runs the server alone until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println("[stub] answering every host from stubserver/seed.json: " + server.backend.summary());
        new CountDownLatch(1).await();
    }

    private String control(String command) {
        if (!command.equals("reset")) return backend.code(command.substring("code:".length()));
        backend = new Backend();
        return "";
    }

    private void listen() throws Exception {
        // where the app's host names lead (the JVM's hosts file maps them to a loopback address)
        InetAddress lo = InetAddress.getByName("api.rescue.example");
        List<HttpServer> servers = new ArrayList<>();
        servers.add(HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.http.port", 80)), 0));
        String store = System.getProperty("javax.net.ssl.trustStore");   // also the server's key store
        if (store != null) {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.https.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        } else {
            System.out.println("[stub] no javax.net.ssl.trustStore given: HTTPS not served");
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : servers) {
            s.createContext("/", this::exchange);
            s.setExecutor(pool);
            System.out.println("[stub] listening on " + s.getAddress());
        }
        // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        JsonObject reply;
        byte[] out = null;
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            Map<String, String> p = new HashMap<>();
            if (query != null) form(query, p);
            Upload file = body(ex, p);
            String key = path.toLowerCase(Locale.ROOT).replaceAll("^/+|/+$", "");
            reply = backend.answer(key, p, file, ex.getRequestHeaders().getFirst("token"));
            Upload img = reply == null ? image(path) : null;
            if (img != null) {
                type = img.type;
                out = img.bytes;
            } else if (reply == null) {
                status = 404;
                reply = Backend.reply(404, "not found", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Backend.reply(500, String.valueOf(e), null);
        }
        if (out == null) out = Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads the body into p (urlencoded, JSON or multipart); returns the multipart file "pic". */
    private static Upload body(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if (raw.length == 0) return null;
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) return multipart(raw, ct, p);
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (ct.contains("json") || text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(text, p);
        }
        return null;
    }

    private static void form(String text, Map<String, String> p) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A small multipart/form-data parser: text fields go to p, the file part "pic" is returned. */
    private static Upload multipart(byte[] raw, String ct, Map<String, String> p) {
        String delim = "--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // one char per byte
        Upload file = null;
        for (int at = all.indexOf(delim); at >= 0; ) {
            int start = at + delim.length(), next = all.indexOf("\r\n" + delim, start);
            if (all.startsWith("--", start) || next < 0) break;
            String part = all.substring(start + 2, next);              // after the delimiter's CRLF
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(split, 0));
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            if (!headers.toLowerCase(Locale.ROOT).contains("filename=")) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name.equals("pic")) {
                String type = headers.matches("(?is).*content-type:.*")
                        ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "";
                file = new Upload(headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"), type, content);
            }
            at = next + 2;
        }
        return file;
    }

    /** An uploaded image, or for a seeded path (/uploads/seed/...) a small PNG of one colour per path. */
    private Upload image(String path) throws IOException {
        Upload up = backend.uploaded(path);
        if (up != null || !path.startsWith("/uploads/seed/")) return up;
        byte[] png = drawn.get(path);
        if (png == null) {
            int rgb = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f).getRGB();
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            png = bytes.toByteArray();
            drawn.put(path, png);
        }
        return new Upload(path, "image/png", png);
    }
}
