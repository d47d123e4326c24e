/*
 * Runnable that passes the loader's owner to h.a and, if that returns non-null, calls onAdClick on
 * the result.
 */
package unnamed;

class AdClickRunnable implements Runnable {
    final AdLoadRunner loader;

    AdClickRunnable(AdLoadRunner loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        com.duapps.ad.b cb = com.duapps.ad.h.a(loader.owner);
        if (cb != null) {
            cb.onAdClick();
        }
    }
}
