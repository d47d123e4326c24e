/*
 * Holds one GoogleAnalytics instance and one Tracker in static fields and sends named UI events
 * through them. init must run first, since every send method and accessor reads those fields. Each
 * send method builds an event map with a fixed category, or the caller's, plus an action, label
 * and value supplied by the caller. It passes the map to send, which hands it to a SendHitTask
 * instead of calling the tracker directly.
 */
package com.melnovio.statistics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnovio.utils.LogUtils;

import java.util.Map;

import unnamed.SendHitTask;

public class GoogleAnalyticsManager {
    private static final String TAG = GoogleAnalyticsManager.class.getSimpleName();

    /**
     * Action names for the ad, menu and app-wall events below; CATEGORY_RATE_US is the category of
     * rate-us events.
     */
    public static final String AD_ACTION_MENU_CLICK = "action_click";
    public static final String AD_ACTION_CLICK = "ad_click";
    public static final String AD_ACTION_APP_CLICK = "app_click";
    public static final String CATEGORY_RATE_US = "rate_us";

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public static String getTag() {
        return TAG;
    }

    /**
     * currentTracker and tracker return the same field, which is null before init.
     */
    public static Tracker currentTracker() {
        return tracker;
    }

    /**
     * Screen views are tracked automatically, and the field set on the tracker goes out with every
     * later hit from it.
     */
    public static void init(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker("UA-XXXXXXXX-3");
        tracker.enableAutoActivityTracking(true);
        tracker.set("&cd1", "114_3001_00");
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    /**
     * The category is fixed to download; the action, label and value all come from the caller.
     */
    public static void sendDownloadEvent(String action, String label , long value) {
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("download")
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build();
        send(hitBuild);
    }

    public static void sendAdClickEvent(String label, long value) {
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("ad_native")
                .setAction(AD_ACTION_CLICK)
                .setLabel(label)
                .setValue(value)
                .build();
        send(hitBuild);
    }

    public static void sendClickActionMenu(String label) {
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("action_menu")
                .setAction(AD_ACTION_MENU_CLICK)
                .setLabel(label)
                .build();
        send(hitBuild);
    }

    public static void sendClickApp(String label) {
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("app_wall")
                .setAction(AD_ACTION_APP_CLICK)
                .setLabel(label)
                .build();
        send(hitBuild);
    }

    public static void sendFacebookEvent(String action, String label) {
        LogUtils.logDebug(TAG, "sendFacebookEvent action:" + action + ", label:" + label);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory("facebook")
                .setAction(action)
                .setLabel(label)
                .build();
        send(hitBuild);
    }


    /**
     * The step is sent as the event action and the choice as its label.
     */
    public static void sendRateUs(String step, String choice) {
        LogUtils.logDebug(TAG, "sendRateUs phase:" + step + ", action:" + choice);
        Map<String, String> hitBuild = new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_RATE_US)
                .setAction(step)
                .setLabel(choice)
                .build();
        send(hitBuild);
    }

    /**
     * Wraps the map in a one-element array for execute, so each event starts its own SendHitTask.
     */
    private static void send(Map<String, String> hitBuild) {
        new SendHitTask().execute(new Map[]{hitBuild});
    }
}
