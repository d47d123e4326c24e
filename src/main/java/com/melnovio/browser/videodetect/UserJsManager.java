package com.melnovio.browser.videodetect;

import android.content.Context;

import com.melnovio.utils.FileUtils;
import com.melnovio.utils.LogUtils;

import java.io.IOException;

/**
 * Holds the page script (asset videodetect.js) that reports a page's video sources to the
 * "SpeedMain" bridge of the browser view.
 */
public class UserJsManager {
    private static final String TAG = "UserJsManager";
    private static final String DETECT_SCRIPT_ASSET = "videodetect.js";

    private static UserJsManager sInstance = new UserJsManager();

    private String detectScript;

    public static UserJsManager getsInstance() {
        return sInstance;
    }

    private UserJsManager() {
    }

    /**
     * Reads the script once; later calls keep it.
     */
    public synchronized void init(Context context) {
        if (detectScript != null) {
            return;
        }
        try {
            detectScript = "javascript:" + FileUtils.readText(context.getAssets().open(DETECT_SCRIPT_ASSET));
        } catch (IOException e) {
            LogUtils.logError(TAG, "can't read " + DETECT_SCRIPT_ASSET + ": " + e);
        }
    }

    /**
     * The script as a "javascript:" URL for the web view to run, or null before init.
     */
    public synchronized String getDetectScript() {
        return detectScript;
    }
}
