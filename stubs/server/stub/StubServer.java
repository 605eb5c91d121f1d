/*
 * Stand-in for the SDK's backend, which cannot be had: a small working HTTPS server on
 * 127.0.0.1:443 (JDK only). stubs/hosts points the backend's host names at this machine; requests
 * are routed by Host header and path to Backend, which does the real work in memory for one JVM
 * run. Surefire loads this class as a JUnit RunListener, so the server starts before the first
 * test; start() may also be called from elsewhere.
 *
 * System properties: stub.keystore (PKCS12 with the server key, password "changeit", made at build
 * time; required) and stub.config (the game settings file, default
 * src/main/assets/ujoy_config.properties relative to the working directory; required). The game's
 * product prices, which wallet orders take, are in stubs/server/prices.properties.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer extends RunListener {
    private static final char[] PASSWORD = "changeit".toCharArray();

    static HttpsServer server;
    static Backend backend;

    /**
     * Runs the server in its own JVM: Robolectric installs its own security provider in the test
     * JVM, which the JDK's TLS server cannot use. The test JVM gets the hostname verifier.
     */
    @Override
    public void testRunStarted(Description description) throws Exception {
        HttpsURLConnection.setDefaultHostnameVerifier(new SanHostnameVerifier());
        if (listening()) return;
        Process child = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-Dstub.keystore=" + System.getProperty("stub.keystore"),
                "-cp", System.getProperty("java.class.path"), StubServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(child::destroy));
        for (int i = 0; i < 200 && !listening(); i++) Thread.sleep(50);
        if (!listening()) throw new IllegalStateException("stub server did not start");
    }

    static boolean listening() {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 443)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls do nothing. Fails loudly on missing settings. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        // The JDK's default hostname verifier rejects every name; Android's checks the certificate.
        HttpsURLConnection.setDefaultHostnameVerifier(new SanHostnameVerifier());
        backend = new Backend(loadGame(), load(Paths.get("stubs/server/prices.properties")));
        SSLContext ssl = loadSsl();
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
        // never keeps the JVM alive.
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", StubServer::serve);
                s.start();
                server = s;
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) throw new IllegalStateException("stub server: cannot listen on 127.0.0.1:443", failure[0]);
        System.out.println("[stub] backend stand-in listening on https://127.0.0.1:443");
    }

    /** The game's id and sign key from the game settings file. */
    static Map<String, String> loadGame() throws Exception {
        Path file = Paths.get(System.getProperty("stub.config", "src/main/assets/ujoy_config.properties"));
        Properties props = load(file);
        String gameId = props.getProperty("gameId", "").trim();
        String signKey = props.getProperty("signKey", "").trim();
        if (gameId.isEmpty() || signKey.isEmpty()) throw new IllegalStateException("stub server: gameId or signKey missing in " + file.toAbsolutePath());
        return Map.of(gameId, signKey);
    }

    /** A settings file, which must exist. */
    static Properties load(Path file) throws Exception {
        if (!Files.isRegularFile(file)) throw new IllegalStateException("stub server: settings file missing: " + file.toAbsolutePath());
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    static SSLContext loadSsl() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null || !Files.isRegularFile(Paths.get(path))) throw new IllegalStateException("stub server: keystore missing (-Dstub.keystore=...): " + path);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void serve(HttpExchange exchange) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/stub/redirect")) {
                // Test hook: 302 to ?to=, or without it a 200 whose body is plain text, not JSON.
                String to = params.get("to");
                if (to != null) exchange.getResponseHeaders().set("Location", to);
                byte[] text = "moved".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(to == null ? 200 : 302, text.length);
                exchange.getResponseBody().write(text);
                return;
            }
            int status = 200;
            String answer;
            try {
                answer = backend.handle(group(host, path), path, params);
                if (answer == null) {
                    status = 404;
                    answer = "{\"code\":404,\"msg\":\"not found\",\"data\":{}}";
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = "{\"code\":500,\"msg\":\"server error\",\"data\":{}}";
            }
            System.out.println("[stub] " + exchange.getRequestMethod() + " " + host + path + " -> " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Which part of the backend a host serves; test hooks (/stub/...) answer on every host. */
    static String group(String host, String path) {
        if (path.startsWith("/stub/")) return "stub";
        switch (host) {
            case "gateway.vendor.example": return "gateway";
            case "api.sdk-backend.example": case "api.vendor.example": case "api-test.vendor.example": return "api";
            case "pay.vendor.example": case "pay-test.vendor.example": return "pay";
            case "collection.vendor.example": return "log";
            default: return "none";
        }
    }

    /** Adds the k=v pairs of a form or query text; each key and value is URL-decoded (UTF-8). */
    static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A stray "%" that is not an escape is kept as written.
            return s;
        }
    }
}
