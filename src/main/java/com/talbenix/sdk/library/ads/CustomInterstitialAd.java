/*
 * Works as the interstitial counterpart of the banner wrapper: it builds a Facebook InterstitialAd
 * only when the placement table maps this placement to an FB ID, and it always builds an
 * AdServerBaseAd. load requests both sources, and their callbacks report to notifyDataHasLoad with
 * the source and a user-initiated flag. The three-argument show displays whichever source adSource
 * names, while the two-argument show and the display and dismiss callbacks do nothing.
 * ReportUpLoad logs Facebook requests, impressions and errors.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

public class CustomInterstitialAd extends TalbenixBaseAd implements AdServerListener, InterstitialAdListener {
    private InterstitialAd ad;
    AdServerBaseAd adServerBaseAd;
    // 用于区别是否是用户调用loadAd 还是 Altamob内部调用
    private boolean isLoadByUser;
    private boolean isFacebookByUser;

    public CustomInterstitialAd(Context context, String placementID, TalbenixAdSize talbenixAdSize) {
        super(context, TalbenixAdType.Interstitial);
        this.placementID = placementID;
        // Unlike the banner, this also checks that the placement table holds this placement ID
        // before reading its FB entry.
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null && !SDKConstants.PID_TABLE.isEmpty()
                && CommonUtils.checkHashMap(SDKConstants.PID_TABLE, placementID) && CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(placementID), SDKConstants.FB)){
            ad = new InterstitialAd(context, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB));
        }
        // No auto-refresh argument is passed, unlike the banner.
        adServerBaseAd = new AdServerBaseAd(context, placementID, TalbenixAdType.Interstitial, talbenixAdSize);
        adServerBaseAd.setAdServerListener(this);
    }

    @Override
    public void loadAd() {
        super.loadAd();
        // The flag is set on the caller's thread before the load is posted, so it is already true
        // when Facebook answers.
        isFacebookByUser = true;
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            TalbenixAdSDK.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }else {
            load();
        }
    }

    final void load() {
        if (ad != null) {
            ad.loadAd();
            ad.setAdListener(this);
            // The table lookup cannot fail here, because ad is non-null only when the constructor
            // found both keys, unless the table changed after that.
            ReportUpLoad.uploadFacebookLog(mContext, 1, TalbenixAdType.Interstitial, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_REQUEST);
        }
        if (adServerBaseAd != null) {
            isLoadByUser = true;
            adServerBaseAd.loadAd();
        }
    }


    @Override
    public void destroy() {
        super.destroy();
        if (ad != null) {
            ad.destroy();
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Interstitial, placementID);
        }
    }

    @Override
    public void loadAded() {
        super.loadAded();
        LogUtil.d("CustomInterstitialAd", "-----------loadAded----------");
        if (talbenixAdListener != null ) {
            talbenixAdListener.onLoaded(this, TalbenixAdType.Interstitial, placementID);
        }
    }

    @Override
    public void show(ViewGroup adsContainer, TalbenixAdType talbenixAdType) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.d("CustomInterstitialAd", "-----------onError----------" + adError.getErrorMessage() + "::::" + SDKConstants.PID_TABLE);
        notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(adError));
        // Clearing the flag after every Facebook result means only the first answer after a user
        // load is reported as user-initiated.
        isFacebookByUser = false;
        // The error log is uploaded only when there is an error object and the table still has the
        // FB ID.
        if (adError != null && CommonUtils.checkHashMap(SDKConstants.PID_TABLE, placementID) && CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(placementID), SDKConstants.FB)) {
            ReportUpLoad.uploadFacebookLog(mContext, 3, TalbenixAdType.Interstitial, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), adError.getErrorCode() + "", adError.getErrorMessage(), ReportUpLoad.DES_FB_ERROR);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.d("CustomInterstitialAd", "-----------onAdLoaded----------" + talbenixAdListener);
        notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, true, null);
        isFacebookByUser = false;
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (talbenixAdListener != null) {
            talbenixAdListener.onClick(this, TalbenixAdType.Interstitial, placementID);
        }
    }

    @Override
    public void show(Context context, ViewGroup adsContainer, TalbenixAdType talbenixAdType) {
        LogUtil.d("CustomInterstitialAd", "-----------show----------" + adSource + ":::" + talbenixAdType);
        // Any other ad type is ignored, and onShowed does not fire for it.
        if (talbenixAdType == TalbenixAdType.Interstitial) {
            if (adSource == TalbenixAdSource.FACEBOOK) {
                isFacebookByUser = false;
                // The Facebook ad is shown only once it has loaded, but the impression log is
                // uploaded either way.
                if (ad != null && ad.isAdLoaded()) {
                    ad.show();
                }
                ReportUpLoad.uploadFacebookLog(mContext, 2, TalbenixAdType.Interstitial, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_ADMIP);
            }else if (adSource == TalbenixAdSource.ADSERVER ) {
                // The ad-server show is posted to the main thread when needed, so onShowed can
                // fire before the posted show has run.
                if (!Looper.getMainLooper().equals(Looper.myLooper())) {
                    TalbenixAdSDK.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adServerBaseAd.show(context, adsContainer, TalbenixAdType.Interstitial);
                        }
                    });
                }else {
                    adServerBaseAd.show(context, adsContainer, TalbenixAdType.Interstitial);
                }

            }
            if (talbenixAdListener != null ) {
                talbenixAdListener.onShowed(this, TalbenixAdType.Interstitial, placementID);
            }
        }
    }


    @Override
    public void onLoaded(List<AdServerModel> adServerModels) {
        // Consumes the user flag, so later ad-server loads, for example internal ones, report
        // false.
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, isLoadByUser, true, null);
        isLoadByUser = false;
    }

    @Override
    public void onError(TalbenixError error) {
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, isLoadByUser, false, error);
        isLoadByUser = false;
    }

    @Override
    public void onDestory(TalbenixAdType talbenixAdType, String placementID) {
        // This forwards the ad server's destroy event with the callback's own placementID, which
        // shadows the field.
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Interstitial, placementID);
        }
    }
}
