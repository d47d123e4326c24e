/*
 * Configures the platform WebView with the browser's defaults at construction. These cover
 * JavaScript, zoom, caching, cookies, and app cache and database paths under the app cache
 * directory. The user's saved text size, form, password, geolocation and image settings are read
 * from SettingManager. The view keeps a back-reference to its AndroidBrowserView, a typed
 * reference to its client, an incognito flag and a Handler, and it wires up long-press handling.
 * WebViewContextMenuInfo turns a hit test into link and image URLs for the context menu.
 */
package com.melnovio.browser.browserview.webview;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnovio.browser.browserview.webview.util.WebViewUtils;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.contextmenu.BrowserContextMenuInfo;
import com.melnovio.utils.FileUtils;
import com.melnovio.utils.LogUtils;

import java.io.File;

import unnamed.WebViewHandler;
import unnamed.WebViewLongClickListener;

public class AndroidWebView extends WebView {
    private static final String TAG = "AndroidWebView";

    /**
     * The path is relative to the app cache directory; close deletes this folder.
     */
    public static final String UPLOAD_TEMPDIR = "/webviewUpload";

    private static final String APP_CACHE_DIR = "/webviewAppCache";
    private static final String DATABASES_DIR = "/webviewDatabases";
    /**
     * 16 × 1024 × 1024 = 16,777,216 bytes, the app cache size limit.
     */
    private static final int APP_CACHE_MAX_SIZE = 16 * 1024 * 1024;
    private Context mContext;
    private AndroidBrowserView browserView;
    private AndroidWebViewClient webViewClient;

    private boolean incognito;

    /**
     * Created with the view; getHandler exposes it to other classes because the field is private.
     */
    private final Handler handler = new WebViewHandler(this);

    @SuppressWarnings("deprecation")
    private int pageCacheCapacity;

    public static AndroidBrowserView getBrowserView(AndroidWebView view) {
        return view.browserView;
    }

    /**
     * Both constructors apply the same defaults right after the platform constructor, so views
     * inflated from XML and views built in code behave alike.
     */
    public AndroidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeOptions(context);
    }

    public AndroidWebView(Context context) {
        super(context);
        initializeOptions(context);
    }

    protected void setBrowserView(AndroidBrowserView view) {
        browserView = view;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only clients of the app's own type are kept. Any other client is still installed but
        // leaves the previous field value in place.
        if (client instanceof AndroidWebViewClient) {
            webViewClient = (AndroidWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initializeOptions(Context context) {
        LogUtils.logInfo(TAG, "initializeOptions");
        mContext = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        WebViewUtils.setLoadWithOverviewMode(settings, true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        WebViewUtils.disableDisplayZoomControls(this, settings);
        WebViewUtils.setPluginOnDemand(settings);

        WebViewUtils.setRenderPriority(settings, WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        CookieManager.getInstance().setAcceptCookie(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        // Incognito is only a flag here; it is read once from settings and later changed by
        // setEnableIncognito.
        incognito = SettingManager.getInstance().getEnableIncognito();

        settings.setTextZoom(SettingManager.getInstance().getTextSize());

        settings.setSaveFormData(SettingManager.getInstance().getSaveFormData());

        settings.setGeolocationEnabled(SettingManager.getInstance().getGeoLocation());
        settings.setBlockNetworkImage(SettingManager.getInstance().getBlockImage());
        WebViewUtils.setSavePassword(settings, SettingManager.getInstance().getSavePassword());

        WebViewUtils.setAppCacheFlags(settings, true, APP_CACHE_MAX_SIZE, mContext.getCacheDir().getAbsolutePath() + APP_CACHE_DIR);
        WebViewUtils.setDomStorageEnabled(settings, true);
        WebViewUtils.setGeolocationEnabled(settings, SettingManager.getInstance().getGeoLocation());
        WebViewUtils.setDatabaseFlags(settings, true, mContext.getCacheDir().getAbsolutePath() + DATABASES_DIR);

        // getMemoryClass reports the per-app heap limit in megabytes. Above 16 keeps 5 pages
        // cached and otherwise 1, so a 16 MB device gets 1 and a 24 MB device gets 5.
        boolean isMaxMemoryOver16 = false;
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mgr.getMemoryClass() > 16) {
            isMaxMemoryOver16 = true;
        }
        if (isMaxMemoryOver16) {
            pageCacheCapacity = 5;
        } else {
            pageCacheCapacity = 1;
        }

        WebViewUtils.setPageCacheCapacity(settings, pageCacheCapacity);

        setLongClickable(true);
        setOnLongClickListener(new WebViewLongClickListener(this));
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public static Handler getHandler(AndroidWebView view) {
        return view.handler;
    }

    /**
     * Removes the upload temp folder under the cache directory; the WebView itself is left in
     * place.
     */
    public void close() {
        FileUtils.deleteDir(new File(mContext.getCacheDir().getAbsolutePath() + UPLOAD_TEMPDIR), false);
    }

    public String getUserAgentString() {
        return WebViewUtils.getUserAgentString(getSettings());
    }

    public void setEnableIncognito(boolean enable) {
        incognito = enable;
    }

    public boolean getEnableIncognito() {
        return incognito;
    }

    public class WebViewContextMenuInfo implements BrowserContextMenuInfo {
        private final HitTestResult hitTestResult;
        private final String linkUrl;
        private final String srcUrl;
        private final int hitType;

        public WebViewContextMenuInfo(HitTestResult hitTestResult) {
            this(hitTestResult, null, null);
        }

        public WebViewContextMenuInfo(HitTestResult hitTestResult, String srcUrl, String linkUrl) {
            this.hitTestResult = hitTestResult;
            this.srcUrl = srcUrl;
            this.linkUrl = linkUrl;
            // hitType is fixed here, while isOverLink and isOverImg query the hit test result
            // again on each call.
            this.hitType = hitTestResult.getType();
        }

        @Override
        public boolean isOverLink() {
            return hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE ||
                    hitTestResult.getType() == HitTestResult.IMAGE_ANCHOR_TYPE ||
                    hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        }

        @Override
        public boolean isOverImg() {
            return hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == HitTestResult.IMAGE_ANCHOR_TYPE ||
                    hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        }

        @Override
        public String getSrcUrl() {
            // Falls back to the hit test's extra string, which holds the URL for link and image
            // hits.
            return srcUrl == null ? hitTestResult.getExtra() : srcUrl;
        }

        @Override
        public String getLinkUrl() {
            // For an image inside a link with a non-empty linkUrl, the link is returned; every
            // other case falls back to getSrcUrl. For example, IMAGE_ANCHOR_TYPE with linkUrl set
            // gives linkUrl, and with an empty linkUrl gives the source URL.
            return (hitType == HitTestResult.IMAGE_ANCHOR_TYPE ||
                    hitType == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) &&
                    !(linkUrl == null || linkUrl.length() == 0) ?
                    linkUrl : getSrcUrl();
        }
    }
}
