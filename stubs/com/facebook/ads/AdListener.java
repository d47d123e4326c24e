/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
