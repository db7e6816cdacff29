/*
 * Stand-in for the school portal (the web services under LoginActivity.SERVER_URL), which can't be
 * had here. A small HTTP server on port 80 that answers the app's calls from the seed file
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
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Portal {

    /** Answers one path: the decoded query and the host asked; returns what is sent as JSON. */
    public interface Endpoint {
        Object answer(Map<String, String> query, String host) throws Exception;
    }

    /** The seed of the accounts, read anew at each start; the areas keep their state in their seeds. */
    public final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    private Portal(String bindAddress, int port) throws IOException {
        data = seed("seed.json");
        new Users(this);
        new McqExams(this);
        new AnswerPapers(this);
        new Homework(this);
        new Study(this);
        new Lectures(this);
        new Timeline(this);
        server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        server.createContext("/webresources/", this::handle);
        server.start();
    }

    /** Starts the portal with a fresh copy of the seed, on port 80 of the address that the hosts file gives its host. */
    public static Portal start() throws IOException {
        return new Portal(InetAddress.getByName("portal.example").getHostAddress(), 80);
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
                Object answer;
                synchronized (this) {
                    answer = endpoint.answer(query(exchange.getRequestURI().getRawQuery()), host);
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
