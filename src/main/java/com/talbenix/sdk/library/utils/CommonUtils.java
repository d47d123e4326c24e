package com.talbenix.sdk.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Helpers of the SDK: its persisted objects ("parcels", one file each under the app's files), the
 * network state, threads, units and plain HTTP.
 */
public class CommonUtils {
    private static final Object PARCEL_LOCK = new Object();

    private static File parcelFile(Context context, String key) {
        return new File(context.getFilesDir(), "talbenix_" + key);
    }

    /** The object stored under key, or null when there is none or it can't be read. */
    public static Object readParcel(Context context, String key) {
        synchronized (PARCEL_LOCK) {
            File file = parcelFile(context, key);
            if (!file.exists()) return null;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                LogUtil.e(null, "readParcel " + key + " failed: " + e);
                return null;
            }
        }
    }

    /** Stores a Serializable object under key, replacing what was there. */
    public static void writeParcel(Context context, String key, Object value) {
        synchronized (PARCEL_LOCK) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(parcelFile(context, key)))) {
                out.writeObject(value);
            } catch (Exception e) {
                LogUtil.e(null, "writeParcel " + key + " failed: " + e);
            }
        }
    }

    /** A Facebook native ad as the SDK's ad model (source "facebook", transactionId its id). */
    public static AdServerModel createModel(NativeAd ad) {
        AdServerModel model = new AdServerModel();
        model.setAdSource(TalbenixAdSource.FACEBOOK.getName());
        model.setTransactionId(ad.getId());
        model.setTitle(ad.getAdTitle());
        model.setDesc(ad.getAdBody());
        model.setLanding_page(ad.getAdChoicesLinkUrl());
        if (ad.getAdIcon() != null) {
            model.setIcon_url(ad.getAdIcon().getUrl());
        }
        if (ad.getAdCoverImage() != null) {
            model.setCover_url(ad.getAdCoverImage().getUrl());
        }
        if (ad.getAdStarRating() != null) {
            model.setRating(String.valueOf(ad.getAdStarRating().getValue()));
        }
        return model;
    }

    public static boolean checkCurrentThreadIsUIThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /** True when map holds a value under key; a null map holds nothing. */
    public static boolean checkHashMap(Map<String, ?> map, String key) {
        return map != null && map.get(key) != null;
    }

    /** Whether the SDK's context sees a connected network. */
    public static boolean isNetworkAvailable() {
        Context context = TalbenixAdSDK.getInstance().getContext();
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(int dip) {
        float density = TalbenixAdSDK.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A GET (body null) or a POST of a JSON body; the answer's text on a 2xx status, else null.
     * Call it off the main thread.
     */
    public static String httpRequest(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() / 100 != 2) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e(null, "request " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
