/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers with one placeholder native ad per requested slot. */
    public void loadAds() {
        StandIn.load(placementId, new StandIn.Answer() {
            @Override
            public void filled() {
                ads.clear();
                next = 0;
                for (int i = 0; i < count; i++) ads.add(new NativeAd(context, placementId));
                if (listener != null) listener.onAdsLoaded();
            }

            @Override
            public void noFill() {
                if (listener != null) listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The ads in turn, starting over after the last. */
    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }

    public void disableAutoRefresh() {
    }
}
