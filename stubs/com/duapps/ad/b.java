package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the listener of one ad's load.
 */
public interface b {
    void onAdLoaded(com.duapps.ad.entity.strategy.a strategy);

    void onAdError(a error);

    void onAdClick();
}
