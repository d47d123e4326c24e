/*
 * Keeps the application context in a lazily created singleton and answers questions about the
 * platform and the running process; isMainProcess depends on setAppContext having run first.
 */
package com.melnovio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class CommonUtils {

    private static CommonUtils INSTANCE;

    private Context mAppContext;

    public static synchronized CommonUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommonUtils();
        }
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** True when this process is the application's main process (its name is the package name). */
    public static boolean isMainProcess() {
        Context context = getInstance().mAppContext;
        // Until setAppContext runs, every process counts as not main.
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Only this process's own entry decides: a process named like com.app:remote in
            // package com.app gives false. When no entry matches this pid, the process counts as
            // main.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
