/*
 * Holds the home page's top-site list as a singleton. init parses the bundled asset, and request
 * replaces the list from the network on a worker thread. Readers take getSites, poll
 * isUpdatedDataAvailable, and clear it through resetUpdatedDataAvailable once they have rebuilt.
 * The volatile fields are written by that worker and read from other threads.
 */
package com.melnovio.videomax.push;

import android.content.Context;
import android.text.TextUtils;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.utils.FileUtils;
import com.melnovio.utils.HttpUtils;
import com.melnovio.utils.LogUtils;
import com.melnovio.videomax.R;
import com.melnovio.videomax.data.Site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The top sites of the home page. It starts from the list bundled as the asset top_sites.json;
 * request() fetches a fresh list from the address in the setting "top_sites_url" off the main
 * thread and, when it differs, takes it and reports new data.
 */
public class TopSitesUpdater {

    private static final String TAG = "TopSitesUpdater";
    public static final String KEY_URL = "top_sites_url";
    private static final String ASSET_NAME = "top_sites.json";

    private static TopSitesUpdater INSTANCE;

    private Context mContext;
    /**
     * The raw text the current list came from, kept so that a fetched answer can be compared as
     * text. It stays null when the asset fails, so any valid answer then counts as new.
     */
    private volatile String mJson;
    /**
     * This class replaces the list whole rather than editing it, so a list a reader already holds
     * is not altered under it.
     */
    private volatile List<Site> mSites;
    private volatile boolean mUpdatedDataAvailable;

    public static synchronized TopSitesUpdater instance() {
        if (INSTANCE == null) {
            INSTANCE = new TopSitesUpdater();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mUpdatedDataAvailable = false;
        try {
            String json = FileUtils.readText(mContext.getAssets().open(ASSET_NAME));
            mSites = parse(json);
            mJson = json;
        } catch (IOException | JSONException e) {
            LogUtils.logError(TAG, e.toString());
            // On a bad asset the list is empty rather than null, so getSites never returns null
            // after init.
            mSites = new ArrayList<>();
        }
    }

    public List<Site> getSites() {
        return mSites;
    }

    public boolean isUpdatedDataAvailable() {
        return mUpdatedDataAvailable;
    }

    public void resetUpdatedDataAvailable() {
        mUpdatedDataAvailable = false;
    }

    public void request() {
        final String url = getSettingUrl(mContext, KEY_URL, R.string.top_sites_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpUtils.get(url, 10000);
                    // Parsing before the comparison means an answer that isn't a valid list leaves
                    // the old list and the flag untouched.
                    List<Site> sites = parse(json);
                    // The comparison is on raw text, so even a whitespace change counts as new
                    // data.
                    if (!json.equals(mJson)) {
                        mJson = json;
                        mSites = sites;
                        // The flag is set after the list, so a reader that sees it set also finds
                        // the new list.
                        mUpdatedDataAvailable = true;
                    }
                } catch (IOException | JSONException e) {
                    LogUtils.logError(TAG, url + ": " + e);
                }
            }
        }).start();
    }

    private static List<Site> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Site> sites = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject site = array.getJSONObject(i);
            // Each element needs both "title" and "url"; one missing key fails the whole list.
            sites.add(new Site(site.getString("title"), site.getString("url")));
        }
        return sites;
    }

    /** The address kept in the setting of that key, else the default of that string resource. */
    static String getSettingUrl(Context context, String key, int defaultId) {
        String url = SettingManager.getInstance().getString(key);
        // A null or empty setting falls back to the string resource; AppUpgrader uses the same
        // lookup for its own key.
        return TextUtils.isEmpty(url) ? context.getString(defaultId) : url;
    }
}
