package suggestservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search engine's suggestion service, which can't be had here. Serves, on
 * 127.0.0.1, GET /complete?q=QUERY with the words of its data file (one a line) that start with
 * the query, in the OpenSearch suggestions form ["QUERY",["word",...]].
 * Point the app at it with SearchSuggestionEngine.setUrls(..., server.getSuggestionUrl()).
 */
public class SuggestionServer {

    private final HttpServer server;
    private final List<String> words;

    public SuggestionServer(String wordsFile) throws IOException {
        words = Files.readAllLines(Paths.get(wordsFile), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/complete", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String query = raw != null && raw.startsWith("q=")
                    ? URLDecoder.decode(raw.substring(2), "UTF-8") : "";
            StringBuilder json = new StringBuilder("[").append(quote(query)).append(",[");
            String prefix = query.toLowerCase(Locale.ROOT);
            boolean first = true;
            for (String word : words) {
                if (!word.isEmpty() && !prefix.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    json.append(first ? "" : ",").append(quote(word));
                    first = false;
                }
            }
            byte[] body = json.append("]]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The suggestion address to hand the engine: the query is appended to it. */
    public String getSuggestionUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/complete?q=";
    }

    public void stop() {
        server.stop(0);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Runs the stand-in until it is stopped: java ... suggestservice.SuggestionServer words.txt */
    public static void main(String[] args) throws IOException {
        System.out.println(new SuggestionServer(args[0]).getSuggestionUrl());
    }
}
