/*
 * Runnable that MainThreadListListener queues when utils.a.a() returns false. It looks up the
 * cache's listener through d.a when it runs and delivers the error only if a listener exists.
 */
package unnamed;

class MainThreadErrorDispatch implements Runnable {
    final MainThreadListListener outer;
    final com.duapps.ad.a error;

    MainThreadErrorDispatch(MainThreadListListener outer, com.duapps.ad.a adError) {
        this.outer = outer;
        error = adError;
    }

    @Override
    public void run() {
        com.duapps.ad.list.a listener = com.duapps.ad.list.cache.d.a(outer.cache);
        if (listener != null) {
            listener.onAdError(error);
        }
    }
}
