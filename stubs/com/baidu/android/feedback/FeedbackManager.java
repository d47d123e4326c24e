/*
 * Stand-in for Baidu's feedback SDK (a feedback service that can't be had): register logs the
 * app's key under the tag FeedbackManager; nothing is sent.
 */
package com.baidu.android.feedback;

import android.content.Context;
import android.util.Log;

public class FeedbackManager {
    private static FeedbackManager instance;

    public static synchronized FeedbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    public void register(String key) {
        Log.i("FeedbackManager", "register " + key);
    }
}
