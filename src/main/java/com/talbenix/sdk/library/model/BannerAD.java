/*
 * Concrete BaseAD subclass with private fields for a placement id, an ad size, a callback
 * listener, a WebView with its WebViewClient, and a flag for whether data is ready.
 */
package com.talbenix.sdk.library.model;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbenix.sdk.library.listener.TalbenixAdCallBackListener;

public class BannerAD extends BaseAD{

    private String placementId;
    private TalbenixAdSize adSize;
    private TalbenixAdCallBackListener listener;

    private WebView webView;
    private boolean isDataReady;
    private WebViewClient webViewClient;

    @Override
    void loadData() {
    }
}
