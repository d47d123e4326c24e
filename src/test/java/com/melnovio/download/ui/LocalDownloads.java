package com.melnovio.download.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.DownloadConfigure;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.statistics.GoogleAnalyticsManager;
import com.melnovio.statistics.StatisticsManager;
import com.melnovio.utils.VideoThumbnailLoader;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's parts as its start does, with the download folder given, and a server on
 * 127.0.0.1 sending DATA; a "/hold/" path sends half, the end of it after the engine's progress
 * interval so that progress is reported, then waits until released.
 */
public class LocalDownloads {

    /**
     * Only its length matters to the server code: 200000 bytes, so a held transfer splits at
     * DATA.length / 2 = 100000.
     */
    public static final byte[] DATA = new byte[200000];

    /**
     * One latch per request path, keyed by path. A path gets its latch from whichever thread first
     * asks, the handler thread or the test thread; computeIfAbsent on this concurrent map gives
     * both threads the same latch.
     */
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<String, CountDownLatch>();
    private final HttpServer server;

    public LocalDownloads(File folder) throws Exception {
        // Port 0 lets the system choose a free port, and add() reads it back from
        // server.getAddress(). The backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Keeps only the digits of the Range header, so "bytes=100000-" gives from =
                // 100000. With no Range header the whole body is sent from 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
                // The declared length is the number of bytes left from the offset, for example
                // 200000 - 100000 = 100000 on a resumed request. A ranged request is answered with
                // 206, and one without a Range header with 200.
                exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
                OutputStream out = exchange.getResponseBody();
                // Only the first, unranged request for a "/hold/" path is held. A resumed request
                // carries a Range header, so from is not 0 and it goes straight to the tail.
                if (path.startsWith("/hold/") && from == 0) {
                    // Writes 99000 bytes (100000 - 1000) and flushes them. After a 1.1 s pause it
                    // writes the last 1000 bytes of the first half, so the client reaches the
                    // halfway mark only after that pause.
                    out.write(DATA, 0, DATA.length / 2 - 1000);
                    out.flush();
                    Thread.sleep(1100);
                    out.write(DATA, DATA.length / 2 - 1000, 1000);
                    out.flush();
                    // Waits for release() or stop() for at most 5 s. The await result is ignored,
                    // so on timeout the handler sends the rest anyway.
                    gate(path).await(5, TimeUnit.SECONDS);
                    // The first half has been written, so the remaining 100000 bytes start at the
                    // halfway offset.
                    from = DATA.length / 2;
                }
                out.write(DATA, from, DATA.length - from);
            } catch (Exception e) {
                // the client went away after a pause
            } finally {
                // Runs on success and on failure, so every exchange is closed even when the write
                // fails partway.
                exchange.close();
            }
        });
        // A cached pool gives each request its own thread. A held request blocked on its latch
        // therefore does not stall other downloads.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SettingManager.getInstance().init(app);
        // The download path is set on SettingManager after its init and before DownloadManager is
        // initialised on the next lines.
        SettingManager.getInstance().setDownloadPath(folder.getPath());
        StatisticsManager.getInstance().init(app);
        GoogleAnalyticsManager.init(app);
        VideoThumbnailLoader.instance().initialize(app);
        DownloadManager.getInstance().init(DownloadConfigure.createDownloadConfigure(app), app);
    }

    private CountDownLatch gate(String path) {
        // A latch of count 1: a single countDown opens it for good. If the test calls release()
        // before the request arrives, the later hold passes at once.
        return gates.computeIfAbsent(path, key -> new CountDownLatch(1));
    }

    /**
     * Builds the URL from the bound port. The original file name is the last path segment, so
     * "/hold/a.mp4" gives "a.mp4". The unique name is assigned before the task is added to the
     * manager.
     */
    public DownloadTask add(String path) {
        DownloadTask task = new DownloadTask();
        task.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        task.setOriginFileName(path.substring(path.lastIndexOf('/') + 1));
        DownloadManager.getInstance().buildUniqueTaskName(task);
        DownloadManager.getInstance().addDownloadTask(task);
        return task;
    }

    public void release(String path) {
        gate(path).countDown();
    }

    /**
     * Opens every latch first, so held handler threads can finish. It then closes the manager and
     * stops the server with no grace delay.
     */
    public void stop() {
        for (CountDownLatch gate : gates.values()) {
            gate.countDown();
        }
        DownloadManager.getInstance().close();
        server.stop(0);
    }

    /** Runs the main looper, drawing included, until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s wall-clock deadline. Each round advances the main looper by 20 ms of virtual time
        // and then checks the condition, so a condition that becomes true in the last round still
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline has passed and the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real sleep so that download and server threads make progress between looper rounds.
            Thread.sleep(20);
        }
    }
}
