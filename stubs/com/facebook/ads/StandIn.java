/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** The stand-in's answer to a load: after DELAY_MS on the main thread, fill or no fill. */
final class StandIn {
    static final long DELAY_MS = 200;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Answer {
        void filled();

        void noFill();
    }

    static void load(final String placementId, final Answer answer) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) answer.noFill();
                else answer.filled();
            }
        }, DELAY_MS);
    }

    static String text(String placementId) {
        return "Stand-in ad of placement " + placementId;
    }
}
