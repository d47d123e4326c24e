package com.duapps.ad.internal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the main-thread check and post.
 */
public class a {
    public static boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void a(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
