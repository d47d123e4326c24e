package com.duapps.ad.list;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): a list ad loader with the app's
 * listener.
 */
public class b {
    private final a listener;

    public b(a listener) {
        this.listener = listener;
    }

    public static a a(b loader) {
        return loader.listener;
    }
}
