/*
 * Checks what TalbenixAdSDK.init does at startup, against the ad server that SdkTestBase starts.
 * SdkTestBase also clears the SDK's static config, pid table and token and drops pending
 * main-handler work before each test, so only this test's init runs. Each test first stores values
 * in the app's parcel store ("conf", "getlog", "crash") through CommonUtils.writeParcel, then
 * calls init. It then moves the Robolectric main-looper clock forward with idleFor and waitFor so
 * the SDK's delayed tasks come due. Finally it reads the server's request log or the parcels the
 * SDK rewrote.
 */
package com.talbenix.sdk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talbenix.adserver.StandInAdServer;
import com.talbenix.sdk.library.model.CrashInfo;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalbenixAdSDKTest extends SdkTestBase {

    @Test
    public void initUploadsCrashStartupSavedGetAndDeviceInfoAfterTheirDelays() throws Exception {
        Context app = activity.getApplicationContext();
        cacheServerConfig();
        // A saved GET log maps a full URL to a label; init should send it again and then leave the
        // "getlog" map empty.
        HashMap<String, String> saved = new HashMap<>();
        saved.put(server.base + "/log/saved?p22=x", "startup");
        CommonUtils.writeParcel(app, "getlog", saved);
        // Two crash records; both messages must reach the server, and afterwards the "crash" list
        // must be empty.
        CommonUtils.writeParcel(app, "crash", new ArrayList<>(List.of(new CrashInfo("main", new IllegalStateException("boom")),
                new CrashInfo("worker", new IllegalStateException("bang")))));

        TalbenixAdSDK.getInstance().init(app);
        // The user agent is stored synchronously inside init, before any looper time passes.
        assertFalse(SPUtil.getString(app, "user_agent", "").isEmpty());
        // waitFor moves the clock 20 ms a step, so the crash upload and the "/log/fc?" request
        // come due within that stepped time.
        waitFor(() -> logged("/log/fc?") && logged("boom") && logged("bang"));
        waitFor(() -> ((List<?>) CommonUtils.readParcel(app, "crash")).isEmpty());

        // an uncaught exception from now on is kept for the next init
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("later"));
        // The "crash" list was emptied just above, so "later" can only have been written by the
        // handler that init installed.
        assertTrue(CommonUtils.readParcel(app, "crash").toString().contains("later"));

        // One five-second jump of the looper clock makes the device-info task due; waitFor then
        // waits for its "device" parcel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> CommonUtils.readParcel(app, "device") != null);
        // One more second brings the startup log and the resend of the saved URL, after which the
        // "getlog" map is expected to be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> logged("/log/startup?") && logged("/log/saved?p22=x"));
        waitFor(() -> ((HashMap<?, ?>) CommonUtils.readParcel(app, "getlog")).isEmpty());
        // A further second leads to the device upload, sent as a POST with a JSON body, and to a
        // positive "uploaddata" preference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> logged("POST /sdk-log/device {") && SPUtil.getLong(app, "uploaddata", 0) > 0);
        assertTrue(logged("GET /sdk-log/data?"));
    }

    @Test
    public void initOnAWorkerThreadRunsTheStartupTasks() throws Exception {
        cacheServerConfig();
        // Calling init off the main thread must still queue the startup tasks on the main looper;
        // seven seconds of its clock are enough for the startup log to go out.
        Thread worker = new Thread(() -> TalbenixAdSDK.getInstance().init(activity.getApplicationContext()));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> logged("/log/startup?"));
    }

    @Test
    public void aFailedLogGetIsKeptForTheNextInit() throws Exception {
        Context app = activity.getApplicationContext();
        SDKConfig conf = server.config().to(SDKConfig.class);
        conf.setUpdateTime(System.currentTimeMillis());
        // A server that is started and stopped at once gives a base URL where nothing listens, so
        // the startup log GET fails.
        StandInAdServer gone = new StandInAdServer(0);
        gone.stop();
        conf.setStartupLogUrl(gone.base + "/log/startup");
        // The config is written directly, not through cacheServerConfig, so that its startup log
        // URL can be changed first.
        CommonUtils.writeParcel(app, "conf", conf);

        TalbenixAdSDK.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> CommonUtils.readParcel(app, "getlog") != null);
        HashMap<?, ?> kept = (HashMap<?, ?>) CommonUtils.readParcel(app, "getlog");
        // The failed request is kept as the only entry, under its full URL including the query,
        // for the next init to send again.
        assertEquals(1, kept.size());
        assertTrue(kept.keySet().iterator().next().toString().startsWith(gone.base + "/log/startup?"));
    }
}
