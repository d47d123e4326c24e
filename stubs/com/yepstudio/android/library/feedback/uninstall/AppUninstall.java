/*
 * Stand-in for yepstudio's uninstall feedback library, whose watcher (a process that opens a page
 * once the app is removed) can't run here: it logs the page's URL under the tag AppUninstall and
 * opens nothing.
 */
package com.yepstudio.android.library.feedback.uninstall;

import android.content.Context;
import android.util.Log;

public class AppUninstall {

    public static void openUrlWhenUninstall(Context context, String url) {
        Log.i("AppUninstall", "on uninstall open " + url);
    }
}
