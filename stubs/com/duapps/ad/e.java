package com.duapps.ad;

import android.view.View;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): a native ad loader with the app's
 * listener, the view the ad is to show in, and the loaded ad.
 */
public class e {
    private final c listener;
    private final View view;
    private com.duapps.ad.entity.strategy.a strategy;

    public e(c listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    public static void a(e loader, com.duapps.ad.entity.strategy.a strategy) {
        loader.strategy = strategy;
    }

    public static c b(e loader) {
        return loader.listener;
    }

    public static View c(e loader) {
        return loader.view;
    }

    public static com.duapps.ad.entity.strategy.a d(e loader) {
        return loader.strategy;
    }
}
