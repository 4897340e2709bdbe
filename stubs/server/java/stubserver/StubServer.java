// Part of the API stand-in for the app's server, which does not exist here:
// serves api.php?request=NAME over http on 127.0.0.1:80 and https on 127.0.0.1:443.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static volatile Store store;
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        if (store == null) {
            store = loadSeed();
        }
        final Exception[] failure = new Exception[1];
        // The servers' dispatcher threads take the daemon status of the thread that starts them.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    });
                    HttpHandler handler = StubServer::handle;

                    // Listens where the hosts setting points the app's host names (127.0.0.1).
                    InetAddress address = InetAddress.getByName("www.sales-api.example");
                    HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                    http.createContext("/", handler);
                    http.setExecutor(pool);

                    HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    https.createContext("/", handler);
                    https.setExecutor(pool);

                    http.start();
                    https.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("The API stand-in could not start", failure[0]);
        }
        started = true;
    }

    public static synchronized void reset() {
        store = loadSeed();
    }

    public static Store store() {
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API stand-in listening on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static Store loadSeed() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            return new Store(seed);
        } catch (IOException e) {
            throw new IllegalStateException("stub-seed.json could not be read", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            Map<String, String> params = new HashMap<>();
            parsePairs(exchange.getRequestURI().getRawQuery(), params);

            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject jsonBody = null;
            if ((contentType != null && contentType.contains("application/json"))
                    || body.trim().startsWith("{")) {
                JsonElement parsed = JsonParser.parseString(body);
                if (parsed.isJsonObject()) {
                    jsonBody = parsed.getAsJsonObject();
                }
            } else {
                parsePairs(body, params);
            }

            String request = params.get("request");
            Store current = store;
            synchronized (current) {
                answer = Api.handle(request, params, jsonBody, current);
                if (answer == null) {
                    answer = Reports.handle(request, params, jsonBody, current);
                }
            }
            if (answer == null) {
                answer = new JsonObject();
                answer.addProperty("data", "0");
                answer.addProperty("msg", "Unknown request");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = new JsonObject();
            answer.addProperty("data", "0");
            answer.addProperty("msg", "Server error: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // k=v&k=v, split on the first '='; some values come unencoded, so a failed decoding keeps the raw text.
    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (Exception e) {
            return raw;
        }
    }
}
