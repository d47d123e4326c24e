/*
 * Bridges com.facebook.ads AdListener events to the callback that e.a returns for the channel
 * loader. Errors are converted to a-type errors and clicks are forwarded, while load events are
 * ignored. Each click also passes the values from e.b and e.c to q.b.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class FacebookAdClickListener implements AdListener {
    final com.duapps.ad.list.channel.e channelLoader;

    public FacebookAdClickListener(com.duapps.ad.list.channel.e loader) {
        this.channelLoader = loader;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A null AdError falls back to the predefined a.g constant. Otherwise the SDK's error code
        // and message are copied into a new a instance.
        if (adError == null) {
            if (com.duapps.ad.list.channel.e.a(channelLoader) != null) {
                com.duapps.ad.list.channel.e.a(channelLoader).onAdError(com.duapps.ad.a.g);
            }
        } else {
            if (com.duapps.ad.list.channel.e.a(channelLoader) != null) {
                com.duapps.ad.list.channel.e.a(channelLoader).onAdError(new com.duapps.ad.a(adError.getErrorCode(), adError.getErrorMessage()));
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (com.duapps.ad.list.channel.e.a(channelLoader) != null) {
            com.duapps.ad.list.channel.e.a(channelLoader).onAdClick();
        }
        // Runs even when no callback is found, so q.b is called on every click.
        com.duapps.ad.stats.q.b(com.duapps.ad.list.channel.e.b(channelLoader), com.duapps.ad.list.channel.e.c(channelLoader));
    }
}
