package com.duapps.ad.list;

import java.util.List;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): the listener of a list of ads.
 */
public interface a {
    void onAdLoaded(List ads);

    void onAdError(com.duapps.ad.a error);
}
