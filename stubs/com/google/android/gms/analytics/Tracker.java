// Stand-in for the Google Analytics SDK's Tracker: it merges the values set on it into each hit and
// writes the hit to the log (tag "Tracker") instead of sending it; no network.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Context context;
    private final Map<String, String> values = new HashMap<String, String>();
    private Application.ActivityLifecycleCallbacks screenTracking;

    Tracker(Context context, String trackingId) {
        this.context = context;
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        Log.i("Tracker", "hit " + hit);
    }

    /**
     * When on, each activity that starts sends a screen-view hit named after its class.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        if (!(context instanceof Application) || enabled == (screenTracking != null)) {
            return;
        }
        Application app = (Application) context;
        if (!enabled) {
            app.unregisterActivityLifecycleCallbacks(screenTracking);
            screenTracking = null;
            return;
        }
        screenTracking = new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getCanonicalName());
                send(hit);
            }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        app.registerActivityLifecycleCallbacks(screenTracking);
    }
}
