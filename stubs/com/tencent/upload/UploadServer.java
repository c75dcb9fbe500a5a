/* Stands in for the video upload server: a working replacement. A small HTTP server that listens
   only on 127.0.0.1, stores each upload in a folder and answers with the URL it serves it under.
     POST /video?name=N[&cover=1]  -> {"url": "...", "token": "..."}  (token only with cover=1)
     POST /image?token=T&name=N    -> {"url": "..."}; 403 unless T came with a video
     GET  /files/N                 -> the stored bytes */
package com.tencent.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {
    private final HttpServer server;
    private final File dir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Starts serving on 127.0.0.1:port (0 picks a free port), storing uploads in dir. */
    public UploadServer(File dir, int port) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UploadServer s = new UploadServer(new File(args.length > 0 ? args[0] : "uploads"), 8090);
        System.out.println("Upload server at " + s.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String name = query.get("name");
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
            File file = new File(dir, path.substring(7));
            if (!file.isFile() || !file.getParentFile().equals(dir)) {
                reply(exchange, 404, "");
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        } else if (!"POST".equals(exchange.getRequestMethod()) || name == null || name.contains("/")) {
            reply(exchange, 400, "");
        } else if ("/video".equals(path)) {
            String url = store(exchange, name);
            String token = null;
            if ("1".equals(query.get("cover"))) {
                token = UUID.randomUUID().toString();
                tokens.add(token);
            }
            reply(exchange, 200, "{\"url\":\"" + url + "\""
                    + (token == null ? "" : ",\"token\":\"" + token + "\"") + "}");
        } else if ("/image".equals(path) && tokens.remove(String.valueOf(query.get("token")))) {
            reply(exchange, 200, "{\"url\":\"" + store(exchange, name) + "\"}");
        } else {
            reply(exchange, "/image".equals(path) ? 403 : 404, "");
        }
    }

    private String store(HttpExchange exchange, String name) throws IOException {
        String stored = UUID.randomUUID().toString().substring(0, 8) + "-" + name;
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, new File(dir, stored).toPath());
        }
        return getBaseUrl() + "/files/" + stored;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
