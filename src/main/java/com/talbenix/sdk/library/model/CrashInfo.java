/*
 * Serializable snapshot of one crash: when it was recorded, a thread label and the stack trace as
 * text, so the record can be stored without the Throwable.
 */
package com.talbenix.sdk.library.model;

import android.util.Log;

import java.io.Serializable;

/**
 * One uncaught exception as CrashHandler recorded it.
 */
public class CrashInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long time;
    private final String thread;
    private final String stackTrace;

    public CrashInfo(String thread, Throwable ex) {
        // The time is taken when this object is built, in epoch milliseconds.
        this.time = System.currentTimeMillis();
        this.thread = thread;
        this.stackTrace = Log.getStackTraceString(ex);
    }

    @Override
    public String toString() {
        return "time=" + time + ", thread=" + thread + ", " + stackTrace;
    }
}
