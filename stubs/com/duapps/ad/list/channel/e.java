package com.duapps.ad.list.channel;

import android.content.Context;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the Facebook channel of list ads,
 * with its context, placement id and listener.
 */
public class e {
    private final Context context;
    private final String placementId;
    private final com.duapps.ad.b listener;

    public e(Context context, String placementId, com.duapps.ad.b listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public static com.duapps.ad.b a(e channel) {
        return channel.listener;
    }

    public static Context b(e channel) {
        return channel.context;
    }

    public static String c(e channel) {
        return channel.placementId;
    }
}
