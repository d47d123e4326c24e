/*
 * Loads and renders ads from the SDK's own server for one placement and ad type. loadAd builds a
 * VerifyAndGetAD body and posts it on a worker thread. onAnswer then runs on the main thread: it
 * publishes the returned config in SDKConstants, keeps the ads and tells the listener. The show
 * methods render the first kept ad into a fresh WebView, either inline or in a dialog. That bridge
 * and registerViewForInteraction both end in click. With auto-refresh, show schedules the next
 * load and onAnswer shows again, until destroy ends the cycle.
 */
package com.talbenix.sdk.library.ads.adServer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.talbenix.sdk.library.R;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdRequestBodyModel;
import com.talbenix.sdk.library.model.AdServerJsInstallModel;
import com.talbenix.sdk.library.model.AdServerJsModel;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.model.VerifyAndGetAD;
import com.talbenix.sdk.library.model.VerifyData;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.talbenix.sdk.library.utils.SPUtil;

import java.util.Collections;
import java.util.List;

/**
 * The SDK's own ad source. A load posts the placement, type and amount with the app's verify data
 * to the config's adRequestUrl; the answer's verify part (token and config) becomes the config in
 * force and the "conf" cache, its ads go to the listener. show renders the first ad into the
 * config's H5 template for the type, in a WebView with the "AdControl" bridge.
 */
public class AdServerBaseAd {
    private static final String TAG = "AdServerBaseAd";

    private final Context mContext;
    private final String placementID;
    private final TalbenixAdType adType;
    private final TalbenixAdSize adSize;
    private final boolean isAutoRefresh;
    /**
     * The server answer, the refresh timer and the bridge calls all come through this handler, so
     * they reach the fields below on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdServerListener listener;
    /**
     * The ads from the last successful answer; both show methods use only the first.
     */
    private List<AdServerModel> adServerModels;
    /**
     * The container of the last inline show, kept so that an auto-refresh can show its new ad
     * there; destroy clears it.
     */
    private ViewGroup container;
    private WebView webView;
    private Dialog dialog;
    /**
     * The amount of the last load, which the refresh timer repeats.
     */
    private int amount = 1;
    /**
     * Set by destroy and cleared by each new load; onAnswer drops answers that arrive while it is
     * set.
     */
    private boolean destroyed;

    /**
     * One link of the refresh cycle: the load leads to onAnswer, which shows into the container,
     * and show posts this runnable again.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd(amount);
        }
    };

    public AdServerBaseAd(Context context, String placementID, TalbenixAdType adType, TalbenixAdSize adSize) {
        this(context, placementID, adType, adSize, false);
    }

    public AdServerBaseAd(Context context, String placementID, TalbenixAdType adType, TalbenixAdSize adSize, boolean isAutoRefresh) {
        this.mContext = context;
        this.placementID = placementID;
        this.adType = adType;
        this.adSize = adSize;
        this.isAutoRefresh = isAutoRefresh;
    }

    public void setAdServerListener(AdServerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(1);
    }

    /** Without a network this does nothing; without a config it answers CONFIG_ERROR. */
    public void loadAd(int amount) {
        // With no network nothing is posted, and the listener hears nothing, not even an error.
        if (!CommonUtils.isNetworkAvailable()) {
            return;
        }
        final SDKConfig config = SDKConstants.config;
        if (config == null || TextUtils.isEmpty(config.getAdRequestUrl())) {
            if (listener != null) listener.onError(TalbenixError.CONFIG_ERROR);
            return;
        }
        // A new load revives an object after destroy, so answers to it are delivered again.
        destroyed = false;
        this.amount = amount;
        // The body is built on the calling thread, leaving only the request to the worker.
        final String body = JSON.toJSONString(createRequest(config, amount));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or unparsable answer becomes SERVER_ERROR in onAnswer.
                final String answer = CommonUtils.httpRequest(config.getAdRequestUrl(), body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(answer);
                    }
                });
            }
        }).start();
    }

    private VerifyAndGetAD createRequest(SDKConfig config, int amount) {
        VerifyData verify = new VerifyData();
        // The config's app key wins; SDKConstants.appkey fills in when the config has none.
        verify.setAppKey(config.getAppKey() != null ? config.getAppKey() : SDKConstants.appkey);
        verify.setAppSignature(config.getAppSignature());
        verify.setToken(SDKConstants.token);
        verify.setPackageName(SDKConstants.packageName);
        verify.setAndroidId(config.getAndroidID());
        AdRequestBodyModel ad = new AdRequestBodyModel();
        ad.setPlacementId(placementID);
        ad.setAdType(adType.getType());
        ad.setAmount(amount);
        // The stored user agent, or an empty one when none was saved.
        ad.setUserAgent(SPUtil.getString(mContext, "user_agent", ""));
        VerifyAndGetAD request = new VerifyAndGetAD();
        request.setVerify(verify);
        request.setAdRequst(ad);
        return request;
    }

    final void onAnswer(String answer) {
        // Without a listener the answer is dropped entirely, including the config it carries.
        if (destroyed || listener == null) {
            return;
        }
        JSONObject json;
        try {
            json = answer == null ? null : JSON.parseObject(answer);
        } catch (Exception e) {
            json = null;
        }
        if (json == null) {
            listener.onError(TalbenixError.SERVER_ERROR);
            return;
        }
        // The checks run in order. No JSON gives SERVER_ERROR, a missing or failed verify gives
        // VERIFY_ERROR, and an empty ads list gives NO_FILL. The config is kept as soon as verify
        // passes, even when there is no fill.
        VerifyData verify = json.getObject("verify", VerifyData.class);
        if (verify == null || !verify.isSuccess()) {
            listener.onError(TalbenixError.VERIFY_ERROR);
            return;
        }
        keepConfig(verify);
        List<AdServerModel> ads = json.getList("ads", AdServerModel.class);
        if (ads == null || ads.isEmpty()) {
            listener.onError(TalbenixError.NO_FILL);
            return;
        }
        for (AdServerModel ad : ads) {
            // Each ad is stamped with its source, placement and type, so it carries them into the
            // reports that take it.
            ad.setAdSource(TalbenixAdSource.ADSERVER.getName());
            ad.setPlacementID(placementID);
            ad.setShowType("" + adType.getType());
        }
        adServerModels = ads;
        LogUtil.d(TAG, "loaded " + ads.size() + " ads for " + placementID);
        listener.onLoaded(ads);
        // an auto-refreshed banner that is on screen shows its new ad
        if (isAutoRefresh && container != null) {
            show(container, adType);
        }
    }

    /** The verify answer's config, with this app's own values, becomes the config in force. */
    private void keepConfig(VerifyData verify) {
        SDKConfig config = verify.getConfig();
        // The token is taken even when the answer carries no config.
        SDKConstants.token = verify.getToken();
        if (config == null) {
            return;
        }
        SDKConfig current = SDKConstants.config;
        // Key, signature and Android ID are copied from the config in force, so the new config
        // keeps this app's identity whatever the server sent.
        config.setAppKey(current.getAppKey() != null ? current.getAppKey() : SDKConstants.appkey);
        config.setAppSignature(current.getAppSignature());
        config.setAndroidID(current.getAndroidID());
        config.setToken(verify.getToken());
        config.setUpdateTime(System.currentTimeMillis());
        SDKConstants.config = config;
        SDKConstants.PID_TABLE = config.getPidTable();
        // The kept config is also written out under "conf", after its PID table has been published
        // in SDKConstants.
        CommonUtils.writeParcel(mContext, "conf", config);
    }

    public void show(ViewGroup viewGroup, TalbenixAdType type) {
        // Nothing happens until a load has kept at least one ad.
        if (viewGroup == null || adServerModels == null || adServerModels.isEmpty()) {
            return;
        }
        container = viewGroup;
        // Whatever the container held, including an earlier ad WebView, is removed first.
        viewGroup.removeAllViews();
        viewGroup.addView(createWebView(viewGroup.getContext(), type),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Removing first leaves at most one pending refresh. A period of 0 or less falls back to
        // 30 seconds, so 0 waits 30000 ms and 45 waits 45000 ms.
        if (isAutoRefresh && SDKConstants.config != null) {
            int period = SDKConstants.config.getBannerRequestPeriod();
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, (period > 0 ? period : 30) * 1000L);
        }
    }

    /** An interstitial: a 310x470dp dialog, or a full-screen one for TalbenixAdSize.INTERSTITIAL. */
    public void show(Context context, ViewGroup parentView, TalbenixAdType type) {
        if (adServerModels == null || adServerModels.isEmpty()) {
            return;
        }
        // Only one dialog exists at a time; a repeated show replaces the one still up.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createWebView(context, type));
        // The full-screen layout follows the size given at construction, not the type passed here.
        if (adSize == TalbenixAdSize.INTERSTITIAL) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setLayout(CommonUtils.dip2px(310), CommonUtils.dip2px(470));
        }
        dialog.show();
    }

    private WebView createWebView(Context context, TalbenixAdType type) {
        // Only the first ad is rendered; the others reach only the listener.
        final AdServerModel ad = adServerModels.get(0);
        // A previous WebView is detached and destroyed first, so each object owns at most one.
        if (webView != null) {
            CommonUtils.removeViewFromParent(webView);
            webView.destroy();
        }
        webView = new WebView(context);
        // JavaScript must be on, because the template receives the ad through adunitsConfig and
        // calls back through AdControl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AdControl(ad), "AdControl");
        final String json = createJSContext(ad, type);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load and passes the ad data, as a JSON object literal, to
                // the template's adunitsConfig function.
                view.loadUrl("javascript:adunitsConfig(" + json + ")");
            }
        });
        // Without a config in force, an empty SDKConfig supplies the template addresses.
        SDKConfig config = SDKConstants.config != null ? SDKConstants.config : new SDKConfig();
        // Banner and Interstitial each use their own template; every other type uses the custom
        // one.
        webView.loadUrl(type == TalbenixAdType.Banner ? config.getAdBannerHtml()
                : type == TalbenixAdType.Interstitial ? config.getAdInterstitialHtml() : config.getAdCustomHtml());
        // An impression is reported each time a WebView is built, so each auto-refresh counts
        // again.
        ReportUpLoad.upLoadAdShow(mContext, ad.getDisplay_page());
        ReportUpLoad.uploadReportShow(mContext, placementID, adType, ad);
        return webView;
    }

    final String createJSContext(AdServerModel ad, TalbenixAdType type) {
        AdServerJsModel model = new AdServerJsModel();
        model.setTitle(ad.getTitle());
        model.setDescription(ad.getDesc());
        model.setBgImg(ad.getCover_url());
        model.setIcon(ad.getIcon_url());
        model.setRating(ad.getRating());
        AdServerJsInstallModel install = new AdServerJsInstallModel();
        install.setTitle(mContext.getString(R.string.install));
        install.setBgc(mContext.getString(R.string.H5_btn_bg_Color));
        install.setFtColor(mContext.getString(R.string.H5_btn_bg_text_Color));
        // ad_type 0 points the install button at the package name, and any other type at the
        // landing page. JSON quoting turns the value into a JavaScript string, as in
        // toDetail("some.package").
        String target = ad.getAd_type() == 0 ? ad.getPackage_name() : ad.getLanding_page();
        install.setHref("javascript:AdControl.toDetail(" + JSON.toJSONString(target) + ");");
        model.setBtnInfo(install);
        // Only interstitial and custom layouts get a close button; a banner has none.
        if (type == TalbenixAdType.Interstitial || type == TalbenixAdType.Custom) {
            AdServerJsInstallModel close = new AdServerJsInstallModel();
            close.setHref("javascript:AdControl.close();");
            close.setTitle("");
            model.setCloseBtn(close);
        }
        return JSON.toJSONString(model);
    }

    /** Makes each view (the parent when none is given) open the ad and log the click. */
    public void registerViewForInteraction(final AdServerModel adServerModel, ViewGroup parentView, List<View> clickableViews) {
        // Given views take precedence. With none, only the parent is wired, and a null parent
        // wires nothing because of the null check below.
        List<View> views = clickableViews != null && !clickableViews.isEmpty()
                ? clickableViews : Collections.<View>singletonList(parentView);
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click(adServerModel);
                    }
                });
            }
        }
    }

    /** Logs the click, then opens the market entry (ad_type 0) or the landing page. */
    final void click(AdServerModel ad) {
        if (ad == null) {
            return;
        }
        // The click is reported before the target is checked, so it counts even when nothing can
        // be opened.
        ReportUpLoad.uploadReportClick(mContext, placementID, adType, ad);
        String uri = ad.getAd_type() == 0 && !TextUtils.isEmpty(ad.getPackage_name())
                ? "market://details?id=" + ad.getPackage_name() : ad.getLanding_page();
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because mContext need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app opens " + uri);
        }
    }

    public void destroy() {
        destroyed = true;
        // Removes every message this object queued: the pending refresh, a waiting answer and
        // bridge calls. This ends the auto-refresh cycle.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (webView != null) {
            CommonUtils.removeViewFromParent(webView);
            webView.destroy();
            webView = null;
        }
        container = null;
        if (listener != null) {
            // The listener is told last, after everything is torn down.
            listener.onDestory(adType, placementID);
        }
    }

    /** The bridge the H5 templates call. */
    public class AdControl {
        private final AdServerModel ad;

        AdControl(AdServerModel ad) {
            this.ad = ad;
        }

        /**
         * JavaScript interface methods are called off the main thread, so both of them post their
         * work to the handler.
         */
        @JavascriptInterface
        public void toDetail(String uri) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The click is resolved from the ad bound to this bridge, through click.
                    click(ad);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Inside a dialog the whole dialog goes; inline, only the WebView is taken out
                    // of its container.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    } else if (webView != null) {
                        CommonUtils.removeViewFromParent(webView);
                    }
                }
            });
        }
    }
}
