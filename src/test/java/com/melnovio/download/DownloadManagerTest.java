/*
 * Runs the download manager against an HTTP server started in the same process, and checks files,
 * statuses and callbacks. setUp starts the server on a free port, points the settings singleton at
 * a download folder with auto resume on, reports Wi-Fi and initialises the manager. It also
 * registers an observer whose callbacks, like those of RecordingListener, go through log into
 * events. Tests add tasks with add and then poll with waitFor, which idles the main looper so
 * posted callbacks run. The gate latch lets a test hold a "slow" response halfway, pause the task
 * or switch networks, and then release the server thread.
 */
package com.melnovio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.statistics.GoogleAnalyticsManager;
import com.melnovio.statistics.StatisticsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 200000 bytes, served whole or from an offset; because the fill below varies, a chunk written
     * at the wrong place fails the final array comparisons.
     */
    private static final byte[] DATA = new byte[200000];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) (i * 31 + i / 7);
        }
    }

    /**
     * Server threads write to this list while the test thread reads it, hence the synchronized
     * wrapper; each entry is the Range header a request carried, or "null" when none applied.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by log from observer and listener callbacks, which the tests expect to arrive on the
     * main thread.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * One latch serves the whole test: once it is counted down, every later response passes its
     * wait at once.
     */
    private volatile CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private File folder;
    private Application app;
    private DownloadManager manager;

    /** Serves DATA (the rest of it for a Range request, unless "norange"); "slow" holds back its second half at the gate. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // A 404 with length -1 sends headers and no body; tests use this path to make a
                // task expire.
                if (exchange.getRequestURI().getPath().equals("/missing")) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                // Paths containing "norange" act as a server that ignores Range and answers 200
                // with the whole body.
                String range = exchange.getRequestURI().getPath().contains("norange") ? null
                        : exchange.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // Keeps only the digits of the header, so "bytes=100000-" gives an offset of
                // 100000.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The length sent is what remains after the offset: 200000 for a fresh request and
                // 100000 for that resume.
                exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
                OutputStream out = exchange.getResponseBody();
                // Slow paths stop the first write at byte 100000; other paths write all 200000
                // bytes at once.
                int half = exchange.getRequestURI().toString().contains("slow") ? DATA.length / 2 : DATA.length;
                out.write(DATA, from, Math.max(0, half - from));
                out.flush();
                // Any response that wrote something in the first write waits here until the gate
                // opens or three seconds pass, full responses included, whose second write is then
                // empty. A resume from 100000 on a slow path writes nothing first and skips the
                // wait.
                if (half > from) {
                    gate.await(3, TimeUnit.SECONDS);
                }
                // Sends from the later of the midpoint and the offset to the end, so no byte goes
                // out twice within one response.
                out.write(DATA, Math.max(half, from), DATA.length - Math.max(half, from));
            } catch (Exception e) {
                // the client went away after a pause
            } finally {
                // Closing in finally ends the exchange on every path, including the 404 and a
                // client that went away.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "chosen");
        SettingManager.getInstance().init(app);
        // Downloads go to a folder under the app's files dir; auto resume is on here, and one test
        // turns it off before a restart.
        SettingManager.getInstance().setDownloadPath(folder.getPath());
        SettingManager.getInstance().setEnableAutoResumeDownload(true);
        StatisticsManager.getInstance().init(app);
        // Both statistics singletons are set up before the manager; the analytics test reads what
        // they write to the log.
        GoogleAnalyticsManager.init(app);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        manager = DownloadManager.getInstance();
        manager.init(DownloadConfigure.createDownloadConfigure(app), app);
        manager.registerDownloadObserver(new DownloadObserver() {
            public void onDownloadTaskStatusChanged(DownloadTask task, int status) { log("status " + status); }
            public void onDownloadTaskDeleted(DownloadTask task) { log("deleted"); }
            public void onDownloadTaskError(DownloadTask task, int status) { log("error " + status); }
            public void onDownloadTaskExpired(DownloadTask task, int status) { log("expired " + status); }
            public void onDownloadTaskChanged(DownloadTask task) { log("changed"); }
        });
    }

    @After
    public void tearDown() {
        // Releases any server thread still held at the gate before the manager and the server are
        // shut down.
        gate.countDown();
        manager.close();
        server.stop(0);
    }

    @Test
    public void downloadGetsUniqueNameNotifiesOnMainThreadAndSurvivesRestart() throws Exception {
        DownloadTask first = add("/a.tar.gz", null);
        waitFor(() -> first.getStatus() == DownloadTask.STATUS_FINISHED);

        DownloadTask second = newTask("/slow/a.tar.gz");
        // Building the name before adding shows the rule on its own: a.tar.gz already exists, so
        // the counter goes before the last extension, giving a.tar(1).gz.
        manager.buildUniqueTaskName(second);
        assertEquals("a.tar(1).gz", second.getActualFileName());
        manager.addDownloadTask(second, new RecordingListener());
        waitFor(() -> second.getStatus() == DownloadTask.STATUS_FINISHED);

        assertArrayEquals(DATA, Files.readAllBytes(new File(folder, "a.tar(1).gz").toPath()));
        // Only the second task has a RecordingListener, so these listener events come from it.
        assertTrue(events.contains("listener started") && events.contains("listener progress")
                && events.contains("listener completed"));
        assertEquals("status 16", events.get(events.size() - 2));
        // log adds this marker for any callback that is not on the main looper's thread, so its
        // absence shows every observer and listener call was delivered there.
        assertFalse(events.contains("off main thread"));

        // Initialising again reloads the tasks as after a restart: none is left working, and the
        // second finished task comes back at index 1 with its name, size and path.
        manager.init(DownloadConfigure.createDownloadConfigure(app), app);
        assertEquals(0, manager.getWorkingTaskList().size());
        DownloadTask restored = manager.getFinishTaskList().get(1);
        assertEquals("a.tar(1).gz", restored.getActualFileName());
        assertEquals(DATA.length, restored.getDownloadTotalSize());
        assertEquals(new File(folder, "a.tar(1).gz").getPath(), restored.getDownloadSavePath());
    }

    @Test
    public void pausedDownloadResumesWithRangeAndEndsWhole() throws Exception {
        DownloadTask task = add("/slow/clip.mp4", null);
        File file = new File(folder, "clip.mp4");
        // The slow response stops at the midpoint, so the file reaches exactly half before the
        // pause.
        waitFor(() -> file.length() == DATA.length / 2);
        manager.pauseDownload(task, null);
        // The gate opens only after the pause, so the server sends its second half to a paused
        // download; the file must still hold half afterwards.
        gate.countDown();
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_PAUSED);
        assertEquals(DATA.length / 2, file.length());

        manager.resumeDownload(task, null);
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_FINISHED);
        // The resume asked for the rest from the halfway offset, and the joined file equals DATA
        // byte for byte.
        assertEquals("bytes=" + DATA.length / 2 + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    /** A server that ignores Range sends the whole file again, which is then written from the start. */
    @Test
    public void resumeFromAServerIgnoringRangeEndsWhole() throws Exception {
        DownloadTask task = add("/slow/norange.mp4", null);
        File file = new File(folder, "norange.mp4");
        waitFor(() -> file.length() == DATA.length / 2);
        manager.pauseDownload(task, null);
        gate.countDown();
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_PAUSED);
        // On resume the server ignores Range and answers 200 with all 200000 bytes; the file
        // matches DATA and is not 300000 bytes long, which shows it was written again from the
        // start.
        manager.resumeDownload(task, null);
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_FINISHED);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deleteRemovesTaskAndOnlyTheAskedFileAndMissingFileExpiresThenFails() throws Exception {
        DownloadTask kept = add("/kept.bin", null);
        DownloadTask gone = add("/gone.bin", null);
        waitFor(() -> kept.getStatus() == DownloadTask.STATUS_FINISHED && gone.getStatus() == DownloadTask.STATUS_FINISHED);
        // The flag decides whether the file goes too: false leaves kept.bin on disk, and true
        // removes gone.bin.
        manager.deleteDownload(kept, false, null);
        manager.deleteDownload(gone, true, null);
        assertTrue(new File(folder, "kept.bin").isFile());
        assertFalse(new File(folder, "gone.bin").exists());
        // After reloading no task remains, so both deletions were stored.
        manager.init(DownloadConfigure.createDownloadConfigure(app), app);
        assertEquals(0, manager.getAllDownloadTaskCount());

        // Deleting an expired task drops its operator, so the same address can be added again.
        DownloadTask dropped = add("/missing", null);
        // The 404 makes the task expire rather than end in an error at once.
        waitFor(() -> events.contains("expired 64"));
        manager.deleteDownload(dropped, false, null);
        events.clear();
        RecordingListener listener = new RecordingListener();
        DownloadTask missing = add("/missing", listener);
        // Two rounds of waiting for an expiry, clearing the events and resuming, so each wait sees
        // a new expiry.
        for (int expiry = 1; expiry <= 2; expiry++) {
            waitFor(() -> events.contains("expired 64"));
            events.clear();
            manager.resumeDownload(missing, null);
        }
        // After the second resume the task reports an error instead of a third expiry, and its
        // listener hears the failure.
        waitFor(() -> events.contains("error 32"));
        assertEquals(DownloadTask.STATUS_ERROR, missing.getStatus());
        assertTrue(events.contains("listener failed"));
    }

    @Test
    public void leavingWifiAutoPausesAndWifiResumesWhenAllowed() throws Exception {
        DownloadTask task = add("/slow/show.mp4", null);
        File file = new File(folder, "show.mp4");
        waitFor(() -> file.length() == DATA.length / 2);

        // The active network is changed first and the connectivity broadcast is sent after it, so
        // the receiver finds mobile data when the idled main looper runs it.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The gate is released only after the switch, so the held response can end without its
        // second half being counted.
        gate.countDown();
        waitFor(() -> events.contains("status 64") && task.getDownloadFinishedSize() == DATA.length / 2);
        // The short sleep gives any late write a chance to show before the status is checked.
        Thread.sleep(300);
        assertEquals(DownloadTask.STATUS_PAUSED_AUTO, task.getStatus());

        // Back on Wi-Fi the task resumes by itself from the halfway offset, as the Range check
        // shows.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_FINISHED);
        assertEquals("bytes=" + DATA.length / 2 + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    /** After a restart on Wi-Fi with auto resume off, an unfinished download waits auto-paused for the user. */
    @Test
    public void restartWithAutoResumeOffLeavesTheDownloadResumable() throws Exception {
        add("/slow/later.mp4", null);
        waitFor(() -> new File(folder, "later.mp4").length() == DATA.length / 2);
        // Auto resume is switched off only after the download is half done, so the restart finds
        // an unfinished task while on Wi-Fi.
        SettingManager.getInstance().setEnableAutoResumeDownload(false);
        manager.init(DownloadConfigure.createDownloadConfigure(app), app);
        // The task comes back auto-paused and is not resumed.
        assertEquals(DownloadTask.STATUS_PAUSED_AUTO, manager.getWorkingTaskList().get(0).getStatus());
    }

    @Test
    public void downloadEventsReachStatisticsAndGoogleAnalytics() throws Exception {
        DownloadTask done = add("/done.bin", null);
        waitFor(() -> done.getStatus() == DownloadTask.STATUS_FINISHED);
        add("/missing", null);
        waitFor(() -> events.contains("expired 64"));
        // The tracker's expiry hit is waited for separately, since it may be logged after the
        // observer has seen the expiry.
        waitFor(() -> logged("Tracker", "&ea=Expired"));

        assertTrue(logged("StatService", "event onDownloadStart"));
        assertTrue(logged("StatService", "event onDownloadSuccess"));
        assertTrue(logged("StatService", "event onDownloadExpired label=other"));
        // The tracker hit must carry the download category, the failed address as its label, a
        // value of 1 and the given cd1 value.
        assertTrue(logged("Tracker", "&ec=download") && logged("Tracker", "&el=" + base + "/missing")
                && logged("Tracker", "&ev=1") && logged("Tracker", "&cd1=114_3001_00"));
    }

    private DownloadTask newTask(String path) {
        DownloadTask task = new DownloadTask();
        task.setUrl(base + path);
        // The origin name is whatever follows the last slash, so "/slow/a.tar.gz" gives
        // "a.tar.gz".
        task.setOriginFileName(path.substring(path.lastIndexOf('/') + 1));
        return task;
    }

    private DownloadTask add(String path, DownloadListener listener) {
        DownloadTask task = newTask(path);
        // The unique name is built before the task is added, the same order the first test follows
        // by hand.
        manager.buildUniqueTaskName(task);
        manager.addDownloadTask(task, listener);
        return task;
    }

    private void log(String event) {
        events.add(event);
        // An assertion on another thread would not fail the test, so a marker is recorded here and
        // the test thread checks for it.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            events.add("off main thread");
        }
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any message captured under the tag, so part of a longer event
        // line is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void setNetwork(int type) {
        // A connected NetworkInfo of the given type becomes the active network; this call sends
        // nothing, so tests send the connectivity broadcast themselves.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The looper is idled before each check so callbacks posted to the main thread run;
        // between checks the test thread sleeps 20 ms while the download threads keep working.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Logs one token per listener callback through log, so the main-thread check covers these
     * calls as well.
     */
    private class RecordingListener implements DownloadListener {
        public void onDownloadStarted(DownloadTask task) { log("listener started"); }
        public void onDownloadProgress(DownloadTask task, int status, long finished, long total) { log("listener progress"); }
        public void onDownloadUpdated(DownloadTask task) { log("listener updated"); }
        public void onDownloadPaused(DownloadTask task) { log("listener paused"); }
        public void onDownloadResumed(DownloadTask task) { log("listener resumed"); }
        public void onDownloadCompleted(DownloadTask task) { log("listener completed"); }
        public void onDownloadDeleted(DownloadTask task) { log("listener deleted"); }
        public void onDownloadFailed(DownloadTask task) { log("listener failed"); }
    }
}
