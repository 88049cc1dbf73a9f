/*
 * Stand-in for the app's servers (api.example, apidata.example, apidata.vendor.example, apidata.sample.example,
 * nodes.example) and for the connectivity probe hosts (www.gstatic.com, www.google.com, cp.cloudflare.com), which
 * cannot be reached here. It is a plain JDK HTTPS server on 127.0.0.1:443 with the certificate that
 * stubs/server/prepare.sh makes (target/stub/server.p12); the JVM maps those host names to 127.0.0.1 through
 * target/stub/hosts and trusts target/stub/trust.p12 (pom.xml's surefire argLine), so the app's URLs stay as they are.
 *
 * What it answers is read from a data folder (stubs/server/data by default): routes.properties maps "host/path" to
 * a file in that folder, to "status:CODE" (an empty answer with that code) or to "report" (the request is kept in
 * memory, see reports(), and answered "ok"). Files are read on each request; a missing .png file is drawn with
 * ImageIO. Anything else gets 404.
 *
 * Use: StubServer.start() (or start(dataDir)), StubServer.reports(), StubServer.clearReports(), StubServer.stop().
 */
package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** One request received by a "report" route: host, path and the decoded query parameters. */
    public record Report(String host, String path, Map<String, String> params) {
    }

    private static final List<Report> REPORTS = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;
    private static ExecutorService executor;
    private static File dataDir;

    private StubServer() {
    }

    /** Starts on 127.0.0.1:443 with the data in stubs/server/data (or the folder in -Dstub.data). */
    public static synchronized void start() throws Exception {
        start(new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    /** Starts with the given data folder; a running server only switches to that folder. */
    public static synchronized void start(File dir) throws Exception {
        dataDir = dir.getAbsoluteFile();
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The requests the report routes received so far, oldest first. */
    public static List<Report> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    public static void clearReports() {
        REPORTS.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Properties routes = new Properties();
            try (InputStream in = new FileInputStream(new File(dataDir, "routes.properties"))) {
                routes.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String target = routes.getProperty(host + path);
            if (target == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (target.startsWith("status:")) {
                send(exchange, Integer.parseInt(target.substring("status:".length())), null, null);
            } else if (target.equals("report")) {
                REPORTS.add(new Report(host, path, params(exchange.getRequestURI().getRawQuery())));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(dataDir, target);
                byte[] body;
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else if (target.endsWith(".png")) {
                    body = drawPng();
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, contentType(target), body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || code == 204) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A small square picture for an ad image that the data folder does not hold.
    private static byte[] drawPng() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x7B1FA2));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillOval(12, 12, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
