/*
 * Adapts b-interface events onto an e loader. On a load, the strategy goes to e.a, the listener
 * from e.b is notified, and if e.c is non-null its result is passed to the object from e.d. Errors
 * and clicks reach the e.b listener only when it exists.
 */
package unnamed;

public class EntityAdListener implements com.duapps.ad.b {
    final com.duapps.ad.e loader;

    public EntityAdListener(com.duapps.ad.e loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(com.duapps.ad.entity.strategy.a strategy) {
        // The strategy is handed to e.a before the listener is notified, so the listener sees the
        // loader after that call.
        com.duapps.ad.e.a(loader, strategy);
        com.duapps.ad.c listener = com.duapps.ad.e.b(loader);
        if (listener != null) {
            listener.onAdLoaded(loader);
        }

        if (com.duapps.ad.e.c(loader) != null) {
            com.duapps.ad.e.d(loader).a(com.duapps.ad.e.c(loader));
        }
    }

    @Override
    public void onAdError(com.duapps.ad.a adError) {
        com.duapps.ad.c listener = com.duapps.ad.e.b(loader);
        if (listener != null) {
            listener.onError(loader, adError);
        }
    }

    @Override
    public void onAdClick() {
        com.duapps.ad.c listener = com.duapps.ad.e.b(loader);
        if (listener != null) {
            listener.onClick(loader);
        }
    }
}
