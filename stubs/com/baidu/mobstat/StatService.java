// Stand-in for Baidu mobstat's StatService, which no registry serves: it records each session,
// page and event call to the log (tag "StatService") instead of reporting it; no network.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    private static String appChannel;

    // Nothing is sent by this stand-in, so there is no debug output, schedule or key to keep.
    public static void setDebugOn(boolean on) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
    }

    public static void setAppKey(String key) {
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getName(), null);
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getName(), null);
    }

    public static void onPageStart(Context context, String pageName) {
        record("page_start", pageName, null);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("page_end", pageName, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event", eventId, label);
    }

    private static void record(String kind, String name, String label) {
        Log.i(TAG, kind + " " + name + (label == null ? "" : " label=" + label) + " channel=" + appChannel);
    }
}
