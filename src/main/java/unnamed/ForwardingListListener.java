/*
 * Relays list load and error events to the listener that b.a returns for the delegate, and drops
 * them when it returns null. The lookup is repeated on each event rather than cached.
 */
package unnamed;

import java.util.List;

public class ForwardingListListener implements com.duapps.ad.list.a {
    final com.duapps.ad.list.b delegate;

    public ForwardingListListener(com.duapps.ad.list.b delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdLoaded(List ads) {
        if (com.duapps.ad.list.b.a(delegate) != null) {
            com.duapps.ad.list.b.a(delegate).onAdLoaded(ads);
        }
    }

    @Override
    public void onAdError(com.duapps.ad.a adError) {
        if (com.duapps.ad.list.b.a(delegate) != null) {
            com.duapps.ad.list.b.a(delegate).onAdError(adError);
        }
    }
}
