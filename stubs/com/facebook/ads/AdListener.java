package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had): the listener
 * of an ad's load.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
