// Stand-in for the LMS server that the Android app talks to, written for tests and the start command.
// Serves only the routes the app calls, on 127.0.0.1, from stubs/server/seed.json and stubs/server/content/
// (or the folder named by the system property lmsstub.dir), keeping what the app uploads in memory.
package lmsstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LmsStubServer {
    private final HttpServer http;
    private final ExecutorService threads;
    private final Lms lms;
    private volatile boolean verbose;

    private LmsStubServer(HttpServer http, Path dir) throws IOException {
        this.http = http;
        JsonObject seed = Lms.parse(Files.readString(dir.resolve("seed.json"))).getAsJsonObject();
        this.lms = new Lms(seed, new Content(dir.resolve("content")), baseUrl());
        this.threads = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "lmsstub");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(threads);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static LmsStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            return new LmsStubServer(http, dataDir());
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
    }

    /** "http://127.0.0.1:PORT/": the instance_url the setup call hands to the app. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The organisation setup address (the app's SETUP_URL). */
    public String setupUrl() {
        return baseUrl() + "index.php?r=lmx/webService/jxListener";
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** From now on the server answers this user (username or e-mail) with bytecasting_error 1. */
    public void expireAccount(String username) {
        synchronized (lms) {
            lms.expire(username);
        }
    }

    /** Requests from an app whose api_v version is below this one get version_error 1; null turns it off. */
    public void setMinimumVersion(String version) {
        synchronized (lms) {
            lms.setMinimumVersion(version);
        }
    }

    public static void main(String[] args) throws IOException {
        LmsStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.verbose = true;
        System.out.println("LMS stand-in running at " + server.baseUrl());
        System.out.println("Setup URL: " + server.setupUrl());
    }

    private static Path dataDir() {
        String configured = System.getProperty("lmsstub.dir");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path dir : new Path[] {Paths.get("stubs", "server"), Paths.get(".")}) {
            if (Files.isRegularFile(dir.resolve("seed.json"))) {
                return dir;
            }
        }
        throw new IllegalStateException("seed.json not found: run from the project root or set -Dlmsstub.dir");
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JsonObject params = new JsonObject();
            query.forEach(params::addProperty);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            // The app sends JSON whatever the Content-Type says; a form field "payload" may hold JSON too.
            Map<String, String> fields = body.startsWith("{") ? Map.of() : form(body);
            fields.forEach(params::addProperty);
            String json = body.startsWith("{") ? body : fields.get("payload");
            if (json != null && json.trim().startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : Lms.parse(json).getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } catch (RuntimeException e) {
                    // not JSON after all: the field stays a plain string
                }
            }
            synchronized (lms) {
                answer = lms.handle(exchange.getRequestURI().getPath(), query.getOrDefault("r", ""), params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = Lms.fail("system", "Stand-in server error: " + e);
            answer = new Lms.Raw(500, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        Lms.Raw raw = answer instanceof Lms.Raw ? (Lms.Raw) answer
                : new Lms.Raw(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + raw.status
                    + " " + raw.bytes.length + " bytes");
        }
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
