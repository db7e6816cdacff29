/*
 * Stand-in for the school portal (the web services under LoginActivity.SERVER_URL), which can't be
 * had here. A small HTTPS server on port 443 (its certificate is the stand-ins' keystore stubs/s3.p12)
 * that answers the app's calls, their query and form body, from the seed file
 * stubs/portal (seed.json and one file per area) and from the state that calls change. The hosts file stubs/hosts points
 * the app's portal hosts at it; each area of the portal is a class of this package that registers
 * its paths.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Portal {

    /** Answers one path: the decoded query and the host asked; returns what is sent as JSON. */
    public interface Endpoint {
        Object answer(Map<String, String> query, String host) throws Exception;
    }

    /** The seed of the accounts, read anew at each start; the areas keep their state in their seeds. */
    public final JsonObject data;
    /** The request lines (path and query) that the portal received, as a server's access log keeps them. */
    public final List<String> accessLog = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpsServer server;

    private Portal(String bindAddress, int port) throws Exception {
        data = seed("seed.json");
        new Users(this);
        new McqExams(this);
        new AnswerPapers(this);
        new Homework(this);
        new Study(this);
        new Lectures(this);
        new Timeline(this);
        server = HttpsServer.create(new InetSocketAddress(bindAddress, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/webresources/", this::handle);
        server.start();
    }

    /** Starts the portal with a fresh copy of the seed, on port 443 of the address that the hosts file gives its host. */
    public static Portal start() throws Exception {
        return new Portal(InetAddress.getByName("portal.example").getHostAddress(), 443);
    }

    /** The TLS of the stand-ins, with the key of stubs/s3.p12, whose certificate names all their hosts. */
    public static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/s3.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own engine fails to start
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** A seed file of stubs/portal, read anew. */
    public static JsonObject seed(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/portal", name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void stop() {
        server.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        accessLog.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath().substring("/webresources/".length());
        Endpoint endpoint = endpoints.get(path);
        int code = 200;
        String body;
        try {
            if (endpoint == null) {
                code = 404;
                body = "unknown path " + path;
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                // a form body (one line) carries the fields that stay out of the URL
                query.putAll(query(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine()));
                Object answer;
                synchronized (this) {
                    answer = endpoint.answer(query, host);
                }
                body = answer instanceof String ? (String) answer : new Gson().toJson(answer);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** The reply form of most paths: [{"status":status},{"data":data}], without data when it is null. */
    public static JsonArray reply(String status, Object data) {
        JsonArray reply = new JsonArray();
        JsonObject head = new JsonObject();
        head.addProperty("status", status);
        reply.add(head);
        if (data != null) {
            JsonObject body = new JsonObject();
            body.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
            reply.add(body);
        }
        return reply;
    }

    /** The seeded user with this id, or null. */
    public JsonObject user(String usrId) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("usrId").getAsString().equals(usrId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seeded student whose asset (student) id this is, or null. */
    public JsonObject student(String assetId) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("assetId1").getAsString().equals(assetId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
