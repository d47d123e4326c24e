/*
 * Creates the IBrowserView for a host, always backing it with an AndroidBrowserView built from the
 * given context and delegate.
 */
package com.melnovio.browser.browserview;

import android.content.Context;

import com.melnovio.browser.browserview.webview.AndroidBrowserView;

public class BrowserViewFactory {
    private BrowserViewFactory() {}

    public static IBrowserView createWebView(Context context,
                                             IBrowserView.Delegate mDelegate) {
        return new AndroidBrowserView(context, mDelegate);
    }
}
