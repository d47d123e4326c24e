package unnamed;

/**
 * Takes the events of one DU ad load, from whatever thread the load runs on, and hands each to
 * the owner's listener on the main thread.
 */
public class AdLoadRunner implements com.duapps.ad.b {
    final com.duapps.ad.h owner;

    public AdLoadRunner(com.duapps.ad.h owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(com.duapps.ad.entity.strategy.a strategy) {
        com.duapps.ad.internal.utils.a.a(new AdLoadedRunnable(this, strategy));
    }

    @Override
    public void onAdError(com.duapps.ad.a error) {
        com.duapps.ad.internal.utils.a.a(new AdErrorRunnable(this, error));
    }

    @Override
    public void onAdClick() {
        com.duapps.ad.internal.utils.a.a(new AdClickRunnable(this));
    }
}
