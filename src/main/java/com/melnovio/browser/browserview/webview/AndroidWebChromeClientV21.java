/*
 * Handles file selection on Lollipop and later through onShowFileChooser. It keeps the platform's
 * Uri array callback, asks the Delegate to launch the chooser intent, and later parses the
 * activity result back into that callback, bypassing the base class's FileSelectHandler.
 */
package com.melnovio.browser.browserview.webview;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AndroidWebChromeClientV21 extends AndroidWebChromeClient {
    protected ValueCallback<Uri[]> mUploadFileV21;

    public AndroidWebChromeClientV21(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadFileV21 = filePathCallback;
        // If the host starts no picker, the callback gets null at once so the page is not left
        // waiting.
        if (!mDelegate.requestSelectFile(fileChooserParams.createIntent())) {
            mUploadFileV21.onReceiveValue(null);
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onSelectFileResult(int resultCode, ContentResolver contentResolver,
                                   Intent intent) {
        // parseResult yields null for a cancelled result, which the callback receives as no
        // selection.
        Uri[] data = WebChromeClient.FileChooserParams.parseResult(
                resultCode, intent);
        mUploadFileV21.onReceiveValue(data);
    }
}
