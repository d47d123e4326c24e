package com.duapps.ad.stats;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): click statistics, which only go to
 * the log here.
 */
public class q {
    public static void b(Context context, String placementId) {
        Log.i("DuAdStats", "click on placement " + placementId);
    }
}
