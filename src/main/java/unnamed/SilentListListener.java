/*
 * List listener that accepts load and error events and ignores both.
 */
package unnamed;

import java.util.List;

public final class SilentListListener implements com.duapps.ad.list.a {
    @Override
    public void onAdLoaded(List ads) {
    }

    @Override
    public void onAdError(com.duapps.ad.a adError) {
    }
}
