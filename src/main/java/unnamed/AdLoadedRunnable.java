/*
 * Runnable that delivers a loaded strategy object to the callback returned by h.a for the loader's
 * owner, following the same pattern as the error runnable.
 */
package unnamed;

class AdLoadedRunnable implements Runnable {
    final AdLoadRunner loader;
    final com.duapps.ad.entity.strategy.a strategy;

    AdLoadedRunnable(AdLoadRunner loader, com.duapps.ad.entity.strategy.a strategy) {
        this.loader = loader;
        this.strategy = strategy;
    }

    @Override
    public void run() {
        com.duapps.ad.b cb = com.duapps.ad.h.a(loader.owner);
        if (cb != null) {
            cb.onAdLoaded(strategy);
        }
        // Runs even when no callback exists, so the owner is passed to h.a with false after every
        // load.
        com.duapps.ad.h.a(loader.owner, false);
    }
}
