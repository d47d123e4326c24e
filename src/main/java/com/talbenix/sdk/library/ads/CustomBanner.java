/*
 * Wraps a banner that asks two sources for an ad at once: a Facebook AdView, built only when the
 * global placement table has a non-empty FB ID for this placement, and an AdServerBaseAd, which is
 * always built. Each source's load callback goes to notifyDataHasLoad with its source, success and
 * a flag saying whether the request came from the user's loadAd. show then puts the view for the
 * current adSource into the container, and it destroys the Facebook view when the ad server is the
 * source. loadAd and show move their work to the main thread through TalbenixAdSDK.mHandler when
 * they are called from another thread.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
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
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

public class CustomBanner extends TalbenixBaseAd implements AdServerListener {
    /**
     * Null when no FB ID is configured, or after a Facebook error or an ad-server show has
     * destroyed it; every use checks for null first.
     */
    private AdView adView;
    private AdServerBaseAd adServerBaseAd;
    private String fb_placementID;
    // 用于区别是否是用户调用loadAd 还是 Altamob内部调用
    private boolean isLoadByUser;
    /**
     * Set true on each load and cleared when the Facebook view is attached in show, so later
     * Facebook callbacks, such as refreshes, are reported as not user-initiated.
     */
    private boolean isFacebookByUser;
    public CustomBanner(Context context, String placementID, TalbenixAdSize talbenixAdSize, boolean isAutoRefresh) {
        super(context, TalbenixAdType.Banner);
        this.placementID = placementID;
        // The Facebook view is created only when the config is loaded and the placement table has
        // an FB entry for this placement ID.
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null && !SDKConstants.PID_TABLE.isEmpty() && CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(this.placementID), SDKConstants.FB)){
            fb_placementID = SDKConstants.PID_TABLE.get(this.placementID).get(SDKConstants.FB);
            if (!TextUtils.isEmpty(fb_placementID)) {
                adView = new AdView(context, fb_placementID, convertAdSize(talbenixAdSize) );
            }
        }
        // The ad server is always created, so a banner without a Facebook ID still loads from the
        // ad server alone.
        adServerBaseAd = new AdServerBaseAd(context, placementID, TalbenixAdType.Banner, talbenixAdSize, isAutoRefresh);
        adServerBaseAd.setAdServerListener(this);
    }

    @Override
    public void loadAded() {
        super.loadAded();
        // 去除自动加载
        if (adSource == TalbenixAdSource.ADSERVER && adView != null) {
            adView.disableAutoRefresh();
        }
        if (talbenixAdListener != null ) {
            talbenixAdListener.onLoaded(this, TalbenixAdType.Banner, placementID);
        }
    }

    @Override
    public void loadAd() {
        super.loadAd();
        LogUtil.d("CustomBanner", "loadAd-------loadAd------ ");
        // If the caller is off the UI thread and mHandler is null, neither source is requested.
        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            load();
        }else if (TalbenixAdSDK.mHandler != null) {
            TalbenixAdSDK.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    final void load() {
        isFacebookByUser = true;
        if (adView != null) {
            adView.loadAd();
            adView.setAdListener(this);
            LogUtil.d("CustomBanner", "loadAd-------loadAd------Facebook ");
            ReportUpLoad.uploadFacebookLog(mContext, 1, TalbenixAdType.Banner, fb_placementID, null, null, ReportUpLoad.DES_FB_REQUEST);
        }
        if (adServerBaseAd != null) {   // Talbenix SDK LOAD 用户调用
            // The flag is set before the request so the ad-server callback reports it as
            // user-initiated; onLoaded and onError clear it, so later internal loads report false.
            isLoadByUser = true;
            adServerBaseAd.loadAd();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adView != null) {
            adView.destroy();
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Banner, placementID);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A null error is reported as Facebook NO_FILL.
        if (adError != null) {
            LogUtil.d("CustomBanner", "onError-------facebook------ " + adError.getErrorCode() + "::::" + adError.getErrorMessage());
            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(adError));
        }else {
            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(AdError.NO_FILL));
        }
        // After a Facebook error the view is released and nulled, so later load and show calls on
        // this instance use only the ad server.
        if (adView != null) {
            adView.disableAutoRefresh();
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.d("CustomBanner", "onAdLoaded-------facebook------ " + isFacebookByUser);
        if (ad != null) {
            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, true, null);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad != null) {
            // A click stops the Facebook view from refreshing, which keeps the clicked creative on
            // screen.
            adView.disableAutoRefresh();
            if (talbenixAdListener != null) {
                talbenixAdListener.onClick(this, TalbenixAdType.Banner, placementID);
            }
        }
    }

    /**
     * Sizes the switch does not list fall back to BANNER_HEIGHT_50. A null size throws
     * NullPointerException from the switch.
     */
    private AdSize convertAdSize(TalbenixAdSize talbenixAdSize){
        AdSize bannerSize = null;
        switch (talbenixAdSize) {
            case BANNER_320_50:
                bannerSize = AdSize.BANNER_320_50;
                break;
            case BANNER_HEIGHT_50:
                bannerSize = AdSize.BANNER_HEIGHT_50;
                break;
            case BANNER_HEIGHT_90:
                bannerSize = AdSize.BANNER_HEIGHT_90;
                break;
            case INTERSTITIAL:
                bannerSize = AdSize.INTERSTITIAL;
                break;
            case RECTANGLE_HEIGHT_250:
                bannerSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                bannerSize = AdSize.BANNER_HEIGHT_50;
                break;
        }
        return bannerSize;
    }


    @Override
    public void show(ViewGroup adsContainer, TalbenixAdType talbenixAdType) {
        LogUtil.d("CustomBanner", "show-------------::::::::"+ adSource);
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            show(adsContainer);
        }else {
            TalbenixAdSDK.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(adsContainer);
                }
            });
        }
        // The impression log is uploaded on the calling thread, so it can run before the posted
        // show has run.
        if (SDKConstants.config != null) {
            ReportUpLoad.uploadFacebookLog(mContext, 2, TalbenixAdType.Banner, fb_placementID, null, null, ReportUpLoad.DES_FB_ADMIP);
        }
    }

    final void show(ViewGroup adsContainer) {
        if (adsContainer != null) {
            // The container is cleared even when adSource is neither source, and in that case
            // onShowed still fires on an empty container.
            adsContainer.removeAllViews();
            if (adSource == TalbenixAdSource.FACEBOOK) {
                if (adView != null) {
                    // An Android view can have only one parent, so the AdView is detached from any
                    // earlier container before addView.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
                isFacebookByUser = false;
                adsContainer.addView(adView);
            }else if (adSource == TalbenixAdSource.ADSERVER ) {
                // The Facebook view is destroyed once the ad server is shown, because this
                // instance will not display it.
                if (adView != null) {
                    adView.disableAutoRefresh();
                    adView.destroy();
                    adView = null;
                }
                adServerBaseAd.show(adsContainer, TalbenixAdType.Banner);
            }
            if (talbenixAdListener != null ) {
                talbenixAdListener.onShowed(this, TalbenixAdType.Banner, placementID);
            }
        }
    }


    @Override
    public void onLoaded(List<AdServerModel> adServerModels) {
        LogUtil.d("CustomBanner", "onLoaded-------------"+ adServerModels);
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
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Banner, placementID);
        }
    }
}
