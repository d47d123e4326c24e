/*
 * Stand-in for the SDK's ad server (the ad service is not rebuilt here), for tests and the README
 * example. A small HTTP server on 127.0.0.1 that:
 * - answers an ad request (POST .../ads, a VerifyAndGetAD body) with a verify part (refused when
 *   the app key is missing; else a token made from key and signature, and the config of its data
 *   file) and the ads of its data file that fit the asked type, as many as asked;
 * - serves plain H5 templates (any .html path) that show the adunitsConfig(json) data and call
 *   AdControl (star.html only reports its animation);
 * - redirects an ad's landing page /click/{id} to /store/{id}, and that to the ad's market URL
 *   (market://details?id=package&referrer=offer_{offer_id});
 * - accepts every other request (the log uploads) too.
 * Each request but the templates is recorded in `requests`.
 * Its data file is stubs/com/talbenix/adserver/ads.json, read from the project folder; "{base}"
 * in it becomes the server's own address.
 */
package com.talbenix.adserver;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInAdServer {
    public static final String DATA_FILE = "stubs/com/talbenix/adserver/ads.json";

    private static final String UNIT_HTML = """
            <!DOCTYPE html><html><head><meta name="viewport" content="width=device-width"></head>
            <body style="margin:0;font-family:sans-serif;background:#f2f2f2;color:#222">
            <div id="ad" style="padding:8px">Stand-in ad template</div>
            <script>
            function esc(s){return String(s==null?'':s).replace(/[&<>"']/g,function(c){return '&#'+c.charCodeAt(0)+';';});}
            function adunitsConfig(c){
              var b=c.btnInfo||{},x=c.closeBtn;
              document.getElementById('ad').innerHTML=
                (x?'<a style="float:right" href="'+esc(x.href)+'">X</a>':'')+
                '<b>'+esc(c.title)+'</b> '+esc(c.rating)+'<p>'+esc(c.description)+'</p>'+
                '<a style="padding:4px;background:'+esc(b.bgc)+';color:'+esc(b.ftColor)+'" href="'+esc(b.href)+'">'+esc(b.title)+'</a>'+
                (c.refreshBtn?' <a href="'+esc(c.refreshBtn.href)+'">Next</a>':'');
              if(window.AdControl&&AdControl.onPicLoaded)AdControl.onPicLoaded('ad',true);
            }
            </script></body></html>
            """;
    private static final String STAR_HTML = """
            <!DOCTYPE html><html><body style="background:#202040;color:#ffd400;text-align:center">
            <p>* * * stand-in gift box * * *</p>
            <script>if(window.AdControl)AdControl.onAnimationLoaded(true);</script>
            </body></html>
            """;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    public final String base;
    /** The data file's content; a test may change it (e.g. empty its "ads"). */
    public final JSONObject data;
    /** Every request but the templates: "METHOD uri[ body]". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Milliseconds an ad request waits before its answer. */
    public volatile long delayMs;

    public StandInAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        data = JSON.parseObject(text.replace("{base}", base));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The config this server hands out with its verify answer. */
    public JSONObject config() {
        return data.getJSONObject("config");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        String type = "text/plain";
        if (!path.endsWith(".html")) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        }
        if (path.endsWith("/ads")) {
            answer = answerAdRequest(JSON.parseObject(body));
            type = "application/json";
        } else if (path.startsWith("/click/") || path.startsWith("/store/")) {
            JSONObject ad = adById(path.substring(7));
            String location = ad == null ? null : path.startsWith("/click/") ? base + "/store/" + ad.getIntValue("id")
                    : "market://details?id=" + ad.getString("package_name") + "&referrer=offer_" + ad.getIntValue("offer_id");
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            answer = "no such ad";
        } else if (path.endsWith(".html")) {
            answer = path.endsWith("star.html") ? STAR_HTML : UNIT_HTML;
            type = "text/html";
        } else {
            answer = "ok";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject adById(String id) {
        for (Object o : data.getJSONArray("ads")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    private String answerAdRequest(JSONObject request) {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONObject verify = request.getJSONObject("verify");
        JSONObject ask = request.getJSONObject("adRequst");
        JSONObject answer = new JSONObject();
        String appKey = verify == null ? null : verify.getString("appKey");
        if (appKey == null || appKey.isEmpty() || ask == null) {
            answer.put("verify", JSONObject.of("success", false));
            return answer.toJSONString();
        }
        String token = Integer.toHexString((appKey + "/" + verify.getString("appSignature")).hashCode());
        answer.put("verify", JSONObject.of("success", true, "token", token, "config", config()));
        int adType = ask.getIntValue("adType");
        int amount = Math.max(1, ask.getIntValue("amount"));
        JSONArray ads = new JSONArray();
        for (Object o : data.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (ads.size() < amount && ad.getJSONArray("types").contains(adType)) {
                JSONObject copy = ad.clone();
                copy.remove("types");
                copy.put("transactionId", token + "-" + ask.getString("placementId") + "-" + ads.size());
                ads.add(copy);
            }
        }
        answer.put("ads", ads);
        return answer.toJSONString();
    }
}
