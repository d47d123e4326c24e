/*
 * Shows a web page's fullscreen custom view, such as a video player, by adding it on top of a
 * container, and removes it again. showCustomView saves the focused view and the requested
 * orientation, then applies the new orientation and the fullscreen flag. hideCustomView undoes
 * those steps and tells the WebView callback that the view is hidden. mCustomView is the single
 * state flag: a non-null value means a view is showing, and it blocks a second view.
 */
package com.melnovio.browser.browserview.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

public class WebViewCustomViewControl {
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Activity mActivity;
    private int originalOrientation;
    private View previousFocus;
    private ViewGroup container;

    public WebViewCustomViewControl(Activity activity, ViewGroup container) {
        super();
        this.mActivity = activity;
        this.container = container;
    }

    public void showCustomView(View view,
                               WebChromeClient.CustomViewCallback callback) {
        // Keeps the activity's current orientation for the custom view.
        showCustomView(view, mActivity.getRequestedOrientation(), callback);
    }

    public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            // Only one custom view at a time: the new one is reported hidden at once and never
            // added, and the saved focus and orientation stay those of the first.
            callback.onCustomViewHidden();
            return;
        }

        // The focus and orientation saved here are what hideCustomView restores.
        previousFocus = mActivity.getWindow().getCurrentFocus();
        originalOrientation = mActivity.getRequestedOrientation();
        // Switched to sensor first, then set to the caller's orientation once the view is added.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        mCustomView = view;
        customViewCallback = callback;

        mCustomView.setBackgroundColor(Color.BLACK);
        // Marks every SurfaceView in the tree as z-ordered on top so player video draws above the
        // window.
        setSurfaceOnTop(mCustomView);
        container.addView(mCustomView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.setRequestedOrientation(requestedOrientation);
        mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideCustomView() {
        // Does nothing when no view is showing, so repeated calls are harmless.
        if (mCustomView != null) {
            container.removeView(mCustomView);
            mCustomView = null;

            if (customViewCallback != null) {
                // The callback is cleared after use, so the WebView hears about each hide only
                // once.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.setRequestedOrientation(originalOrientation);
            if (previousFocus != null) previousFocus.requestFocus();
        }
    }

    public boolean isCustomViewShow() {
        return mCustomView != null;
    }

    /**
     * 使播放器的surface处于顶层显示
     */
    private static void setSurfaceOnTop(View content) {
        // Searches the view tree depth first and sets the flag on each SurfaceView it finds at any
        // depth.
        if (content instanceof SurfaceView) {
            SurfaceView sfv = (SurfaceView) content;
            sfv.setZOrderOnTop(true);
        } else if (content instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) content;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    setSurfaceOnTop(child);
                }
            }
        }
    }
}
