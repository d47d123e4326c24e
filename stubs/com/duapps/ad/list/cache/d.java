package com.duapps.ad.list.cache;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): a cache of list ads with the
 * listener of its loads.
 */
public class d {
    private final com.duapps.ad.list.a listener;

    public d(com.duapps.ad.list.a listener) {
        this.listener = listener;
    }

    public static com.duapps.ad.list.a a(d cache) {
        return cache.listener;
    }
}
