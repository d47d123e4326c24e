/*
 * Turns WebView chrome callbacks into app requests. JavaScript alert, confirm and prompt dialogs
 * and geolocation prompts become DialogRequest objects sent to the Delegate, with callbacks that
 * complete the pending result. Progress, title, icon and window events go to the Listener and are
 * skipped when it is null, while custom view show and hide go to it without that check. On older
 * versions, file selection runs through openFileChooser, a FileSelectHandler and the stored upload
 * callback. setDelegate must be called before any dialog or prompt arrives.
 */
package com.melnovio.browser.browserview.webview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.browser.common.FileSelectHandler;
import com.melnovio.dialog.request.GeolocationPermissionRequest;
import com.melnovio.dialog.request.JsAlertRequest;
import com.melnovio.dialog.request.JsConfirmRequest;
import com.melnovio.dialog.request.JsPromptRequest;
import com.melnovio.utils.LogUtils;

import java.io.File;

import unnamed.JsAlertResultCallback;
import unnamed.JsConfirmResultCallback;
import unnamed.JsPromptResultCallback;
import unnamed.FileSelectCallback;
import unnamed.GeolocationPermissionCallback;

public class AndroidWebChromeClient extends WebChromeClient {
    private static final String TAG = "AndroidWebChromeClient";
    private FileSelectHandler fileSelectHandler;
    protected Context mContext;
    protected Listener mListener;
    /**
     * Public, and set after construction through setDelegate; the dialog and geolocation handlers
     * dereference it without a null check.
     */
    public IBrowserView.Delegate mDelegate;
    /**
     * Upload callback from the last openFileChooser call; a later call replaces it.
     */
    protected ValueCallback<Uri> mUploadFile;

    /**
     * Static entry point to the private boolean/String result handler, for callers outside this
     * class.
     */
    public static void deliverSelectFileResult(AndroidWebChromeClient client, boolean success, String result) {
        client.onSelectFileResult(success, result);
    }

    public AndroidWebChromeClient(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setDelegate(IBrowserView.Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtils.logDebug(TAG, "consoleMessage = " + consoleMessage.message()
                + ", sourceId = " + consoleMessage.sourceId()
                + ", lineNumber = " + consoleMessage.lineNumber());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message,
                             final JsResult result) {
        // Returning true tells WebView the app will show the dialog. The callback wrapping result
        // must therefore eventually confirm or cancel it, or the page stays blocked; confirm and
        // prompt below follow the same rule.
        mDelegate.requestDialog(new JsAlertRequest(extractHost(url), message, new JsAlertResultCallback(this, result)));
        return true;
    }

    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message,
                               final JsResult result) {
        mDelegate.requestDialog(new JsConfirmRequest(extractHost(url), message, new JsConfirmResultCallback(this, result)));
        return true;
    }

    @Override
    public boolean onJsPrompt(final WebView view, final String url, final String message,
                              String defaultValue, final JsPromptResult result) {
        mDelegate.requestDialog(new JsPromptRequest(extractHost(url), message, defaultValue,
                new JsPromptResultCallback(this, result)));
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mListener != null) {
            mListener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mListener != null) {
            mListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (mListener != null) {
            mListener.onReceivedIcon(view, icon);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (mListener != null) {
            return mListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return false;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (mListener != null) {
            mListener.onCloseWindow(window);
        }
    }

    /**
     * The three overloads differ only in which of accept and capture they receive; missing ones
     * become empty strings before reaching startFileChooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        startFileChooser(uploadFile, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String accept) {
        startFileChooser(uploadFile, accept, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String accept, String capture) {
        startFileChooser(uploadFile, accept, capture);
    }

    private void startFileChooser(ValueCallback<Uri> uploadFile,
                                  String accept, String capture) {
        log("doOpenFileChooser acceptType = " + accept + "capture = " + capture);
        mUploadFile = uploadFile;
        // A new handler is created per request, so onSelectFileResult delivers the activity result
        // to the most recent chooser only.
        fileSelectHandler = new FileSelectHandler(mContext, new FileSelectCallback(this));
        fileSelectHandler.selectFile(accept, capture);
    }

    private String extractHost(String url) {
        int prefixLen = 0;
        int off1 = url.indexOf("//");
        if (off1 >= 0) {
            prefixLen = off1 + 2;
        }
        int off2 = url.indexOf('/', prefixLen);
        if (off2 >= 0) {
            return url.substring(prefixLen, off2);
        }
        return url.substring(prefixLen, url.length());
    }

    protected static void log(final String info) {
        LogUtils.logInfo(TAG, info);
    }

    public interface Listener {

        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);

        void onReceivedIcon(WebView view, Bitmap icon);

        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onCloseWindow(WebView window);

        void onShowCustomView(View view, CustomViewCallback callback);

        void onHideCustomView();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        log("onGeolocationPermissionsShowPrompt origin=" + origin);
        // The origin goes both to the request and to the callback, because the permission callback
        // grants or denies per origin.
        mDelegate.requestDialog(new GeolocationPermissionRequest(origin,
                new GeolocationPermissionCallback(this, callback, origin)));
    }

    @Override
    public void onHideCustomView() {
        mListener.onHideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Builds a new spinner on each call; WebView shows it while video loads.
        return new ProgressBar(mContext);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        mListener.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mListener.onShowCustomView(view, callback);
    }

    /**
     * Receives the activity result from a file picker; does nothing unless startFileChooser has
     * created a handler.
     */
    public void onSelectFileResult(int resultCode, ContentResolver contentResolver,
                                   Intent intent) {
        if (fileSelectHandler != null) {
            fileSelectHandler.onIntentCompleted(resultCode, contentResolver, intent);
        }
    }

    private void onSelectFileResult(boolean success, String result) {
        if (mUploadFile == null || !success || result == null) {
            mUploadFile.onReceiveValue(null);
            return;
        }
        if (result.startsWith("file://")) {
            result = result.substring("file://".length());
        }
        mUploadFile.onReceiveValue(Uri.fromFile(new File(result)));
    }
}
