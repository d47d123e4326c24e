package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the owner of one ad's load, with
 * its listener and whether the load is still running.
 */
public class h {
    private final b listener;
    private boolean loading = true;

    public h(b listener) {
        this.listener = listener;
    }

    public static b a(h owner) {
        return owner.listener;
    }

    public static void a(h owner, boolean loading) {
        owner.loading = loading;
    }
}
