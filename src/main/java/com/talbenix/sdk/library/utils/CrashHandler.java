/*
 * Installs itself once as the process's default uncaught-exception handler and, for each crash,
 * appends a CrashInfo to the list kept in the "crash" parcel before passing the exception on to
 * the handler it displaced. instance() keeps one shared handler and refreshes its application
 * context on every call. init() must run before any crash can be recorded, and calling it again
 * changes nothing once this handler is installed.
 */
package com.talbenix.sdk.library.utils;

import android.content.Context;

import com.talbenix.sdk.library.model.CrashInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each uncaught exception into the "crash" parcel, which the next init uploads, then hands
 * it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler sInstance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CrashHandler instance(Context context) {
        if (sInstance == null) sInstance = new CrashHandler(context);
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void init() {
        // This check keeps a second init() from storing this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Object saved = CommonUtils.readParcel(mContext, "crash");
        // A missing or unreadable parcel (readParcel gives null), or one that holds something
        // other than a List, starts a fresh list, so the new crash is still saved.
        List<CrashInfo> crashes = saved instanceof List ? (List<CrashInfo>) saved : new ArrayList<CrashInfo>();
        crashes.add(new CrashInfo(thread.getName(), ex));
        // Copying into a new ArrayList stores a Serializable list whatever List type readObject
        // returned.
        CommonUtils.writeParcel(mContext, "crash", new ArrayList<CrashInfo>(crashes));
        // With no earlier handler the trace is only printed, and nothing here ends the process.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
