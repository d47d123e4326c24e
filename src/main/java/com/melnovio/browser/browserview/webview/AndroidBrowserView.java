/*
 * Adapts the platform WebView to IBrowserView by building an AndroidWebView and attaching a web
 * view client and a chrome client whose listeners wrap this object. It also registers a JavaScript
 * bridge for video URL reports and a download listener, then forwards commands straight to the web
 * view. Page events reach the Listener and host requests reach the Delegate; both are held here
 * and exposed to helper classes through static accessors. A flag tracks any full-screen custom
 * view, which is dismissed before going back, pausing or detaching.
 */
package com.melnovio.browser.browserview.webview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.melnovio.browser.browserview.BrowserJsInterface;
import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.browser.browserview.webview.util.WebViewUtils;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.contextmenu.BrowserContextMenuInfo;
import com.melnovio.utils.CommonUtils;
import com.melnovio.utils.LogUtils;

import unnamed.WebChromeClientListener;
import unnamed.DownloadListenerImpl;
import unnamed.WebViewClientListener;

public class AndroidBrowserView implements IBrowserView {
    private static final String TAG = "AndroidBrowserView";
    private AndroidWebView webView;
    private AndroidWebViewClient webViewClient;
    private AndroidWebChromeClient webChromeClient;
    private IBrowserView.Delegate mDelegate;
    private boolean customViewShowing;
    private IBrowserView.Listener listener;
    /**
     * Volatile because the JavaScript bridge writes it on the WebView's background thread, while
     * getVideoUrl may read it on the UI thread.
     */
    private volatile String videoUrl;
    private WebViewCustomViewControl customViewControl;

    /**
     * These static accessors give other classes access to private state; setVideoUrl stores and
     * returns the same value so callers can chain it.
     */
    public static IBrowserView.Listener getListener(AndroidBrowserView view) {
        return view.listener;
    }

    public static String setVideoUrl(AndroidBrowserView view, String videoUrl) {
        view.videoUrl = videoUrl;
        return videoUrl;
    }

    public static void showCustomView(AndroidBrowserView view, View customView,
                                      WebChromeClient.CustomViewCallback callback) {
        view.showCustomView(customView, callback);
    }

    public static void hideCustomView(AndroidBrowserView view) {
        view.hideCustomView();
    }

    public static IBrowserView.Delegate getDelegate(AndroidBrowserView view) {
        return view.mDelegate;
    }

    /**
     * The delegate is stored first, and each client receives it before being attached, because
     * JavaScript dialogs, geolocation prompts and file choosers dereference it as soon as a page
     * triggers them.
     */
    public AndroidBrowserView(Context context, Delegate delegate) {
        mDelegate = delegate;
        webView = new AndroidWebView(context);
        webView.setBrowserView(this);
        webViewClient = WebViewUtils.createWebViewClient(new WebViewClientListener(this));
        webViewClient.setDelegate(mDelegate);
        webView.setWebViewClient(webViewClient);
        webChromeClient = WebViewUtils.createWebChromeClient(context, new WebChromeClientListener(this));
        webChromeClient.setDelegate(mDelegate);
        webView.setWebChromeClient(webChromeClient);

        VideoUrlJsInterface javaScriptBridge = new VideoUrlJsInterface(this);
        // Page script reaches the bridge under this name, so any script reporting video URLs must
        // call SpeedMain.onDetectVideoUrl.
        webView.addJavascriptInterface(javaScriptBridge, "SpeedMain");

        webView.setDownloadListener(new DownloadListenerImpl(this));
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadData(String baseUrl, String data, String mimeType,
                         String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
                historyUrl);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void goBack() {
        // Dismisses any full-screen custom view first; hideCustomView does nothing when none is
        // showing.
        hideCustomView();
        webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void stopLoadingPage() {
        webView.stopLoading();
    }

    @Override
    public void reloadPage() {
        webView.reload();
    }

    @Override
    public void onPause() {
        hideCustomView();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void pauseAll() {
        // pauseTimers and resumeTimers act on every WebView in the process, not just this one.
        webView.pauseTimers();
    }

    @Override
    public void resumeAll() {
        webView.resumeTimers();
    }

    @Override
    public View getView() {
        return webView;
    }

    /**
     * Clears the rendered content, then deletes the upload temp directory through
     * AndroidWebView.close.
     */
    private void clear() {
        WebViewUtils.clearView(webView);
        webView.close();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachToWindow() {
        // CookieSyncManager is only used below Lollipop. Creating it here is what lets
        // stopSyncCookie and startSyncCookie call getInstance on those versions, which throws if
        // no instance was created.
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(webView.getContext());
        }
    }

    @Override
    public void onDetachFromWindow() {
        hideCustomView();
    }

    /**
     * Ignores a second show request while a custom view is up. Otherwise it builds a fresh control
     * over the host activity and content view, and sets the flag only after showing.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (!customViewShowing) {
            customViewControl = new WebViewCustomViewControl(mDelegate.getActivity(),
                    mDelegate.getContentView());
            customViewControl.showCustomView(view, callback);
            customViewShowing = true;
        }
    }

    /**
     * Drops the control after hiding, so every show creates a new one and the flag and the field
     * stay in step.
     */
    private void hideCustomView() {
        if (customViewShowing) {
            customViewControl.hideCustomView();
            customViewShowing = false;
            customViewControl = null;
        }
    }

    @Override
    public void onSelectFileResult(int resultCode, ContentResolver contentResolver,
                                   Intent intent) {
        // Passes the activity result to whichever chrome client was created. The V21 subclass
        // parses the result itself; the base class hands it to its file select handler.
        webChromeClient.onSelectFileResult(resultCode, contentResolver, intent);
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getCurrentUrl();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public boolean showBrowserContextMenu(BrowserContextMenuInfo contextMenuInfo) {
        return mDelegate.showContextMenu(contextMenuInfo);
    }

    @Override
    public String getUserAgentString() {
        return webView.getUserAgentString();
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Re-reads the key's value from the SettingManager singleton and applies it. The result is
     * false when a setting value was applied, and true for the two clearing actions or an unknown
     * key. For example, TEXTSIZE sets text zoom to getTextSize() and returns false, while an
     * unrecognised key changes nothing and returns true.
     */
    @Override
    public boolean updateBrowserSetting(String action) {
        WebSettings webSettings = webView.getSettings();
        boolean updated = false;
        if (action.equals(SettingManager.SettingKey.BLOCK_NETWORK_IMG)) {
            webSettings.setBlockNetworkImage(SettingManager.getInstance().getBlockImage());
        } else if (action.equals(SettingManager.SettingKey.SAVE_FORMDATA)) {
            webSettings.setSaveFormData(SettingManager.getInstance().getSaveFormData());
        } else if (action.equals(SettingManager.SettingKey.SAVE_PASSWORD)) {
            webSettings.setSavePassword(SettingManager.getInstance().getSavePassword());
        } else if (action.equals(SettingManager.SettingKey.TEXTSIZE)) {
            webSettings.setTextZoom(SettingManager.getInstance().getTextSize());
        } else if (action.equals(SettingManager.SettingKey.GEO_LOCATION)) {
            webSettings.setGeolocationEnabled(SettingManager.getInstance().getGeoLocation());
        } else if (action.equals(SettingManager.SettingKey.BLOCK_NETWORK_IMG)) {
            webSettings.setBlockNetworkImage(SettingManager.getInstance().getBlockImage());
        } else if (action.equals(SettingManager.SettingKey.INCOGNITO)) {
            // Incognito only flips the flag held by AndroidWebView; no other web setting changes
            // here.
            webView.setEnableIncognito(SettingManager.getInstance().getEnableIncognito());
        } else if (action.equals(SettingManager.SettingKey.ACTION_SPD_CLEAR_WEBVIEW_CACHE)) {
            // Passing true also removes cached files on disk, not just the in-memory cache.
            webView.clearCache(true);
            updated = true;
        } else if (action.equals(SettingManager.SettingKey.ACTION_SPD_CLEAR_PASSWD_AND_FORM_DATA)) {
            webView.clearFormData();
            updated = true;
        } else {
            updated = true;
        }
        return updated;
    }

    @Override
    public boolean getEnableIncognito() {
        return webView.getEnableIncognito();
    }

    @Override
    public void stopSyncCookie() {
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void startSyncCookie() {
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    /**
     * Bridge object exposed to page script; as an inner class it reads and writes the outer
     * videoUrl and mDelegate directly.
     */
    class VideoUrlJsInterface extends BrowserJsInterface {
        private final AndroidBrowserView browserView;

        VideoUrlJsInterface(AndroidBrowserView browserView) {
            this.browserView = browserView;
        }

        @JavascriptInterface
        public void onDetectVideoUrl(String pageUrl, String url, int count) {
            LogUtils.logDebug(TAG, "detected video url = " + url + " len = " + count);
            // we don't get video url
            if (count <= 0) {
                return;
            }
            // did we get the video url just now?
            if (url != null && url.equals(videoUrl)) {
                return;
            }
            // Several urls come comma-separated and are handed on whole, so a repeated report
            // matches the stored one.
            videoUrl = url;
            mDelegate.onDetectVideoUrl(pageUrl, videoUrl, count);
            LogUtils.logDebug(TAG, "delegate video url = " + url + " len = " + count);
        }
    }

}
