/*
 * Passes the chrome client's page events on to the listener of one AndroidBrowserView, giving that
 * browser view, not the raw WebView, as the source. Fullscreen custom views are not sent to the
 * listener but shown and hidden by the browser view itself. The listener is fetched at each event,
 * so every event with no listener set is dropped.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.browser.browserview.webview.AndroidBrowserView;
import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;

/**
 * Hands the chrome client's events to the browser view's listener, and fullscreen video to the
 * browser view itself.
 */
public class WebChromeClientListener implements AndroidWebChromeClient.Listener {

    private final AndroidBrowserView view;

    public WebChromeClientListener(AndroidBrowserView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Fetched each time so a listener set or replaced after this object was built is used.
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            // Callers see the browser view as the source, so they need not know about the WebView
            // inside.
            listener.onProgressChange(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            listener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            // The page's favicon is reported as a favicon to the listener.
            listener.onReceivedFavicon(view, icon);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        // With no listener this returns false, which tells the WebView that no new window was
        // made.
        return listener != null && listener.onCreateWindow(view, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        IBrowserView.Listener listener = AndroidBrowserView.getListener(view);
        if (listener != null) {
            listener.onCloseWindow(view);
        }
    }

    @Override
    public void onShowCustomView(View customView, WebChromeClient.CustomViewCallback callback) {
        // Fullscreen content such as video goes to the browser view, which must keep the callback
        // to end the custom view later.
        AndroidBrowserView.showCustomView(view, customView, callback);
    }

    @Override
    public void onHideCustomView() {
        // Ends the custom view shown by onShowCustomView.
        AndroidBrowserView.hideCustomView(view);
    }
}
