/*
 * Callbacks through which an ad reports that it loaded, failed, was clicked, was shown or was
 * destroyed; each call passes the ad, its type and its placement id.
 */
package com.talbenix.sdk.library;

import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;

public interface TalbenixAdListener {
    void onLoaded(TalbenixBaseAd ad, TalbenixAdType adType, String placementId);

    void onError(TalbenixBaseAd ad, TalbenixAdType adType, TalbenixError errorCode, String placementId);

    void onClick(TalbenixBaseAd ad, TalbenixAdType adType, String placementId);

    void onDestroy(TalbenixBaseAd ad, TalbenixAdType adType, String placementId);

    void onShowed(TalbenixBaseAd ad, TalbenixAdType adType, String placementId);
}
