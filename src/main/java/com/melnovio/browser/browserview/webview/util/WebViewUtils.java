/*
 * Static helpers that create the WebView clients and apply WebSettings options. Several options
 * are applied only below Jelly Bean MR2 and are skipped on newer releases. The chrome client class
 * depends on the SDK level. setPageCacheCapacity is called by reflection by method name rather
 * than called directly. The app-cache and database helpers first make sure their directory exists.
 */
package com.melnovio.browser.browserview.webview.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.browser.browserview.webview.AndroidWebChromeClientV21;
import com.melnovio.browser.browserview.webview.AndroidWebViewClient;
import com.melnovio.utils.CommonUtils;
import com.melnovio.utils.ReflectUtils;

import java.io.File;

public class WebViewUtils {

    public static AndroidWebViewClient createWebViewClient(AndroidWebViewClient.Listener listener) {
        return new AndroidWebViewClient(listener);
    }

    public static AndroidWebChromeClient createWebChromeClient(Context context, AndroidWebChromeClient.Listener listener) {
        // Lollipop and above get AndroidWebChromeClientV21; older releases get the base client.
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            return new AndroidWebChromeClient(context, listener);
        } else {
            return new AndroidWebChromeClientV21(context, listener);
        }
    }

    //WebView#clearView
    public static void clearView(WebView webView) {
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            // From Jelly Bean MR2 up, the page is cleared by loading "about:blank", which adds a
            // navigation instead of just blanking the view.
            webView.loadUrl("about:blank");
        }
    }

    //WebSettings#setSavePassword(boolean)
    public static void setSavePassword(WebSettings webSettings, boolean save) {
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(save);
        }
    }

    //WebSettings#setPageCacheCapacity(int)
    public static void setPageCacheCapacity(WebSettings webSettings, int num) {
        // The method is looked up by name with a single int parameter, so the call depends on that
        // signature being present at runtime.
        ReflectUtils.invokeMethod(webSettings, "setPageCacheCapacity",
                new Object[]{num}, new Class[]{int.class});
    }

    //WebSettings#setLoadWithOverviewMode(boolean)
    public static void setLoadWithOverviewMode(WebSettings webSettings, boolean flag) {
        webSettings.setLoadWithOverviewMode(flag);
    }

    //WebSettings#setDisplayZoomControls(boolean)
    public static void disableDisplayZoomControls(WebView webView, WebSettings webSettings) {
        webSettings.setDisplayZoomControls(false);
    }

    //WebSettings#setPluginState(android.webkit.WebSettings.PluginState)
    public static void setPluginOnDemand(WebSettings webSettings) {
        // The SDK level comes from parsing the Build.VERSION.SDK string here rather than from
        // CommonUtils.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
    }

    //WebSettings#setRenderPriority(RenderPriority)
    public static void setRenderPriority(WebSettings webSettings, WebSettings.RenderPriority priority) {
        if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setRenderPriority(priority);
        }
    }

    //WebSettings#setAppCacheMaxSize(long)
    //WebSettings#setAppCachePath(String)
    //WebSettings#setAppCacheEnabled(boolean)
    public static void setAppCacheFlags(WebSettings webSettings, boolean enabled, long maxSize, String path) {
        File dir = new File(path);
        //if dir not exist
        if (!dir.exists() || !dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
        webSettings.setAppCacheEnabled(enabled);
        webSettings.setAppCacheMaxSize(maxSize);
        webSettings.setAppCachePath(path);
    }

    //WebSettings#setDomStorageEnabled(boolean)
    public static void setDomStorageEnabled(WebSettings webSettings, boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    //WebSettings#setGeolocationEnabled(boolean)
    public static void setGeolocationEnabled(WebSettings webSettings, boolean flag) {
        webSettings.setGeolocationEnabled(flag);
    }

    //WebSettings#setDatabaseEnabled(boolean)
    //WebSettings#setDatabasePath(String)
    public static void setDatabaseFlags(WebSettings webSettings, boolean enabled, String path) {
        File dir = new File(path);
        //if dir not exist
        if (!dir.exists() || !dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
        webSettings.setDatabaseEnabled(enabled);
        webSettings.setDatabasePath(path);
    }

    //WebSettings#setUserAgentString(String ua)
    public static void setUserAgentString(WebSettings webSettings, String ua) {
        webSettings.setUserAgentString(ua);
    }

    //WebSettings#getUserAgentString()
    public static String getUserAgentString(WebSettings webSettings) {
        return webSettings.getUserAgentString();
    }
}
