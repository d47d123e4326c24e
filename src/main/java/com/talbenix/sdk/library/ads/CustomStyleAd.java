/*
 * Loads a custom-styled ad from two sources at once: a Facebook NativeAd, when the placement has a
 * Facebook ID in the PID table, and the SDK's own ad server. Each result goes through
 * notifyDataHasLoad and leaves its data in adModel. loadAd and show move onto the UI thread
 * through TalbenixAdSDK.mHandler before touching any views. A Facebook result is drawn by
 * showFacebookAd: it puts a JavaScript WebView holding the configured native HTML template into
 * the caller's container, injects the ad as JSON once the page finishes, and takes callbacks from
 * the page through the AdControl bridge. Ad-server results are drawn by AdServerBaseAd itself.
 */
package com.talbenix.sdk.library.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.talbenix.sdk.library.TalbenixAdListener;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.R;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerJsInstallModel;
import com.talbenix.sdk.library.model.AdServerJsModel;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import java.util.List;
import java.util.MissingFormatArgumentException;

public class CustomStyleAd extends TalbenixBaseAd implements AdServerListener {

    /**
     * Message code sent by onPicLoaded to the handler below, which reveals the hidden WebView.
     */
    private final static int MESSAGE_PICCACHE = 0x01;

    private int amount;

    private AdServerBaseAd adServerBaseAd;

    /**
     * Set in load() when a Facebook request goes out and passed to notifyDataHasLoad with the
     * first Facebook callback, then cleared, so any later Facebook callback reports false.
     */
    private boolean isFacebookByUser;

    /**
     * Same role as isFacebookByUser, for ad-server requests and their callbacks.
     */
    private boolean isAdServerByUser;

    private Context mContext;

    private NativeAd nativeAd;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object, so the visibility change runs there rather than on the JavaScript bridge thread that
     * sent the message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_PICCACHE) {
                if (bannerWebView != null) {
                    bannerWebView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    public CustomStyleAd(Context context, String placementID) {
        super(context, TalbenixAdType.Custom);
        mContext = context;
        this.placementID = placementID;
        init();
    }

    private void init() {
        // The NativeAd is built only when config is present and PID_TABLE maps this placement to
        // an entry holding the FB key; otherwise nativeAd stays null and load() asks only the ad
        // server.
        if (SDKConstants.config != null && SDKConstants.PID_TABLE != null && !SDKConstants.PID_TABLE.isEmpty() && CommonUtils.checkHashMap(SDKConstants.PID_TABLE, placementID) && CommonUtils.checkHashMap(SDKConstants.PID_TABLE.get(placementID), SDKConstants.FB)) {
            nativeAd = new NativeAd(mContext, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB));
        }

        // The ad-server object is always created, with this object as its listener, so onLoaded
        // and onError(TalbenixError) below get its results.
        adServerBaseAd = new AdServerBaseAd(mContext, placementID, TalbenixAdType.Custom, null);
        adServerBaseAd.setAdServerListener(this);
    }

    @Override
    public void loadAd() {
        super.loadAd();

        // Loading must start on the UI thread; off it, the work is posted to mHandler, and if
        // mHandler is null the request is dropped without any callback.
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

    /**
     * Both sources are requested in one call, and each source's callback separately reports
     * success or failure through notifyDataHasLoad.
     */
    final void load() {
        if (nativeAd != null) {
            nativeAd.loadAd();
            nativeAd.setAdListener(this);
            isFacebookByUser = true;
            // Event code 1 with DES_FB_REQUEST logs the Facebook request; the display path uses 2
            // and the error path uses 3.
            ReportUpLoad.uploadFacebookLog(mContext, 1, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_REQUEST);
        }

        if (adServerBaseAd != null) {
            adServerBaseAd.loadAd();
            adServerBaseAd.setAdServerListener(this);
            isAdServerByUser = true;
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, final TalbenixAdType type) {
        LogUtil.d("CustomStyleAd", "show::::show:::::TalbenixAdType::::::::" + type + ":::::" + adModel);

        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            displayAd(viewGroup, type);
        } else {
            if (TalbenixAdSDK.mHandler != null) {
                TalbenixAdSDK.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayAd(viewGroup, type);
                    }
                });
            }
        }
    }

    /**
     * Draws only when there is a container, loaded data in adModel and the Custom type. If the
     * static config is null it is read back from the parcel stored under "conf"; if it is still
     * null, nothing is drawn and onShowed is not fired.
     */
    final void displayAd(ViewGroup viewGroup, TalbenixAdType type) {
        if (viewGroup != null && adModel != null && type == TalbenixAdType.Custom) {
            if (SDKConstants.config == null) {
                SDKConstants.config = (SDKConfig) CommonUtils.readParcel(mContext, "conf");
            }

            if (SDKConstants.config != null) {
                if (adSource == TalbenixAdSource.FACEBOOK) {
                    showFacebookAd(viewGroup, SDKConstants.config.getAdNativeHtml());
                    // Registering the WebView lets the Facebook SDK track impressions and clicks
                    // on the view that shows its ad.
                    if (bannerWebView != null && nativeAd != null) {
                        nativeAd.registerViewForInteraction(bannerWebView);
                    }
                    ReportUpLoad.uploadFacebookLog(mContext, 2, TalbenixAdType.Native, SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB), null, null, ReportUpLoad.DES_FB_ADMIP);
                } else if (adSource == TalbenixAdSource.ADSERVER) {
                    adServerBaseAd.show(viewGroup, TalbenixAdType.Custom);
                }

                // onShowed fires after either branch has run, whichever source adSource names.
                if (talbenixAdListener != null) {
                    talbenixAdListener.onShowed(CustomStyleAd.this, TalbenixAdType.Custom, placementID);
                }
            }
        }
    }

    /**
     * Package-private and shared by showFacebookAd, the message handler and the layout listener;
     * null before the first Facebook display and after the container stops being shown.
     */
    WebView bannerWebView;

    /**
     * Holds only the listener from the most recent showFacebookAd call; older listeners find they
     * no longer match and remove themselves.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.d("CustomStyleAd", "onError::::::::" + adError.getErrorCode() + "::::" + adError.getErrorMessage());

        // Reports the Facebook failure with the error converted to the SDK's own type before the
        // flag is cleared, so the report carries the flag value set by load().
        notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, false, TalbenixError.convertAdError(adError));
        isFacebookByUser = false;

        ReportUpLoad.uploadFacebookLog(mContext,
                3,
                TalbenixAdType.Native,
                SDKConstants.PID_TABLE.get(placementID).get(SDKConstants.FB),
                adError.getErrorCode() + "",
                adError.getErrorMessage(),
                ReportUpLoad.DES_FB_ERROR);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.d("CustomStyleAd", "onAdLoaded::::::::" + ad);

        // createModel copies the Facebook fields into an AdServerModel, so both sources feed the
        // same JSON template path in createJSContext.
        if (nativeAd != null && ad != null) {
            adModel = createModel(nativeAd);
            notifyDataHasLoad(TalbenixAdSource.FACEBOOK, isFacebookByUser, true, null);
        }

        isFacebookByUser = false;
    }

    /**
     * Returns null for a null ad. The icon and cover URLs are set only when those images exist,
     * the landing page comes from the AdChoices link, and the star rating becomes a string, e.g.
     * 4.5 gives "4.5".
     */
    private AdServerModel createModel(NativeAd ad) {
        AdServerModel temp = null;
        if (ad != null) {
            temp = new AdServerModel();

            temp.setTitle(ad.getAdTitle());
            temp.setDesc(ad.getAdBody());
            if (ad.getAdIcon() != null) {
                temp.setIcon_url(ad.getAdIcon().getUrl());
            }
            temp.setLanding_page(ad.getAdChoicesLinkUrl());
            if (ad.getAdCoverImage() != null) {
                temp.setCover_url(ad.getAdCoverImage().getUrl());
            }
            if (ad.getAdStarRating() != null) {
                temp.setRating(String.valueOf(ad.getAdStarRating().getValue()));
            }
        }
        return temp;
    }

    @Override
    public void setAdListener(TalbenixAdListener adListener) {
        super.setAdListener(adListener);
        talbenixAdListener = adListener;
    }

    /**
     * Forwards the loaded notification from the base class to the app listener, tagged Custom with
     * this placement ID.
     */
    @Override
    public void loadAded() {
        super.loadAded();
        if (talbenixAdListener != null) {
            talbenixAdListener.onLoaded(CustomStyleAd.this, TalbenixAdType.Custom, placementID);
        }
    }

    @Override
    public void onLoaded(List<AdServerModel> adServerModels) {
        // Only the first model in the list is used. A null or empty list leaves adModel as it was
        // and reports nothing, but the flag is still cleared.
        if (adServerModels != null && !adServerModels.isEmpty()) {
            adModel = adServerModels.get(0);
            notifyDataHasLoad(TalbenixAdSource.ADSERVER, isAdServerByUser, true, null);
        }

        isAdServerByUser = false;
    }

    @Override
    public void onError(TalbenixError talbenixError) {
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, isAdServerByUser, false, talbenixError);
        isAdServerByUser = false;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Passes the ad server's destroy callback on to the app listener, with the Custom type and the
     * placement ID it received.
     */
    @Override
    public void onDestory(TalbenixAdType type, String placementID) {
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Custom, placementID);
        }
    }

    /**
     * The first call builds the WebView hidden, with JavaScript on, no cache and the AdControl
     * bridge, then loads the template URL. Later calls empty the container, hide the view again
     * and reload the page, so the handler has to reveal it once more.
     */
    public void showFacebookAd(final ViewGroup viewGroup, String url) {
        if (bannerWebView == null) {
            bannerWebView = new WebView(mContext.getApplicationContext());
            bannerWebView.setVisibility(View.GONE);
            WebSettings webSettings = bannerWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            bannerWebView.addJavascriptInterface(new JsInteration(), "AdControl");
            bannerWebView.loadUrl(url);
        } else {
            viewGroup.removeAllViews();
            bannerWebView.setVisibility(View.GONE);
            bannerWebView.reload();
            bannerWebView.loadUrl("javascript:function()");
        }

        // The client is replaced on each call; when the page finishes, it hands the ad data to the
        // page's adunitsConfig function.
        bannerWebView.setWebViewClient(new WebViewClient() {
            @Override
            @android.webkit.JavascriptInterface
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (adModel != null) {
                    String json = createJSContext(adModel, TalbenixAdType.Custom);
                    try {
                        // For example, a model titled X gives a URL like
                        // javascript:adunitsConfig({"title":"X",...}).
                        view.loadUrl("javascript:adunitsConfig(" + json + ")");
                    } catch (MissingFormatArgumentException e) {
                        LogUtil.d("AdServerBaseAd", "Exception:::::::javascript:adunitsConfig(" + json + ")");
                    }
                } else {
                    // No ad data: fill the page with a fixed sample ad
                    view.loadUrl(String.format("javascript:adunitsConfig(%s)", "{icon: ' http://s3.amazonaws.com/prod-static-images/shared/creatives/6610/752be4dbef304844afd8d636b8a930b8.png'," +
                            "bgImg: ' http://s3.amazonaws.com/prod-static-images/shared/creatives/6610/1a5fd9f11d5643e38cfc6014d0e36969.jpg'," +
                            "title: 'Mico'," +
                            "description: 'Mico provides you the most SIMPLE and RELIABLE way to chat with strangers and meet new friends.'," +
                            "rating: 3.5," +
                            "btnInfo: {" +
                            "title: 'Install'," +
                            "href: 'javascript:AdControl.toDetail(\"com.supercell.clashofclans\");'," +
                            "bgc: '#109D00'," +
                            "ftColor: '#fff'" +
                            "}" +
                            "}"));
                }
            }


        });

        // The view is detached from any earlier parent first, because addView throws
        // IllegalStateException for a view that already has one.
        if (viewGroup != null) {
            CommonUtils.removeViewFromParent(bannerWebView);
            viewGroup.addView(bannerWebView);


            // Watches the container on each layout pass. Once it is no longer shown, the listener
            // removes itself, then detaches and destroys the WebView and sets it to null, so the
            // next showFacebookAd builds a new one.
            viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A listener left over from an earlier show is no longer the current one, so
                    // it only unregisters itself.
                    if (this != layoutListener) {
                        viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else if (!viewGroup.isShown()) {
                        viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutListener = null;
                        CommonUtils.removeViewFromParent(bannerWebView);
                        bannerWebView.destroy();
                        bannerWebView = null;
                        LogUtil.d("AdServerBaseAd", "setViewShowListener::::::::::");
                    }
                }
            });
        }
    }

    /**
     * Methods exposed to the page as AdControl. The WebView calls them on its own background
     * thread, not on the UI thread, which is why onPicLoaded sends a message to the handler
     * instead of touching the view directly.
     */
    public class JsInteration {
        @android.webkit.JavascriptInterface
        public void toDetail(String  uri) {
            if (adModel.getAd_type() == 0) {

            } else if (adModel.getAd_type() == 1) {

            }
        }

        @android.webkit.JavascriptInterface
        public void close() {
            // Releases the Facebook ad; the WebView and its container are left as they are.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }

        @android.webkit.JavascriptInterface
        public void onSumResult(int result) {
            Log.i("AdServerBaseAd", "onSumResult result=" + result);
        }

        @android.webkit.JavascriptInterface
        public void onPicLoaded(String url, boolean complete) {
            // Only a finished image load reveals the ad. The URL travels in msg.obj, but
            // handleMessage does not read it.
            if (complete) {
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_PICCACHE;
                msg.obj = url;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds the object that the template's adunitsConfig receives, mapping the cover URL to bgImg
     * and adding install and close button settings, then turns it into JSON with fastjson.
     */
    final String createJSContext(AdServerModel adModel, TalbenixAdType type) {
        AdServerJsModel model = new AdServerJsModel();

        model.setTitle(adModel.getTitle());
        model.setDescription(adModel.getDesc());
        model.setBgImg(adModel.getCover_url());
        model.setIcon(adModel.getIcon_url());
        model.setRating(adModel.getRating());
        model.setBtnInfo(createJSInstall(adModel.getAd_type(), adModel.getPackage_name()));
        model.setCloseBtn(createJSClose());

        return JSONObject.toJSONString(model);
    }

    private AdServerJsInstallModel createJSInstall(int adType, String uri) {
        AdServerJsInstallModel model = new AdServerJsInstallModel();

        model.setTitle(getResources().getString(R.string.install));
        model.setBgc("#109D00");
        model.setFtColor("#fff");

        // Ad types 0 and 1 build the same href from the package name; any other type leaves href
        // unset.
        if (adType == 0) {
            model.setHref("javascript:AdControl.toDetail(" + toJsStringArgument(uri) + ");");
        } else if (adType == 1) {
            model.setHref("javascript:AdControl.toDetail(" + toJsStringArgument(uri) + ");");
        }

        return model;
    }

    /**
     * JSON encoding turns the value into a quoted, escaped JavaScript string literal. Percent
     * signs become %25 because a javascript: URL is percent-decoded before it runs, e.g. a%b is
     * encoded as "a%25b", which decodes back to "a%b".
     */
    private static String toJsStringArgument(String value) {
        return JSONObject.toJSONString(value).replace("%", "%25");
    }

    /**
     * The close button is disabled, 10px wide and has no title, and its href calls
     * AdControl.close.
     */
    private AdServerJsInstallModel createJSClose() {
        AdServerJsInstallModel temp = new AdServerJsInstallModel();
        temp.setHref("javascript:AdControl.close();");
        temp.setBgc("#109D00");
        temp.setWidth("10px");
        temp.setFtColor("#fff");
        temp.setDisabled(true);
        temp.setTitle("");

        return temp;
    }

    /**
     * Destroys both ad sources and then tells the app listener, tagged Custom with this placement
     * ID.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null) {
            talbenixAdListener.onDestroy(this, TalbenixAdType.Custom, placementID);
        }
    }
}
