package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.melnovio.browser.browserview.webview.AndroidWebView;

/**
 * A long press on a link or image opens the browser's context menu. For an image inside a link
 * the link is asked for first, and WebViewHandler shows the menu with the reply.
 */
public class WebViewLongClickListener implements View.OnLongClickListener {

    private final AndroidWebView webView;

    public WebViewLongClickListener(AndroidWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult hit = webView.getHitTestResult();
        if (hit == null || hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }
        if (hit.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            webView.requestFocusNodeHref(AndroidWebView.getHandler(webView).obtainMessage());
            return true;
        }
        return AndroidWebView.getBrowserView(webView).showBrowserContextMenu(
                webView.new WebViewContextMenuInfo(hit));
    }
}
