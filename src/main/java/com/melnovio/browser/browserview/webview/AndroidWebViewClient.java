/*
 * Sends WebView page events to an optional Listener, remembers the URL of the last started page,
 * and turns form-resubmission, HTTP-auth and SSL-error callbacks into dialog requests on the
 * delegate. Each dialog's callbacks answer the Message or handler the WebView supplied. It also
 * returns an empty response for file URLs that resolve inside the app's data directory, and it
 * keeps only http/https navigations inside the WebView. The listener is null-checked on every
 * call, but mDelegate is used without a check, so setDelegate must run before any dialog-producing
 * callback arrives.
 */
package com.melnovio.browser.browserview.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnovio.browser.browserview.IBrowserView;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.AuthenticationRequest;
import com.melnovio.dialog.request.CertificateRequest;
import com.melnovio.dialog.request.ConfirmationRequest;
import com.melnovio.dialog.request.SecurityWarningRequest;
import com.melnovio.utils.LogUtils;
import com.melnovio.videomax.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidWebViewClient extends WebViewClient {

    private static final String TAG = "webview";

    /**
     * May be null; every forward to it is guarded.
     */
    protected Listener mListener;
    protected IBrowserView.Delegate mDelegate;
    /**
     * Null until the first onPageStarted; getCurrentUrl turns that into "".
     */
    private String currentUrl;

    public void setDelegate(IBrowserView.Delegate delegate) {
        mDelegate = delegate;
    }

    public interface Listener {

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(final WebView webView, final int errorCode,
                             final String description, final String failingUrl);

        void doUpdateVisitedHistory(WebView webView, String url, boolean isReload);
    }

    public AndroidWebViewClient(Listener listener) {
        this.mListener = listener;
    }

    /**
     * 获取当前页面url
     */
    public String getCurrentUrl() {
        return currentUrl != null ? currentUrl : "";
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        log("onPageFinished url=" + url);
        if (mListener != null) {
            mListener.onPageFinished(view, url);
        }
        // Focus is requested after the listener has handled the finish, so whatever the listener
        // does runs first.
        view.requestFocus();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        log("onPageStarted url=" + url);

        if (mListener != null) {
            mListener.onPageStarted(view, url, favicon);
        }

        // Assigned after the listener is told, so getCurrentUrl called inside the listener's
        // onPageStarted still returns the previous page's URL.
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend,
                                   final Message resend) {
        // Cancel and the negative button both send dontResend, and the positive button sends
        // resend, so each way of closing the dialog answers the WebView with one of its two
        // messages.
        mDelegate.requestDialog(new ConfirmationRequest(R.string.web_resend_data_warning_dialog_title,
                R.string.web_resend_data_warning_dialog_message,
                new ConfirmationRequest.Listener() {
                    @Override
                    public void onCancel(DialogRequest dialogRequest) {
                        dontResend.sendToTarget();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        dontResend.sendToTarget();
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        resend.sendToTarget();
                    }
                }));
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler,
                                          final String host, final String realm) {
        log("onReceivedHttpAuthRequest");
        // The handler is resolved by either cancel or proceed with the typed credentials,
        // depending on how the dialog ends.
        mDelegate.requestDialog(new AuthenticationRequest(host, realm, false, new AuthenticationRequest.Listener() {
            @Override
            public void onCancel(DialogRequest dialogRequest) {
                handler.cancel();
            }

            @Override
            public void onLogin(String username, String password) {
                handler.proceed(username, password);
            }
        }));
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, final SslError error) {
        log("onReceivedSslError");
        // One listener object carries the handler and error through the warning and certificate
        // dialogs, so whichever dialog is open can settle the same handler.
        mDelegate.requestDialog(new SecurityWarningRequest(error, new SslErrorDialogListener(sslErrorHandler, error)));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (URLUtil.isFileUrl(url)) {
            String path = url.substring("file://".length());

            File file = new File(path);
            // The parent of getFilesDir is the app's own data root, which also covers sibling
            // folders such as databases.
            File appDataDir = view.getContext().getFilesDir().getParentFile();

            boolean isUnderRootDirectory;
            try {
                // Canonical paths resolve ".." segments and symlinks before the prefix test, so
                // "/sdcard/../data/..." is compared by where it really points.
                isUnderRootDirectory = file.getCanonicalPath().startsWith(appDataDir.getCanonicalPath());
            } catch (IOException e) {
                // A path that cannot be resolved is treated as inside the data directory and gets
                // the empty response.
                isUnderRootDirectory = true;
            }

            if (isUnderRootDirectory) {
                // An empty text/plain body is served in place of the file's contents.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
        }
        // Null lets the WebView load the request itself, which covers every non-file URL and every
        // file outside the data directory.
        return null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mListener != null) {
            mListener.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mListener != null) {
            mListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        log("shouldOverrideUrlLoading url=" + url);
        // Returning true stops the WebView from loading the URL, so only http and https pages load
        // in it; for example "mailto:a@b" yields false here and is not loaded.
        boolean result = isHttpUrl(url);
        return !result;
    }

    /**
     * A URL that java.net.URL cannot parse, such as one with an unknown scheme, counts as not
     * http.
     */
    private boolean isHttpUrl(String url) {
        URL u;
        try {
            u = new URL(url);
            String p = u.getProtocol();
            if (p != null) {
                return p.equals("http") || p.equals("https");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves between the security warning and the certificate view: showing the certificate opens a
     * CertificateRequest, and closing it reopens the warning, with this same object as listener
     * each time.
     */
    class SslErrorDialogListener implements CertificateRequest.Listener, SecurityWarningRequest.Listener {
        private final SslErrorHandler sslErrorHandler;
        private final SslError sslError;

        private SslErrorDialogListener(SslErrorHandler sslErrorHandler, SslError sslError) {
            this.sslErrorHandler = sslErrorHandler;
            this.sslError = sslError;
        }

        @Override
        public void onShowCertificate() {
            mDelegate.requestDialog(new CertificateRequest(sslError.getCertificate(), this));
        }

        @Override
        public void onCancel(DialogRequest dialogRequest) {
            sslErrorHandler.cancel();
        }

        @Override
        public void onConfirm() {
            sslErrorHandler.proceed();
        }

        @Override
        public void onShowCertificateDone() {
            mDelegate.requestDialog(new SecurityWarningRequest(sslError, this));
        }
    }

    /**
     * Logs at info level under the "webview" tag.
     */
    public static void log(String log) {
        LogUtils.logInfo(TAG, log);
    }
}
