package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had): an ad.
 */
public interface Ad {
    void loadAd();

    void destroy();
}
