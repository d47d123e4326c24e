/*
 * Stand-in for the app's own server (its top sites list and latest version), which can't be had.
 * A small HTTP server on 127.0.0.1 that serves each file of its data folder under its name
 * (GET /top_sites.json, /latest_version.json, and the APK that the latter names); any other path
 * gets 404. Its data folder is stubs/com/melnovio/appserver, read from the project folder, unless
 * another is given. The app reaches it through its settings "top_sites_url" and
 * "latest_version_url".
 */
package com.melnovio.appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInAppServer {
    public static final File DATA_FOLDER = new File("stubs/com/melnovio/appserver");

    private final HttpServer server;
    /** "http://127.0.0.1:port" */
    public final String base;

    public StandInAppServer(File dataFolder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            File file = new File(dataFolder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile() || file.getName().endsWith(".java")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
