/*
 * Loads a list of native ads for one placement from a NativeAdsManager and an AdServerBaseAd
 * together and turns both into AdServerModel entries for the caller. Manager ads are converted and
 * added to adServerModelList as soon as they arrive. Ad server results wait in adResultAd until
 * loadAded adds them, up to amount. registerViewForInteraction routes each model back to its
 * source by the model's adSource name, and destroy stops manager refresh and releases the ad
 * server side.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.talbenix.sdk.library.log.ReportUpLoad;

import java.util.ArrayList;
import java.util.List;

public class CustomNativeListAd extends TalbenixBaseAd implements AdServerListener {

    private int amount;

    private AdServerBaseAd adServerBaseAd;

    NativeAdsManager nativeAdsManager;

    List<NativeAd> resultAd;

    List<AdServerModel> adResultAd;

    public CustomNativeListAd(Context context, String placement_id, int amount) {
        super(context, TalbenixAdType.NativeList);
        this.amount = amount;
        this.placementID = placement_id;
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null && !SDKConstants.PID_TABLE.isEmpty()) {
            if (CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(placement_id), SDKConstants.FB)) {
                // An amount of zero or less falls back to 10 ads from the manager; the ad server
                // side still receives the raw amount.
                nativeAdsManager = new NativeAdsManager(context, SDKConstants.PID_TABLE.get(placement_id).get(SDKConstants.FB), amount <= 0 ? 10 : amount);
            }
        }
        // Created with the Native type, not NativeList, and answers through the AdServerListener
        // methods below.
        adServerBaseAd = new AdServerBaseAd(context, placement_id, TalbenixAdType.Native, null);
        adServerBaseAd.setAdServerListener(this);
    }

    @Override
    public void loadAd() {
        // load must run on the UI thread; from other threads it is posted to
        // TalbenixAdSDK.mHandler, and nothing loads if that handler is null.
        super.loadAd();
        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            load();
        } else {
            if (TalbenixAdSDK.mHandler != null) {
                TalbenixAdSDK.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        }
    }

    @Override
    public void show(ViewGroup viewGroup, TalbenixAdType talbenixAdType) {
        //do not use
    }

    /**
     * Only config is checked and no impression state is reset; the manager and ad server requests
     * start together.
     */
    final void load() {
        if (SDKConstants.config != null) {
            if (nativeAdsManager != null) {
                nativeAdsManager.loadAds();
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // Drains every unique ad into a fresh resultAd; each one becomes a model
                        // tagged with the FACEBOOK source name, added straight to
                        // adServerModelList so it is in place before loadAded runs.
                        if (nativeAdsManager.isLoaded()) {
                            int k = nativeAdsManager.getUniqueNativeAdCount();
                            resultAd = new ArrayList<>();
                            for (; k > 0; k--) {
                                resultAd.add(nativeAdsManager.nextNativeAd());
                            }
                        }
                        if (resultAd != null && !resultAd.isEmpty()) {
                            // Ensures adResultAd is non-null; its entries come only from onLoaded.
                            if (adResultAd == null){
                                adResultAd = new ArrayList<>();
                            }
                            for (NativeAd nativeAd : resultAd) {
                                AdServerModel model = CommonUtils.createModel(nativeAd);
                                model.setAdSource(TalbenixAdSource.FACEBOOK.getName());
                                adServerModelList.add(model);
                            }
                            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, true, true, null);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        if (adError != null) {
                            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, false, false, TalbenixError.convertAdError(adError));
                            ReportUpLoad.uploadFacebookLog(mContext, 3, TalbenixAdType.NativeList, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), adError.getErrorCode() + "", adError.getErrorMessage(), ReportUpLoad.DES_FB_ERROR);
                        }
                    }
                });
            }
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.loadAd(amount);
        }
    }

    /**
     * Tops adServerModelList up to amount with ad server models; for example, amount 10 with 7
     * manager models adds at most the first 3 of adResultAd. With no manager models, every ad
     * server model is added without a cap.
     */
    @Override
    public void loadAded() {
        super.loadAded();
        if (adServerModelList != null && !adServerModelList.isEmpty()) {
            if (adServerModelList.size() < amount) {
                int k = amount - adServerModelList.size();
                if (adResultAd != null && !adResultAd.isEmpty()) {
                    for (int i = 0; i < k; i++) {
                        if (i < adResultAd.size()){
                            adServerModelList.add(adResultAd.get(i));
                        }
                    }
                }
            }
        }else {
            if (adResultAd != null && !adResultAd.isEmpty()){
                adServerModelList.addAll(adResultAd);
            }
        }
        if (talbenixAdListener != null)
            talbenixAdListener.onLoaded(this, TalbenixAdType.NativeList, placementID);
    }

    /**
     * Does nothing unless some model has been loaded; FACEBOOK models are matched to manager ads
     * by id only, and ADSERVER models are passed to adServerBaseAd.
     */
    @Override
    public void registerViewForInteraction(AdServerModel model, ViewGroup view, List<View> views) {
        super.registerViewForInteraction(model, view, views);
        if (adServerModelList != null && !adServerModelList.isEmpty()) {
            if (model != null && model.getAdSource().equals(TalbenixAdSource.FACEBOOK.getName())) {
                for (NativeAd nativeAd : resultAd) {
                    if (nativeAd.getId().equals(model.getTransactionId())){
                        nativeAd.registerViewForInteraction(view, views);
                    }
                }
            } else if (model != null && model.getAdSource().equals(TalbenixAdSource.ADSERVER.getName())) {
                adServerBaseAd.registerViewForInteraction(model, view, views);
            }
        }
    }

    /**
     * Stops manager auto refresh instead of destroying each ad, then releases the ad server side
     * and notifies the listener.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (nativeAdsManager != null){
            nativeAdsManager.disableAutoRefresh();
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.NativeList, placementID);
        }
    }

    @Override
    public void onDestory(TalbenixAdType type, String placement_id) {
        //do not use
    }

    /**
     * Single-ad callbacks are left empty because this class receives com.facebook.ads results only
     * through the manager listener.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        //do not use
    }

    @Override
    public void onAdClicked(Ad ad) {
        //do not use
    }

    /**
     * Keeps a non-empty ad server list for loadAded; a null or empty list sends no notification.
     */
    @Override
    public void onLoaded(List<AdServerModel> list) {
        if (list != null && !list.isEmpty()) {
            adResultAd = list;
            notifyDataHasLoad(TalbenixAdSource.ADSERVER, true, true, null);
        }
    }

    /**
     * Ad server failures are always passed with true as the second argument, since this class
     * keeps no first-answer flag.
     */
    @Override
    public void onError(TalbenixError talbenixError) {
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, true, false, talbenixError);
    }
}
