/*
 * Loads an app wall from two sources at once, an optional Facebook NativeAdsManager and an
 * AdServerBaseAd, and merges their ads into the shared static mixADList. Each source's callback
 * posts an ADReady message. The handler compares two tri-state flags to decide whether to merge
 * now or wait for the other source. An FBOutTime message, scheduled by the constructor, merges
 * whatever ads have arrived when the wait ends, unless the wall is already shown. show opens
 * AppwallActivity once, and destroy cancels pending messages and releases both sources.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.activity.AppwallActivity;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Application wall AD
 */

public class CustomAppWall extends TalbenixBaseAd implements AdServerListener {

    NativeAdsManager manager;
    List<NativeAd> resultAd;
    int amount;
    boolean isShown;
    /**
     * Both flags use one scale: 0 while the source is pending, 1 once it delivered ads, and -1
     * after it failed or returned none.
     */
    int fbAdListRequestFlag = 0;
    int adServerAdListFlag = 0;

    /**
     * Static, so every instance writes the same list and the latest mixList call replaces it.
     */
    public static List<MixNativeAd> mixADList;

    /**
     * Set when no config existed at construction; no FB request is then made, so an ADS report
     * merges without waiting.
     */
    boolean isNoConfig;

    private AdServerBaseAd adServerBaseAd;

    /**
     * ADReady carries "FB" or "ADS" as obj to name the reporting source; FBOutTime ends the wait.
     */
    final static int ADReady = 3;
    final static int FBOutTime = 4;

    /**
     * Without a config or PID table, no FB manager is created and the wait is 3 seconds. Otherwise
     * an FB manager is created only if the placement has an FB id, and it requests at most 10 ads
     * (amount 15 requests 10); the wait is then the configured FAN timeout in seconds.
     */
    public CustomAppWall(Context context, String pid, int amount) {
        super(context, TalbenixAdType.AppWall);
        placementID = pid;
        this.amount = amount;

        if (SDKConstants.config == null || SDKConstants.PID_TABLE == null || SDKConstants.PID_TABLE.isEmpty()) {
            isNoConfig = true;
            Message msg = new Message();
            msg.what = FBOutTime;
            handler.sendMessageDelayed(msg, 3000);
        } else {
            if (CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(pid), SDKConstants.FB))
                manager = new NativeAdsManager(context,
                        SDKConstants.PID_TABLE.get(pid).get(SDKConstants.FB),
                        amount > 10 ? 10 : amount);
            Message msg = new Message();
            msg.what = FBOutTime;
            handler.sendMessageDelayed(msg, SDKConstants.config.getFanTimeout() * 1000);
        }
        adServerBaseAd = new AdServerBaseAd(context, pid, TalbenixAdType.Native, null);
        adServerBaseAd.setAdServerListener(this);
    }

    @Override
    public void show(Context mContext, ViewGroup viewGroup, TalbenixAdType talbenixAdType) {
        // show and load must run on the UI thread. Off it they are posted to
        // TalbenixAdSDK.mHandler, and they are dropped if init has not created that handler.
        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            show(mContext);
        } else {
            if (TalbenixAdSDK.mHandler != null) {
                TalbenixAdSDK.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(mContext);
                    }
                });
            }
        }
    }

    /**
     * isShown makes this run once per instance and also stops a later timeout from rebuilding the
     * list.
     */
    final void show(Context mContext) {
        if (!isShown) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, AppwallActivity.class);
            bundle.putString("pid", placementID);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            isShown = true;
            if (talbenixAdListener != null)
                talbenixAdListener.onShowed(this, TalbenixAdType.AppWall, placementID);
        }
    }

    @Override
    public void show(ViewGroup viewGroup, TalbenixAdType talbenixAdType) {

    }

    @Override
    public void loadAd() {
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
    public void loadAded() {
        if (talbenixAdListener != null)
            talbenixAdListener.onLoaded(this, TalbenixAdType.AppWall, placementID);
    }

    /**
     * The FB request runs only when a manager exists, but the ad server request always runs with
     * the same amount.
     */
    final void load() {
        if (SDKConstants.config != null && this.manager != null) {
            this.manager.loadAds();
            manager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Drains every unique ad the manager holds into a new list.
                    if (manager.isLoaded()) {
                        int count = manager.getUniqueNativeAdCount();
                        resultAd = new ArrayList<NativeAd>();
                        while (count > 0) {
                            resultAd.add(manager.nextNativeAd());
                            count--;
                        }
                    }
                    if (resultAd == null || resultAd.isEmpty()) {
                        fbAdListRequestFlag = -1;
                        setHasFacebook(false);
                    } else {
                        fbAdListRequestFlag = 1;
                        setHasFacebook(true);
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = ADReady;
                    msg.obj = "FB";
                    handler.sendMessage(msg);
                }

                @Override
                public void onAdError(AdError adError) {
                    if (adError != null) {
                        fbAdListRequestFlag = -1;
                        Message msg = handler.obtainMessage();
                        msg.what = ADReady;
                        msg.obj = "FB";
                        handler.sendMessage(msg);
                        ReportUpLoad.uploadFacebookLog(CustomAppWall.this.mContext, 3, TalbenixAdType.AppWall,
                                SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), adError.getErrorCode() + "", adError.getErrorMessage(), ReportUpLoad.DES_FB_ERROR);
                    }
                }
            });
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.loadAd(amount);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoaded(List<AdServerModel> list) {
        // An empty list marks the server as failed; the FB ads that wait for it are published.
        if (list == null || list.isEmpty()) {
            adServerAdListFlag = -1;
            setHasAdServer(false);
            if (fbAdListRequestFlag > 0) handler.sendMessage(handler.obtainMessage(ADReady, "ADS"));
        } else {
            adServerModelList = list;
            adServerAdListFlag = 1;
            setHasAdServer(true);
            Message msg = handler.obtainMessage();
            msg.what = ADReady;
            msg.obj = "ADS";
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(TalbenixError talbenixError) {
        // FB ads that wait for the server are published; else the FB message or the timeout
        // decides what gets published.
        adServerAdListFlag = -1;
        if (fbAdListRequestFlag > 0) handler.sendMessage(handler.obtainMessage(ADReady, "ADS"));
    }

    // trims the ad server list so that both lists together hold at most "amount" ads
    final void trimAdServerList() {
        // Removes ads from the end, so the server's first ads are kept. For example, amount 10
        // with 6 FB ads and 7 server ads gives a total of 13, so indices 6, 5 and 4 go and 4
        // server ads remain. It is called only when the FB flag is 1, which implies resultAd is
        // non-empty.
        int size = adServerModelList.size();
        int total = resultAd.size() + size;
        int remove = total - amount;
        if (remove > 0) {
            for (int i = 1; i <= remove; i++) {
                adServerModelList.remove(size - i);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removing all messages also cancels the pending timeout, so no merge runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.disableAutoRefresh();
            manager = null;
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null)
            talbenixAdListener.onDestroy(this, TalbenixAdType.AppWall, placementID);
    }

    @Override
    public void onDestory(TalbenixAdType talbenixAdType, String pid) {

    }

    /**
     * Each source that has ads gets a marker entry with no ad ("FB_TAG" or "ADS_TAG") followed by
     * one entry per ad, FB first. The list is rebuilt on every call, and adListReady runs after
     * each rebuild.
     */
    final void mixList() {
        mixADList = new ArrayList<>();
        if (resultAd != null && resultAd.size() > 0) {
            mixADList.add(new MixNativeAd(null, null, "FB_TAG"));
            for (NativeAd nativeAd : resultAd) {
                mixADList.add(new MixNativeAd(nativeAd, null, "FB"));
            }
        }

        if (adServerModelList != null && adServerModelList.size() > 0) {
            mixADList.add(new MixNativeAd(null, null, "ADS_TAG"));
            for (AdServerModel adServerModel : adServerModelList) {
                mixADList.add(new MixNativeAd(null, adServerModel, "ADS"));
            }
        }
        adListReady();
    }

    /**
     * Handler() binds to the looper of the thread that constructs the ad, so construction needs a
     * looper thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On an FB report with FB ads: merge if the server failed, trim and merge if the
            // server has ads, and merge while the server is pending only if FB filled the whole
            // amount. With no FB ads, merge only if the server has ads; in every other case, wait.
            if (msg.what == ADReady) {
                String org = msg.obj.toString();
                if (org.equals("FB")) {
                    if (fbAdListRequestFlag > 0) {
                        if (adServerAdListFlag < 0) {
                            mixList();
                        } else if (adServerAdListFlag == 0) {
                            if (resultAd.size() != amount)
                                return;
                            else {
                                mixList();
                            }
                        } else if (adServerAdListFlag > 0) {
                            trimAdServerList();
                            mixList();
                        }
                    } else {
                        if (adServerAdListFlag <= 0)
                            return;
                        else {
                            mixList();
                        }
                    }
                } else if (org.equals("ADS")) {
                    if (fbAdListRequestFlag > 0) {
                        trimAdServerList();
                        mixList();
                    } else if (fbAdListRequestFlag < 0) {
                        mixList();
                    } else if (!isNoConfig)
                        return;
                    else
                        mixList();
                }
            }
            // The timeout leaves the flags unchanged, so a later report can merge again.
            if (msg.what == FBOutTime) {
                if (isShown)
                    return;
                if (fbAdListRequestFlag > 0 || adServerAdListFlag > 0) {
                    mixList();
                }
            }
        }
    };

    /**
     * One wall row, holding an FB ad, a server ad, or neither when it is a section marker; source
     * tells them apart, and its isShown is separate from the wall's.
     */
    public class MixNativeAd {
        private NativeAd fbAD;
        private AdServerModel adsAD;
        private String source;
        private boolean isShown;

        public MixNativeAd(NativeAd fbAD, AdServerModel adsAD, String source) {
            this.fbAD = fbAD;
            this.adsAD = adsAD;
            this.source = source;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public NativeAd getFbAD() {
            return fbAD;
        }

        public void setFbAD(NativeAd fbAD) {
            this.fbAD = fbAD;
        }

        public AdServerModel getAdsAD() {
            return adsAD;
        }

        public void setAdsAD(AdServerModel adsAD) {
            this.adsAD = adsAD;
        }

        public boolean isShown() {
            return isShown;
        }

        public void setShown(boolean shown) {
            isShown = shown;
        }
    }

}
