/*
 * Defines the browser-view contract the rest of the app talks to. Callers issue navigation,
 * lifecycle and settings commands. The view reports page events upward through Listener and asks
 * its host for platform services through Delegate. The Listener and the Delegate must be in place
 * before pages load, because events and dialog, download and file requests are routed through
 * them.
 */
package com.melnovio.browser.browserview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.contextmenu.BrowserContextMenuInfo;
import com.melnovio.dialog.DialogRequest;

public interface IBrowserView {

    void setListener(Listener listener);

    void onResume();

    void onPause();

    /**
     * In the WebView-backed implementation this pauses JavaScript timers for every WebView in the
     * process, unlike onPause, which affects only this view.
     */
    void pauseAll();

    void resumeAll();

    void loadUrl(String url);

    void loadData(String baseUrl, String data, String mimeType,
                  String encoding, String historyUrl);

    void goForward();

    void goBack();

    boolean canGoBack();

    boolean canGoForward();

    void stopLoadingPage();

    void reloadPage();

    void onAttachToWindow();

    void onDetachFromWindow();

    View getView();

    String getTitle();

    String getUrl();

    void addJavascriptInterface(Object object, String name);

    String getUserAgentString();

    String getVideoUrl();

    /**
     * Applies the current value of one setting key to the view; callers pass the key constant, not
     * the new value.
     */
    boolean updateBrowserSetting(String key);

    void onSelectFileResult(int resultCode, ContentResolver contentResolver,
                            Intent intent);
    interface Listener {
        void onPageStarted(IBrowserView view, String url, Bitmap favicon);
        boolean onCreateWindow(IBrowserView view, Message resultMsg);
        void onCloseWindow(IBrowserView view);
        void updateVisitedHistory(IBrowserView view, String url, boolean isReload);
        void onPageFinished(IBrowserView view, String url);
        void onProgressChange(IBrowserView view, int newProgress);
        void onReceivedError(IBrowserView view, int errorCode,
                             String description, String failingUrl);
        void onReceivedFavicon(IBrowserView view, Bitmap icon);
        void onReceivedTitle(IBrowserView view, String title);
    }

    interface Delegate {
        Activity getActivity();

        ViewGroup getContentView();

        void onDetectVideoUrl(String pageUrl, String url, int count);

        void showHomeView();

        void requestDownload(String url, String userAgent, String contentDisposition,
                             String mimetype, long contentLength);

        void requestDialog(DialogRequest request);

        boolean showContextMenu(BrowserContextMenuInfo info);

        /**
         * Returns whether the host started a file picker for the intent; the picker's outcome is
         * expected back through onSelectFileResult.
         */
        boolean requestSelectFile(Intent intent);

    }

    void destroy();

    void stopSyncCookie();

    void startSyncCookie();

    boolean getEnableIncognito();
}
