/*
 * Runnable that hands a stored error to the callback returned by h.a for the loader's owner. It
 * then calls h.a(owner, false) whether or not a callback was found.
 */
package unnamed;

class AdErrorRunnable implements Runnable {
    final AdLoadRunner loader;
    final com.duapps.ad.a error;

    AdErrorRunnable(AdLoadRunner loader, com.duapps.ad.a error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public void run() {
        com.duapps.ad.b cb = com.duapps.ad.h.a(loader.owner);
        if (cb != null) {
            cb.onAdError(error);
        }
        com.duapps.ad.h.a(loader.owner, false);
    }
}
