// Stand-in for the servers the app calls (the rescue backend on its several hosts, and WeChat's
// OAuth endpoints), none of which can be had here. One small HTTP + HTTPS server on the loopback
// address answers every host (a hosts file given to the JVM points the app's host names at it);
// Backend computes every answer from in-memory state seeded from stubserver/seed.json.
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
        final String path;
        final String type;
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
        if (instance != null) {
            return instance;
        }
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
        if (!command.equals("reset")) {
            return backend.code(command.substring("code:".length()));
        }
        backend = new Backend();
        return "";
    }

    private void listen() throws Exception {
        // where the app's host names lead (the JVM's hosts file maps them to a loopback address)
        InetAddress address = InetAddress.getByName("api.rescue.example");
        List<HttpServer> servers = new ArrayList<>();
        servers.add(HttpServer.create(new InetSocketAddress(address, Integer.getInteger("stub.http.port", 80)), 0));
        String store = System.getProperty("javax.net.ssl.trustStore");   // also the server's key store
        if (store != null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stub.https.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        } else {
            System.out.println("[stub] no javax.net.ssl.trustStore given: HTTPS not served");
        }
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : servers) {
            server.createContext("/", this::serve);
            server.setExecutor(pool);
            System.out.println("[stub] listening on " + server.getAddress());
        }
        // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        JsonObject reply;
        byte[] response = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println("[stub] " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI());
            Map<String, String> params = new HashMap<>();
            if (query != null) {
                parseForm(query, params);
            }
            Upload file = readBody(exchange, params);
            String key = path.toLowerCase(Locale.ROOT).replaceAll("^/+|/+$", "");
            reply = backend.answer(key, params, file, exchange.getRequestHeaders().getFirst("token"));
            Upload served = reply == null ? image(path) : null;
            if (served != null) {
                type = served.type;
                response = served.bytes;
            } else if (reply == null) {
                status = 404;
                reply = Backend.reply(404, "not found", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Backend.reply(500, String.valueOf(e), null);
        }
        if (response == null) {
            response = Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream responseBody = exchange.getResponseBody()) {
            responseBody.write(response);
        }
    }

    /** Reads the body into params (urlencoded, JSON or multipart); returns the multipart file "pic". */
    private static Upload readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if (raw.length == 0) {
            return null;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return parseMultipart(raw, contentType, params);
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (contentType.contains("json") || text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else {
            parseForm(text, params);
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A small multipart/form-data parser: text fields go to params, the file part "pic" is returned. */
    private static Upload parseMultipart(byte[] raw, String contentType, Map<String, String> params) {
        String delimiter = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // one char per byte
        Upload file = null;
        for (int at = all.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length();
            int next = all.indexOf("\r\n" + delimiter, start);
            if (all.startsWith("--", start) || next < 0) {
                break;
            }
            String part = all.substring(start + 2, next);              // after the delimiter's CRLF
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(split, 0));
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            if (!headers.toLowerCase(Locale.ROOT).contains("filename=")) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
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
        Upload upload = backend.uploaded(path);
        if (upload != null || !path.startsWith("/uploads/seed/")) {
            return upload;
        }
        byte[] png = drawn.get(path);
        if (png == null) {
            int rgb = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f).getRGB();
            BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", bytes);
            png = bytes.toByteArray();
            drawn.put(path, png);
        }
        return new Upload(path, "image/png", png);
    }
}
