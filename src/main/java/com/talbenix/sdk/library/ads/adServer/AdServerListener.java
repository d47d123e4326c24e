package com.talbenix.sdk.library.ads.adServer;

import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixError;

import java.util.List;

/**
 * What an AdServerBaseAd reports to the ad that owns it, on the main thread.
 */
public interface AdServerListener {
    void onLoaded(List<AdServerModel> adServerModels);

    void onError(TalbenixError error);

    void onDestory(TalbenixAdType talbenixAdType, String placementID);
}
