/*
 * Compound view that wraps a browser view made by BrowserViewFactory and lays a progress bar over
 * its top edge. Public calls for loading, navigation, lifecycle and cookies are forwarded to that
 * view, while page state such as URLs, title and loading flags is written from outside through the
 * static accessors. Callbacks from the view arrive at the inner BrowserViewDelegate, which queues
 * dialogs through DialogManager, launches file selection, creates download tasks and passes events
 * on to the optional Listener. attachToActivity must be called before those callbacks, since
 * dialogs, file selection and download toasts use the stored activity.
 */
package com.melnovio.browser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.melnovio.assist.TipsManager;
import com.melnovio.browser.browserview.BrowserViewFactory;
import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.browser.common.FileSelectHandler;
import com.melnovio.browser.common.PasswordStorage;
import com.melnovio.browser.common.SharedPreferencesPasswordStorage;
import com.melnovio.contextmenu.BrowserContextMenuInfo;
import com.melnovio.dialog.DialogManager;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.download.DownloadConfigure;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.download.ui.DownloadListActivity;
import com.melnovio.utils.ClipboardUtils;
import com.melnovio.utils.HttpUtils;
import com.melnovio.videomax.R;

import unnamed.BrowserDialogOwner;
import unnamed.BrowserViewListener;
import unnamed.BrowserKeyListener;
import unnamed.DownloadToastClickListener;

public class Browser extends RelativeLayout {

    /**
     * Local home page; getTitle returns null while originalUrl equals this, and reports
     * originalUrl when the page title is BROWSER_HOME_TITLE.
     */
    public static final String BROWSER_HOME_URL = "file:///android_asset/speedhome.html";
    public static final String BROWSER_HOME_TITLE = "speedhome.html";

    /**
     * Static, so one flag covers every Browser instance: initDownload and deInitDownload each act
     * only once until the other is called.
     */
    private static boolean downloadInitialized = false;

    /**
     * Passed with every dialog request; it becomes the active owner on attach and its pending
     * requests are dropped on detach.
     */
    private DialogManager.DialogOwner dialogOwner = new BrowserDialogOwner(this);

    /**
     * Host callbacks; every call site in the delegate checks for a null listener first, so setting
     * one is optional.
     */
    public interface Listener {
        boolean onShowContextMenu(BrowserContextMenuInfo info);
        void onShowHomeView();
        void onReceivedTitle(String title);
        void onReceivedFavicon(Bitmap icon);

        void onPageLoadingStart(String url);
        void onPageLoadingFinish(String url);
        void onPageLoadingProgressChange(int progress);

        void onPageDownloadContent(String url);

        void onDetectVideoUrl(String pageUrl, String url, int count);

        void onHistoryUpdated();

        void onReceivedError(int errorCode, String description, String failingUrl);
    }

    /**
     * Apart from loadUrl and useProgressBar, these fields change only through the static accessors
     * below.
     */
    private boolean pageLoaded = false;
    private String originalUrl;
    private String previousUrl;
    private String pageTitle="";
    private String finalUrl = "";
    private boolean progressBarEnabled = true;
    private boolean loading = false;
    private boolean updatedHistory = false;

    private IBrowserView browserView;
    private ProgressBar progressBar;

    private Listener listener;
    private Activity mActivity;

    // Accessors for the listener classes that live outside this package
    public static Activity getActivity(Browser browser) {
        return browser.mActivity;
    }

    public static String setFinalUrl(Browser browser, String finalUrl) {
        browser.finalUrl = finalUrl;
        return finalUrl;
    }

    public static boolean setUpdatedHistory(Browser browser, boolean updatedHistory) {
        browser.updatedHistory = updatedHistory;
        return updatedHistory;
    }

    public static String setPageTitle(Browser browser, String pageTitle) {
        browser.pageTitle = pageTitle;
        return pageTitle;
    }

    public static boolean setLoading(Browser browser, boolean loading) {
        browser.loading = loading;
        return loading;
    }

    public static Listener getListener(Browser browser) {
        return browser.listener;
    }

    public static String setPreviousUrl(Browser browser, String previousUrl) {
        browser.previousUrl = previousUrl;
        return previousUrl;
    }

    public static boolean setPageLoaded(Browser browser, boolean pageLoaded) {
        browser.pageLoaded = pageLoaded;
        return pageLoaded;
    }

    public static String setOriginalUrl(Browser browser, String originalUrl) {
        browser.originalUrl = originalUrl;
        return originalUrl;
    }

    public static boolean isProgressBarEnabled(Browser browser) {
        return browser.progressBarEnabled;
    }

    public static ProgressBar getProgressBar(Browser browser) {
        return browser.progressBar;
    }

    public static String getPageTitle(Browser browser) {
        return browser.pageTitle;
    }

    public static boolean isPageLoaded(Browser browser) {
        return browser.pageLoaded;
    }

    public static IBrowserView getBrowserView(Browser browser) {
        return browser.browserView;
    }

    public static String getOriginalUrl(Browser browser) {
        return browser.originalUrl;
    }

    /**
     * Every constructor runs init, so the browser view and progress bar exist as soon as the
     * object is built.
     */
    public Browser(Context context) {
        super(context);
        init(context);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The assert is checked only when assertions are enabled; a null activity otherwise gets
     * stored.
     */
    public void attachToActivity(Activity activity) {
        assert (activity != null);
        mActivity = activity;
    }

    public boolean isUpdatedHistory() {
        return updatedHistory;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * originalUrl is recorded before loading, because reload and getTitle compare against it.
     */
    public void loadUrl(String url) {
        originalUrl = url;
        browserView.loadUrl(url);
    }

    public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        browserView.loadData(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Chooses between the view's title and the requested URL: on the home page there is no title;
     * if the view returns null or the home asset title, the URL requested in loadUrl is shown
     * instead; otherwise the view is asked for its title a second time.
     */
    public String getTitle() {
        if (originalUrl.equals(BROWSER_HOME_URL))
            return null;
        else{
            String title = browserView.getTitle();
            if (title == null)
                return originalUrl;
            if (title.equals(BROWSER_HOME_TITLE))
                return originalUrl;
        }
        return browserView.getTitle();
    }

    public String getOriginalUrl() {
        return originalUrl;
    }
    
    public String getPreviousUrl(){
    	return previousUrl;
    }
    
    public String getFinalUrl(){
    	return finalUrl;
    }

    public String getUrl() {
        return browserView.getUrl();
    }

    public boolean canGoBack() {
        return browserView.canGoBack();
    }

    public void goBack() {
        browserView.goBack();
    }

    public boolean canGoForward() {
        return browserView.canGoForward();
    }

    public void goForward() {
        browserView.goForward();
    }

    public void reload() {
    	
    	// Reloads in place only when the previous URL, the view's current URL and the requested
    	// URL all match; if, say, a redirect left the view on another URL, the originally
    	// requested URL is loaded again instead.
    	if( previousUrl!=null && previousUrl.equals(browserView.getUrl()) && previousUrl.equals(originalUrl))
    		browserView.reloadPage();
    	else
    		browserView.loadUrl(originalUrl);
    		
        
    }

    public void stop() {
        browserView.stopLoadingPage();
    }

    /**
     * Returns true when the back key was used to move back in history, and false so the caller can
     * handle it otherwise.
     */
    public boolean onKeyBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void pause() {
        browserView.onPause();
    }
    public void resume() {
        browserView.onResume();
    }

    public void pauseAll() {
        browserView.pauseAll();
    }
    public void resumeAll() {
        browserView.resumeAll();
    }

    /**
     * Called from onAttachedToWindow, making this browser the active dialog owner; onDetach
     * removes its queued dialog requests before the view detaches.
     */
    public void onAttach() {
        DialogManager.getInstance().setActiveDialogOwner(dialogOwner);
        browserView.onAttachToWindow();
    }
    public void onDetach() {
        DialogManager.getInstance().removeDialogRequests(dialogOwner);
        browserView.onDetachFromWindow();
    }

    /**
     * Applies the change to the existing progress bar at once; initViews also reads the flag when
     * it builds the bar.
     */
    public void useProgressBar(boolean use) {
        progressBarEnabled = use;
        if (progressBar != null) {
            progressBar.setVisibility(progressBarEnabled ? VISIBLE : GONE);
        }
    }

    /**
     * Builds the DownloadManager configuration from the context only on the first call after
     * start-up or after deInitDownload.
     */
    public static void initDownload(Context context) {
        if (!downloadInitialized) {
            DownloadManager.getInstance().init(DownloadConfigure.createDownloadConfigure(context), context);
            downloadInitialized = true;
        }
    }

    public static void deInitDownload() {
        if (downloadInitialized) {
            DownloadManager.getInstance().close();
            downloadInitialized = false;
        }
    }

    public static void showDownloadActivity(Context context) {
        context.startActivity(new Intent(context, DownloadListActivity.class));
    }

    public String getUserAgentString(){
    	
    	return browserView.getUserAgentString();
    }
    
    public String getVideoUrl () {
        return browserView.getVideoUrl ();
    }

    public boolean updateBrowserSetting(String key) {
        return browserView.updateBrowserSetting(key);
    }

    /**
     * The views are created first, because browserView must exist before its listener is set; the
     * key listener is attached to this layout.
     */
    private void init(final Context context) {
        initViews(context);
        ClipboardUtils.init(context);
        PasswordStorage.init(new SharedPreferencesPasswordStorage(context));
        browserView.setListener(new BrowserViewListener(this));
        setOnKeyListener(new BrowserKeyListener(this));
    }

    private void initViews(Context context) {
        // The delegate is given to the factory so the new view can call back into this Browser.
        browserView = BrowserViewFactory.createWebView(context, new BrowserViewDelegate());

        // Fills the parent from the top edge down to the view with id browser_toolbar, if the
        // layout holds one.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, R.id.browser_toolbar);
        params.addRule(ALIGN_PARENT_TOP);
        addView(browserView.getView(), params);

        // Inflated without attaching so its XML layout params can be copied; added after the
        // browser view, it is drawn on top of it at the top edge.
        progressBar = (ProgressBar)LayoutInflater.from(context).inflate(R.layout.browser_progress, this, false);
        params = new RelativeLayout.LayoutParams(progressBar.getLayoutParams());
        params.addRule(ALIGN_PARENT_TOP);
        addView(progressBar, params);

        if (!progressBarEnabled)
            progressBar.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    /**
     * 如果本 view 从未按照 activity 的生命周期进行过调用，请主动调用 start/ stop 同步cookie
     */
    public void startSyncCookie(){
    	browserView.startSyncCookie();
    }
    
    public void stopSyncCookie(){
    	browserView.stopSyncCookie();
    }
    
    /**
     * Only results for the file-select request code go to the browser view; the return value tells
     * the caller whether it was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, ContentResolver resolver, Intent intent) {
        if (requestCode == FileSelectHandler.getRequestCode()) {
            browserView.onSelectFileResult(resultCode, resolver, intent);
            return true;
        } else {
            return false;
        }
    }

    public void destroy() {
        browserView.destroy();
    }

    /**
     * Private constructor, so only Browser creates instances, in initViews.
     */
    public class BrowserViewDelegate implements IBrowserView.Delegate {

        private BrowserViewDelegate() {}

        @Override
        public Activity getActivity() {
            return mActivity;
        }

        @Override
        public ViewGroup getContentView() {
            return Browser.this;
        }

        @Override
        public void requestDialog(DialogRequest request) {
            // Dialogs are queued only while an activity is attached and not finishing, so none are
            // put on a window that is going away.
            if (mActivity != null && !mActivity.isFinishing()) {
                DialogManager.getInstance().addDialogRequest(getActivity(), dialogOwner, request);
            }
        }

        @Override
        public boolean requestSelectFile(Intent intent) {
            // Any exception while starting the chooser, for example when no app handles the
            // intent, is reported as false.
            try {
                mActivity.startActivityForResult(intent, FileSelectHandler.getRequestCode());
                return true;
            }
            catch (Exception e) {
                return false;
            }
        }

       
        @Override
        public void requestDownload(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
        	
        	DownloadTask task = new DownloadTask();
			// Takes the name from the Content-Disposition header and falls back to the last part
			// of the URL when that gives none.
			String filename = HttpUtils.getFileNameFromContentDisposition(contentDisposition);
			if(TextUtils.isEmpty(filename))
			    filename = HttpUtils.getFilenameFromURL(url);
			
			task.setOriginFileName(filename);
            task.setUrl(url);
            task.setMimeType(mimetype);
            task.setDownloadTotalSize(contentLength);
            // Sends the cookies held for this URL, so the download request carries the same
            // session as the page.
            task.setRequestHead("Cookie", CookieManager.getInstance().getCookie(url));
            
            // A unique task name is built before the duplicate check; a task that already exists
            // only changes the toast text to download_taskexist_toast.
            DownloadManager.getInstance().buildUniqueTaskName(task);
			
			int messageId = 0;
			if(DownloadManager.getInstance().hasSameTask(task))
				messageId = R.string.download_taskexist_toast;
			else{
				
				DownloadManager.getInstance().addDownloadTask(task);
				messageId = R.string.download_begin_toast;
			}
            
            // Shown in both cases with the download_click_toast button; if no activity is
            // attached, TipsManager skips the toast.
            TipsManager.getInstance().showSuperCardToastButton(getActivity(), messageId, R.string.download_click_toast, new OnClickWrapper("download",new DownloadToastClickListener(this)));
			
            if (listener != null) {
                listener.onPageDownloadContent(url);
            }
        }

        @Override
        public void showHomeView() {
            if (listener != null) {
                listener.onShowHomeView();
            }
        }

        @Override
        public boolean showContextMenu(BrowserContextMenuInfo contextMenuInfo) {
            // Returns false when no listener is set, so no menu is reported as shown.
            return listener != null ? listener.onShowContextMenu(contextMenuInfo) : false;
        }

        @Override
        public void onDetectVideoUrl(String pageUrl, String url,
                int count) {
            // Passes the detected video URL and the count unchanged to the listener.
            if (listener != null) {
                listener.onDetectVideoUrl(pageUrl, url, count);
            }
        }
    }
}
