/*
 * Runnable that MainThreadListListener queues for loaded lists when utils.a.a() returns false. It
 * fetches the cache's listener through d.a when it runs and passes the stored list on only if a
 * listener exists.
 */
package unnamed;

import java.util.List;

class MainThreadLoadedDispatch implements Runnable {
    final MainThreadListListener outer;
    final List loadedAds;

    MainThreadLoadedDispatch(MainThreadListListener outer, List loadedAds) {
        this.outer = outer;
        this.loadedAds = loadedAds;
    }

    @Override
    public void run() {
        com.duapps.ad.list.a listener = com.duapps.ad.list.cache.d.a(outer.cache);
        if (listener != null) listener.onAdLoaded(loadedAds);
    }
}
