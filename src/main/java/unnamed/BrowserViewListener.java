/*
 * Receives the browser view's page events and copies them into the Browser's loading, loaded, URL,
 * title and history state through its static accessors. It also drives the progress bar, then
 * passes each event to the Browser's listener when one is set. State is always updated before the
 * listener is called, so listener code reads the new values.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.melnovio.browser.Browser;
import com.melnovio.browser.browserview.IBrowserView;

/** Keeps the Browser's page state and progress bar current and tells its listener. */
public class BrowserViewListener implements IBrowserView.Listener {

    private final Browser browser;

    public BrowserViewListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onPageStarted(IBrowserView view, String url, Bitmap favicon) {
        Browser.setLoading(browser, true);
        Browser.setPageLoaded(browser, false);
        ProgressBar bar = Browser.getProgressBar(browser);
        // The bar is reset and shown only when the progress bar is enabled, while onPageFinished
        // hides it without checking that flag.
        if (Browser.isProgressBarEnabled(browser)) {
            bar.setProgress(0);
            bar.setVisibility(View.VISIBLE);
        }
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onPageLoadingStart(url);
        }
    }

    @Override
    public boolean onCreateWindow(IBrowserView view, Message resultMsg) {
        // Returning false declines each request for a new window.
        return false;
    }

    /**
     * There is nothing to close, because onCreateWindow opens no window.
     */
    @Override
    public void onCloseWindow(IBrowserView view) {
    }

    @Override
    public void updateVisitedHistory(IBrowserView view, String url, boolean isReload) {
        Browser.setUpdatedHistory(browser, true);
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onHistoryUpdated();
        }
    }

    @Override
    public void onPageFinished(IBrowserView view, String url) {
        Browser.setLoading(browser, false);
        Browser.setPageLoaded(browser, true);
        // Both the final and the previous URL take the URL of the finished page.
        Browser.setFinalUrl(browser, url);
        Browser.setPreviousUrl(browser, url);
        Browser.getProgressBar(browser).setVisibility(View.GONE);
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onPageLoadingFinish(url);
        }
    }

    @Override
    public void onProgressChange(IBrowserView view, int newProgress) {
        // The bar follows progress only while it is enabled, but the listener hears every change.
        if (Browser.isProgressBarEnabled(browser)) {
            Browser.getProgressBar(browser).setProgress(newProgress);
        }
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onPageLoadingProgressChange(newProgress);
        }
    }

    /**
     * Errors change no Browser state and leave the progress bar as it is; only the listener is
     * told.
     */
    @Override
    public void onReceivedError(IBrowserView view, int errorCode, String description, String failingUrl) {
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedFavicon(IBrowserView view, Bitmap icon) {
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onReceivedFavicon(icon);
        }
    }

    @Override
    public void onReceivedTitle(IBrowserView view, String title) {
        // The title is stored first, so a listener that reads it from the Browser gets the new
        // value.
        Browser.setPageTitle(browser, title);
        Browser.Listener listener = Browser.getListener(browser);
        if (listener != null) {
            listener.onReceivedTitle(title);
        }
    }
}
