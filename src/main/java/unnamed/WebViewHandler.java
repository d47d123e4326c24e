package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.melnovio.browser.browserview.webview.AndroidWebView;

/**
 * Receives the reply of requestFocusNodeHref for a long-pressed image inside a link and shows the
 * context menu with the link and the image's source.
 */
public class WebViewHandler extends Handler {

    private final AndroidWebView webView;

    public WebViewHandler(AndroidWebView webView) {
        super(Looper.getMainLooper());
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        WebView.HitTestResult hit = webView.getHitTestResult();
        String link = msg.getData().getString("url");
        String src = msg.getData().getString("src");
        AndroidWebView.getBrowserView(webView).showBrowserContextMenu(
                webView.new WebViewContextMenuInfo(hit, src, link));
    }
}
