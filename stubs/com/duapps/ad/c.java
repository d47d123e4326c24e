package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the app's listener of a native ad
 * loader.
 */
public interface c {
    void onAdLoaded(e loader);

    void onError(e loader, a error);

    void onClick(e loader);
}
