/*
 * Passes the web view client's page events on to the listener of one AndroidBrowserView, as that
 * view. Page start also clears the view's last known video address, and page finish first loads
 * the video detection script into the page, when there is one, before the listener hears of it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.browser.browserview.webview.AndroidBrowserView;
import com.melnovio.browser.browserview.webview.AndroidWebViewClient;
import com.melnovio.browser.videodetect.UserJsManager;

/** Hands the web view client's page events to the browser view's listener, as that view. */
public class WebViewClientListener implements AndroidWebViewClient.Listener {

    private final AndroidBrowserView view;

    public WebViewClientListener(AndroidBrowserView view) {
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // A new page has not reported its video yet.
        AndroidBrowserView.setVideoUrl(view, null);
        // The video address is cleared before the listener is told, so it never sees the old
        // page's video.
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Each finished page runs the script that reports its videos to the "SpeedMain" bridge.
        String script = UserJsManager.getsInstance().getDetectScript();
        if (script != null) {
            // Loaded before the listener is told the page finished, and skipped when no script is
            // available.
            webView.loadUrl(script);
        }
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            // The error code, description and failing address are passed on unchanged.
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            // The reload flag is passed on so the listener can tell a reload from a new history
            // entry.
            listener.updateVisitedHistory(view, url, isReload);
        }
    }
}
