/*
 * Forwards list load and error events to the listener that d.a returns for the cache. When
 * utils.a.a() is true it calls the listener directly. Otherwise it wraps the event in a Runnable
 * and passes it to utils.a.a(Runnable).
 */
package unnamed;

import java.util.List;

public class MainThreadListListener implements com.duapps.ad.list.a {
    final com.duapps.ad.list.cache.d cache;

    public MainThreadListListener(com.duapps.ad.list.cache.d cache) {
        this.cache = cache;
    }

    @Override
    public void onAdLoaded(List ads) {
        if (com.duapps.ad.internal.utils.a.a()) {
            com.duapps.ad.list.a listener = com.duapps.ad.list.cache.d.a(cache);
            if (listener != null) {
                listener.onAdLoaded(ads);
            }
        } else {
            // The listener lookup is deferred until the Runnable runs, and a null result at that
            // point drops the event.
            com.duapps.ad.internal.utils.a.a(new MainThreadLoadedDispatch(this, ads));
        }
    }

    @Override
    public void onAdError(com.duapps.ad.a adError) {
        if (com.duapps.ad.internal.utils.a.a()) {
            com.duapps.ad.list.a listener = com.duapps.ad.list.cache.d.a(cache);
            if (listener != null) {
                listener.onAdError(adError);
            }
        } else {
            com.duapps.ad.internal.utils.a.a(new MainThreadErrorDispatch(this, adError));
        }
    }
}
