// Stand-in for the app's two servers, which can't be had here: the tracking server's projects and
// devices lists, served from data.json beside this file, and the sign-up server's registration,
// which keeps its users in memory. Start it in-process or with main (README).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    public static final Path DATA = Paths.get("stubs/stubserver/data.json");

    private final HttpServer server;
    private final JsonObject data;
    /** Registered users: user_id by email. */
    private final Map<String, String> users = new HashMap<>();

    /** Serves on 127.0.0.1 at the port (0: any free one) until stop. */
    public StubServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/projects", exchange -> list(exchange, "projects"));
        server.createContext("/api/devices", exchange -> list(exchange, "devices"));
        server.createContext("/api/register", this::register);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers {"KEY": [...]} from the data file; {} when the file has no such list. */
    private void list(HttpExchange exchange, String key) throws IOException {
        JsonObject answer = new JsonObject();
        if (data.has(key)) {
            answer.add(key, data.get(key));
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /** Gives a new email a new user_id; refuses a missing field or a known email. */
    private synchronized void register(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "The request is not a JSON object.");
            return;
        }
        for (String field : new String[]{"name", "imei", "email", "password"}) {
            if (!body.has(field) || body.get(field).isJsonNull()) {
                send(exchange, 400, "text/plain", "Missing field: " + field);
                return;
            }
        }
        String email = body.get("email").getAsString();
        if (users.containsKey(email)) {
            send(exchange, 409, "text/plain", "The email " + email + " is already registered.");
            return;
        }
        String userId = UUID.randomUUID().toString();
        users.put(email, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", userId);
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, DATA);
        System.out.println("Stub server at " + server.getUrl());
    }
}
