package com.talbenix.sdk.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talbenix.adserver.StandInAdServer;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SDKConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the stand-in ad server on a free local port and records what the ads report. */
public abstract class SdkTestBase {
    protected StandInAdServer server;
    protected Activity activity;
    protected final List<String> events = new CopyOnWriteArrayList<>();

    protected final TalbenixAdListener recorder = new TalbenixAdListener() {
        public void onLoaded(TalbenixBaseAd ad, TalbenixAdType type, String pid) { events.add("loaded"); }
        public void onError(TalbenixBaseAd ad, TalbenixAdType type, TalbenixError e, String pid) { events.add("error " + e.getErrorCode()); }
        public void onClick(TalbenixBaseAd ad, TalbenixAdType type, String pid) { events.add("click"); }
        public void onDestroy(TalbenixBaseAd ad, TalbenixAdType type, String pid) { events.add("destroy"); }
        public void onShowed(TalbenixBaseAd ad, TalbenixAdType type, String pid) { events.add("showed"); }
    };

    @Before
    public void startServer() throws Exception {
        // The application's start has inited the SDK already; its startup tasks are dropped so
        // that a test sees only those of its own init.
        TalbenixAdSDK.mHandler.removeCallbacksAndMessages(null);
        SDKConstants.config = null;
        SDKConstants.PID_TABLE = null;
        SDKConstants.token = null;
        server = new StandInAdServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh init whose ad requests go to the stand-in server. */
    protected void initAgainstServer() {
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        SDKConstants.config.setAdRequestUrl(server.base + "/adserver/ads");
    }

    /** Caches the stand-in server's config as the SDK's "conf", as an earlier ad request does. */
    protected void cacheServerConfig() {
        SDKConfig conf = server.config().to(SDKConfig.class);
        conf.setAppKey("videomax");
        conf.setUpdateTime(System.currentTimeMillis());
        CommonUtils.writeParcel(activity.getApplicationContext(), "conf", conf);
    }

    protected boolean logged(String part) {
        for (String request : server.requests) if (request.contains(part)) return true;
        return false;
    }

    /** Runs the main looper, 20 ms of its clock a step, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
