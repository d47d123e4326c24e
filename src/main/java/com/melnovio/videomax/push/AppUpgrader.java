/*
 * The app's update check. init keeps the application context. checkForUpdate shows a dialog,
 * fetches the version answer on a worker thread, then moves the result to the main thread, where
 * the dialog switches to no update, the new version or the failure. init must run before any
 * check, because both the package lookup and the default address use that context.
 */
package com.melnovio.videomax.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.melnovio.dialog.CheckingUpdateDialogController;
import com.melnovio.utils.HttpUtils;
import com.melnovio.utils.LogUtils;
import com.melnovio.videomax.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

/**
 * Checks for a newer version of the app: asks the address in the setting "latest_version_url" for
 * the latest version ({"versionCode", "title", "content", "url" of the APK, relative to that
 * address or absolute}) and shows the answer in the update dialog.
 */
public class AppUpgrader {

    private static final String TAG = "AppUpgrader";
    public static final String KEY_URL = "latest_version_url";

    private static AppUpgrader INSTANCE;

    private Context mContext;

    public static synchronized AppUpgrader instance() {
        if (INSTANCE == null) {
            INSTANCE = new AppUpgrader();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Shows the dialog while checking, then no update, the new version, or the failure. */
    public void checkForUpdate(Activity activity) {
        final CheckingUpdateDialogController dialog = new CheckingUpdateDialogController(activity);
        dialog.show();
        // The address is read on the calling thread, before the worker starts.
        final String url = TopSitesUpdater.getSettingUrl(mContext, KEY_URL, R.string.latest_version_url);
        // Dialog calls must run on the main thread; this handler carries them there from the
        // worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 10000 is the timeout handed to HttpUtils. A key missing from the answer
                    // raises JSONException and ends in the failure dialog.
                    JSONObject latest = new JSONObject(HttpUtils.get(url, 10000));
                    final String title = latest.getString("title");
                    final String content = latest.getString("content");
                    // The APK address is resolved against the answer's own address: a relative
                    // "v2.apk" from ".../app/latest.json" becomes ".../app/v2.apk", and an
                    // absolute address is kept as it is.
                    final String apkUrl = new URL(new URL(url), latest.getString("url")).toString();
                    // Only a strictly higher versionCode counts as new; an equal one shows no
                    // update.
                    final boolean newer = latest.getInt("versionCode") > mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (newer) {
                                dialog.newVersion(title, content, apkUrl);
                            } else {
                                dialog.noUpdate();
                            }
                        }
                    });
                } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                    LogUtils.logError(TAG, url + ": " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.failed();
                        }
                    });
                }
            }
        }).start();
    }
}
