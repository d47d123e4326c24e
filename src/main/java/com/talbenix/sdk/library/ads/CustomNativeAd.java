/*
 * Loads native ads for one placement from two sources at once and lets the base class's
 * notifyDataHasLoad receive whichever answers. One source is the com.facebook.ads SDK, which uses
 * a single NativeAd, or a NativeAdsManager when amount is above 1; the other is an AdServerBaseAd.
 * loadAd runs load on the UI thread. loadAded then turns the chosen source's results into
 * AdServerModel entries and tells the listener. registerViewForInteraction adds layout watchers
 * that upload one impression report per load, then binds the views to the ad that produced the
 * model; the isReport flag is shared by both watchers and reset by each load.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

public class CustomNativeAd extends TalbenixBaseAd implements AdServerListener {

    private Context context;
    /**
     * Number of ads asked for; a value above 1 selects NativeAdsManager in the constructor and the
     * list paths in load, loadAded and setObserveView.
     */
    private int amount;

    private NativeAd ad;
    NativeAdsManager manager;

    /**
     * Set true by loadAd and cleared after the first single-ad callback; passed as the second
     * argument of notifyDataHasLoad with each com.facebook.ads result.
     */
    boolean isFacebookByUser;
    /**
     * Same role for the AdServerBaseAd side: set true by load and cleared after its first
     * callback.
     */
    private boolean isAdServerByUser;

    /**
     * Ads drawn from the manager after a multi-ad load; null until onAdsLoaded runs with a loaded
     * manager.
     */
    List<NativeAd> resultAd;

    /**
     * Models from the last non-empty AdServerBaseAd result, copied into adServerModelList by
     * loadAded when that source is chosen.
     */
    List<AdServerModel> resultList;

    private AdServerBaseAd adServerBaseAd;

    /**
     * Container from the last registerViewForInteraction call, kept so its watcher can be removed
     * later and setObserveView can bind it.
     */
    ViewGroup registerView;

    ViewTreeObserver registerViewTreeObserver;
    ViewTreeObserver registerView0TreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener registerViewListener, registerView0Listener;

    private List<View> registerViews;

    /**
     * Set once the impression for the current load has been uploaded, so neither layout watcher
     * reports twice; load resets it.
     */
    boolean isReport;

    private int postion;

    /**
     * The com.facebook.ads object is created only when the placement table has an FB id for
     * placement_id; otherwise ad and manager stay null and only the ad server source loads.
     */
    public CustomNativeAd(Context context, String placement_id, int amount) {
        super(context, TalbenixAdType.Native);
        this.context = context;
        this.placementID = placement_id;
        this.amount = amount;
        isReport = false;
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null && !SDKConstants.PID_TABLE.isEmpty()) {
            if (CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(placement_id), SDKConstants.FB)) {
                if (amount > 1) {
                    manager = new NativeAdsManager(context, SDKConstants.PID_TABLE.get(placement_id).get(SDKConstants.FB), amount);
                } else {
                    this.ad = new NativeAd(context, SDKConstants.PID_TABLE.get(placement_id).get(SDKConstants.FB));
                }
            }
        }
        // The ad server side is created in every case and reports back through this class's
        // AdServerListener methods.
        adServerBaseAd = new AdServerBaseAd(context, placement_id, TalbenixAdType.Native, null);
        adServerBaseAd.setAdServerListener(this);
    }

    /**
     * Removes the watchers of any earlier registration before storing the new views, so an old
     * container cannot report an impression for this model.
     */
    @Override
    public void registerViewForInteraction(final AdServerModel model, @NonNull ViewGroup view, final List<View> views) {
        super.registerViewForInteraction(model, view, views);
        LogUtil.d("AdServerBaseAd", "AdServerBaseAd:::::::::registerViewForInteraction::::::::" + adSource);
        removeLayoutListeners();
        registerView = view;
        registerViews = views;
        if (registerView != null) {
            LogUtil.d("CustomNativeAd", "isReport::::::::1::::::::" + isReport);
            registerViewTreeObserver = registerView.getViewTreeObserver();
            // Runs on every layout pass, but uploads only while the container is shown and
            // isReport is false; for example, three layout passes after the view appears give one
            // report, because the first pass flips isReport to true.
            registerViewTreeObserver.addOnGlobalLayoutListener(registerViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LogUtil.d("CustomNativeAd", "isReport:::::::2:::::::::" + isReport);
                    if (registerView.isShown() && !isReport && model != null) {
                        LogUtil.d("CustomNativeAd", "isReport::::::::3::::::::" + isReport);
                        ReportUpLoad.upLoadAdShow(mContext, model.getDisplay_page());
                        ReportUpLoad.uploadReportShow(mContext, placementID, talbenixAdType, model);
                        // Flips from false to true here; only load sets it back to false.
                        isReport = !isReport;
                    }
                }
            });
        }
        // Second watcher, on the first child view, added only when no impression has been reported
        // yet; it checks the same flag, so the two watchers together upload at most once per load.
        if (!isReport && views != null && !views.isEmpty()) {
            registerView0TreeObserver = views.get(0).getViewTreeObserver();
            registerView0TreeObserver.addOnGlobalLayoutListener(registerView0Listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isReport && views.get(0).isShown() && model != null) {
                        ReportUpLoad.upLoadAdShow(mContext, model.getDisplay_page());
                        ReportUpLoad.uploadReportShow(mContext, placementID, talbenixAdType, model);
                        isReport = !isReport;
                    }
                }
            });
        }
        // Hands the stored views to the ad that produced model, via setObserveView.
        setObserveView(model);
    }

    /**
     * Clears adModel and marks the next com.facebook.ads answer as the first for this request; off
     * the UI thread load is posted to TalbenixAdSDK.mHandler, and nothing loads if that handler is
     * null.
     */
    @Override
    public void loadAd() {
        super.loadAd();
        adModel = null;
        isFacebookByUser = true;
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

    /** Drops the impression watchers of the last registered views. */
    private void removeLayoutListeners() {
        if (registerView != null) registerView.getViewTreeObserver().removeOnGlobalLayoutListener(registerViewListener);
        if (registerViews != null && !registerViews.isEmpty()) registerViews.get(0).getViewTreeObserver().removeOnGlobalLayoutListener(registerView0Listener);
    }

    /**
     * Resets impression tracking, then starts the com.facebook.ads request (manager or single ad,
     * chosen by amount) and the AdServerBaseAd request; both run in parallel and each reports
     * through notifyDataHasLoad.
     */
    final void load() {
        removeLayoutListeners();
        isReport = false;
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null) {
            if (amount > 1) {
                if (manager != null) {
                    manager.loadAds();
                    manager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            // Drains getUniqueNativeAdCount ads into a fresh resultAd; for
                            // example, a count of 3 calls nextNativeAd three times.
                            if (manager.isLoaded()) {
                                int k = manager.getUniqueNativeAdCount();
                                resultAd = new ArrayList<>();
                                for (; k > 0; k--) {
                                    resultAd.add(manager.nextNativeAd());
                                }
                                setNativeAdList(resultAd);
                            }
                            // Success is reported only when at least one ad was drawn.
                            if (resultAd != null && !resultAd.isEmpty()) {
                                notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, true, null);
                            }
                        }

                        @Override
                        public void onAdError(AdError adError) {
                            if (adError != null) {
                                notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(adError));
                                ReportUpLoad.uploadFacebookLog(mContext, 3, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), adError.getErrorCode() + "", adError.getErrorMessage(), ReportUpLoad.DES_FB_ERROR);
                            }
                        }
                    });
                    // Uploads a request log with event code 1; the error paths upload code 3.
                    ReportUpLoad.uploadFacebookLog(mContext, 1, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_REQUEST);
                    setNativeAdList(resultAd);
                }
            } else {
                if (ad != null) {
                    ad.loadAd();
                    // This class is the single ad's listener, so onAdLoaded, onError and
                    // onAdClicked below handle its callbacks.
                    ad.setAdListener(this);
                    setNativeAd(ad);
                    ReportUpLoad.uploadFacebookLog(mContext, 1, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_REQUEST);
                }
            }
        }
        isAdServerByUser = true;
        if (adServerBaseAd != null) {
            adServerBaseAd.loadAd(amount);
        }
    }

    /**
     * Runs after the base class has picked a source and fills adServerModelList from that source
     * only: one model per manager ad, one model from the single ad, or the whole ad server list.
     */
    @Override
    public void loadAded() {
        super.loadAded();
        if (adSource == TalbenixAdSource.FACEBOOK) {
            if (amount > 1 && resultAd != null && !resultAd.isEmpty()) {
                for (NativeAd ad : resultAd) {
                    adServerModelList.add(CommonUtils.createModel(ad));
                }
            } else {
                // Single-ad path, also taken when amount exceeds 1 but resultAd is null or empty.
                adServerModelList.add(CommonUtils.createModel(this.ad));
            }
        } else if (adSource == TalbenixAdSource.ADSERVER) {
            if (resultList != null && !resultList.isEmpty()) {
                adServerModelList.addAll(resultList);
            }
        }
        if (talbenixAdListener != null)
            talbenixAdListener.onLoaded(this, TalbenixAdType.Native, placementID);
    }

    @Override
    public void show(ViewGroup viewGroup, TalbenixAdType talbenixAdType) {
        //do not use
    }

    /**
     * Matches model to a loaded com.facebook.ads ad, first by id against the transaction id and
     * then by title, and registers the stored views on each match. With several ads, every ad that
     * matches either way is registered; ADSERVER models go to adServerBaseAd.
     */
    private void setObserveView(AdServerModel model) {
        LogUtil.d("CustomNativeAd", "setObserveView::::::::::::::::" + model.getTitle() + ":::::" + model.getAdSource());
        if (model.getAdSource().equals(TalbenixAdSource.FACEBOOK.getName())) {
            if (amount > 1 && resultAd != null && !resultAd.isEmpty()) {
                for (NativeAd ad : resultAd) {
                    if (!TextUtils.isEmpty(ad.getId()) && ad.getId().equals(model.getTransactionId())) {
                        ad.registerViewForInteraction(registerView, registerViews);
                    } else if (!TextUtils.isEmpty(ad.getAdTitle()) && ad.getAdTitle().equals(model.getTitle())) {
                        ad.registerViewForInteraction(registerView, registerViews);
                    }
                }
            } else {
                if (this.ad != null) {
                    LogUtil.d("CustomNativeAd", "setObserveView::::::::::::::::" + model.getTitle() + ":::::" + model.getTransactionId() + "::::" + this.ad.getId());
                    if (!TextUtils.isEmpty(ad.getId()) && this.ad.getId().equals(model.getTransactionId())) {
                        this.ad.registerViewForInteraction(registerView, registerViews);
                    } else if (!TextUtils.isEmpty(ad.getAdTitle()) && this.ad.getAdTitle().equals(model.getTitle())) {
                        this.ad.registerViewForInteraction(registerView, registerViews);
                    }
                }
            }
        } else if (model.getAdSource().equals(TalbenixAdSource.ADSERVER.getName())) {
            adServerBaseAd.registerViewForInteraction(model, registerView, registerViews);
        }
    }

    /**
     * Removes the layout watchers first so no report is uploaded after release, then unregisters
     * and destroys every com.facebook.ads object and the ad server side before telling the
     * listener.
     */
    @Override
    public void destroy() {
        super.destroy();
        removeLayoutListeners();
        if (ad != null) {
            ad.unregisterView();
            ad.destroy();
        }
        if (resultAd != null) {
            for (NativeAd managerAd : resultAd) {
                managerAd.unregisterView();
                managerAd.destroy();
            }
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Native, placementID);
        }
    }

    @Override
    public void onDestory(TalbenixAdType talbenixAdType, String placement_id) {
        //do not use
    }

    /**
     * Error from the single ad: reports failure with the current flag value, then clears the flag
     * so later callbacks in this load pass false.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(adError));
        isFacebookByUser = false;
        if (adError != null) {
            ReportUpLoad.uploadFacebookLog(mContext, 3, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), adError.getErrorCode() + "", adError.getErrorMessage(), ReportUpLoad.DES_FB_ERROR);
        }
    }

    /**
     * Stores the title in the base-class adTitle field, reports success with the current flag
     * value, then clears the flag.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        this.adTitle = ((NativeAd) ad).getAdTitle();
        LogUtil.d("CustomNativeAd", "onAdLoaded::::::::::::::::" + adTitle);
        notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, true, null);
        isFacebookByUser = false;
    }

    /**
     * Clicks from the single ad are forwarded to the SDK listener with this placement.
     */
    @Override
    public void onAdClicked(Ad ad) {
        if (talbenixAdListener != null) {
            talbenixAdListener.onClick(this, TalbenixAdType.Native, placementID);
        }
    }

    /**
     * A null or empty list is ignored: no notification is sent and isAdServerByUser stays true.
     */
    @Override
    public void onLoaded(List<AdServerModel> list) {
        if (list != null && !list.isEmpty()) {
            this.resultList = list;
            notifyDataHasLoad(TalbenixAdSource.ADSERVER, isAdServerByUser, true, null);
            isAdServerByUser = false;
        }
    }

    /**
     * Ad server failures are reported with the current flag value, which is then cleared.
     */
    @Override
    public void onError(TalbenixError talbenixError) {
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, isAdServerByUser, false, talbenixError);
        isAdServerByUser = false;
    }

}
