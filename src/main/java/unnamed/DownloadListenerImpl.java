/*
 * Passes each download that a WebView page starts, with its URL, user agent, content disposition,
 * MIME type and length, to the delegate of the owning AndroidBrowserView, which then handles it.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.melnovio.browser.browserview.webview.AndroidBrowserView;

/** A page's download goes to the browser view's delegate. */
public class DownloadListenerImpl implements DownloadListener {

    private final AndroidBrowserView view;

    public DownloadListenerImpl(AndroidBrowserView view) {
        this.view = view;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // The delegate is read at each download, so a delegate set or replaced after this listener
        // was made is still used.
        AndroidBrowserView.getDelegate(view).requestDownload(url, userAgent, contentDisposition,
                mimetype, contentLength);
    }
}
