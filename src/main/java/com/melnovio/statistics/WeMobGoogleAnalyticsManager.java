/*
 * Sends timing and failure events for ID verification, config fetching and ad loading through its
 * own static Tracker, separate from GoogleAnalyticsManager. Automatic activity tracking is off, so
 * only these explicit events reach it. Each method calls tracker.send directly on the calling
 * thread, and a call before init throws NullPointerException because the tracker field is still
 * null. Cost events label the duration with a 200 ms bucket from bucketLatency so that reports can
 * group durations.
 */
package com.melnovio.statistics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnovio.utils.LogUtils;

import java.util.Map;

public class WeMobGoogleAnalyticsManager {
    private static final String TAG = WeMobGoogleAnalyticsManager.class.getSimpleName();

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Can be called independently of GoogleAnalyticsManager.init, and each of the two creates its
     * own tracker.
     */
    public static void init(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker("UA-XXXXXXXX-5");
        tracker.enableAutoActivityTracking(false);
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    public static void report_verifyId_start() {
        LogUtils.logDebug(TAG, "report_verifyId_start");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("verifyId")
                .setAction("verifyId_start")
                .build();
        tracker.send(hitBuild);
    }

    /**
     * Sends the bucket as the label and the raw milliseconds as the event value, e.g. a cost of
     * 450 gives the label "(400, 600]" and the value 450.
     */
    public static void report_verifyId_cost(long cost) {
        LogUtils.logDebug(TAG, "report_verifyId_cost");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("verifyId")
                .setAction("verifyId_cost")
                .setLabel(bucketLatency(cost))
                .setValue(cost)
                .build();
        tracker.send(hitBuild);
    }

    public static void report_verifyId_failed(String error) {
        LogUtils.logDebug(TAG, "report_verifyId_failed");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("verifyId")
                .setAction("verifyId_failed")
                .setLabel(error)
                .build();
        tracker.send(hitBuild);
    }

    /**
     * Follows the same start, cost and failed pattern as verifyId, under the get_conf category.
     */
    public static void report_get_conf_start() {
        LogUtils.logDebug(TAG, "report_get_conf_start");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("get_conf")
                .setAction("get_conf_start")
                .build();
        tracker.send(hitBuild);
    }

    public static void report_get_conf_cost(long cost) {
        LogUtils.logDebug(TAG, "report_get_conf_cost");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("get_conf")
                .setAction("get_conf_cost")
                .setLabel(bucketLatency(cost))
                .setValue(cost)
                .build();
        tracker.send(hitBuild);
    }

    public static void report_get_conf_failed(String error) {
        LogUtils.logDebug(TAG, "report_get_conf_failed");
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("get_conf")
                .setAction("get_conf_failed")
                .setLabel(error)
                .build();
        tracker.send(hitBuild);
    }

    /**
     * The action is the ad source alone, with the place as label, whereas the failed, cost and
     * click events join source and place as "source:place" in the action.
     */
    public static void report_ad_load_start(String ad_source, String ad_place) {
        LogUtils.logDebug(TAG, "report_ad_load_start adSource:" + ad_source);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("ad_load_start")
                .setAction(ad_source)
                .setLabel(ad_place)
                .build();
        tracker.send(hitBuild);

    }

    /**
     * The error code goes into the label, so failures can be split by code for each source and
     * place.
     */
    public static void report_ad_load_failed(String ad_source, String ad_place, String error_code) {
        LogUtils.logDebug(TAG, "report_ad_load_failed adSource:" + ad_source);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("ad_load_failed")
                .setAction(ad_source + ":" + ad_place)
                .setLabel(error_code)
                .build();
        tracker.send(hitBuild);

    }

    /**
     * Only the bucket is sent and no numeric value is set, unlike the verifyId and get_conf cost
     * events.
     */
    public static void report_ad_load_cost(String ad_source, String ad_place, long cost) {
        LogUtils.logDebug(TAG, "report_ad_load_cost adSource:" + ad_source);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("ad_load_cost")
                .setAction(ad_source + ":" + ad_place)
                .setLabel(bucketLatency(cost))
                .build();
        tracker.send(hitBuild);
    }

    /**
     * Has no label, so a click is counted per "source:place" pair only.
     */
    public static void report_ad_click(String ad_source, String ad_place) {
        LogUtils.logDebug(TAG, "report_ad_click adSource:" + ad_source);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("ad_click")
                .setAction(ad_source + ":" + ad_place)
                .build();
        tracker.send(hitBuild);

    }

    /**
     * Maps a duration to one of eleven labels in 200 ms steps, each open below and closed above.
     * For example, 200 gives "(0, 200]", 201 gives "(200, 400]", 2000 gives "(1800, 2000]", and
     * anything over 2000 gives "(2000, OO]". Zero and negative values also fall into "(0, 200]",
     * since the first test is only an upper bound. Because the branches are tried in order, each
     * lower-bound test already holds when it is reached.
     */
    private static String bucketLatency(long costInMS) {
        if (costInMS <= 200) {
            return "(0, 200]";
        } else if (costInMS <= 400 && costInMS > 200) {
            return "(200, 400]";
        } else if (costInMS <= 600 && costInMS > 400) {
            return "(400, 600]";
        } else if (costInMS <= 800 && costInMS > 600) {
            return "(600, 800]";
        } else if (costInMS <= 1000 && costInMS > 800) {
            return "(800, 1000]";
        } else if (costInMS <= 1200 && costInMS > 1000) {
            return "(1000, 1200]";
        } else if (costInMS <= 1400 && costInMS > 1200) {
            return "(1200, 1400]";
        } else if (costInMS <= 1600 && costInMS > 1400) {
            return "(1400, 1600]";
        } else if (costInMS <= 1800 && costInMS > 1600) {
            return "(1600, 1800]";
        } else if (costInMS <= 2000 && costInMS > 1800) {
            return "(1800, 2000]";
        } else {
            return "(2000, OO]";
        }
    }

}
