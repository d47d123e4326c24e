/*
 * Shows the app wall as one ListView whose rows are built in code from the shared
 * CustomAppWall.mixADList. Rows with source FB_TAG or ADS_TAG become grey section headers. FB rows
 * take their text and icon from a Facebook NativeAd, and every other row takes them from an
 * AdServerModel. Each icon loads on its own thread and is set back on the UI thread. The "pid"
 * extra is the placement id for every ad-server click and impression report.
 */
package com.talbenix.sdk.library.ads.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.talbenix.sdk.library.R;
import com.talbenix.sdk.library.ads.CustomAppWall;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.utils.CommonUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * The app wall: lists CustomAppWall.mixADList (a header per source, then its ads with icon, title
 * and text). A row's first showing logs its impression; a click on an ad-server row opens the ad
 * and logs the click, a Facebook row is handed to Facebook.
 */
public class AppwallActivity extends Activity {
    private String pid;
    /**
     * Only its click handling is used here; it is never loaded or shown in this screen.
     */
    private AdServerBaseAd clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pid = getIntent().getStringExtra("pid");
        clicks = new AdServerBaseAd(this, pid, TalbenixAdType.AppWall, null);
        ListView list = new ListView(this);
        list.setAdapter(new WallAdapter());
        setContentView(list);
    }

    private class WallAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as an empty wall.
            return CustomAppWall.mixADList == null ? 0 : CustomAppWall.mixADList.size();
        }

        @Override
        public CustomAppWall.MixNativeAd getItem(int position) {
            return CustomAppWall.mixADList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call builds fresh views and ignores convertView, so an icon thread can never
            // land on a view reused for another row.
            CustomAppWall.MixNativeAd row = getItem(position);
            String source = row.getSource();
            if ("FB_TAG".equals(source) || "ADS_TAG".equals(source)) {
                TextView header = new TextView(AppwallActivity.this);
                // FB_TAG heads the Facebook part as sponsored; ADS_TAG heads the ad-server part as
                // recommended.
                header.setText("FB_TAG".equals(source) ? R.string.appwall_sponsored : R.string.appwall_recommended);
                // Padding here is in raw pixels, unlike the 48dp icon.
                header.setPadding(16, 8, 16, 8);
                header.setBackgroundColor(Color.LTGRAY);
                header.setTextColor(Color.BLACK);
                return header;
            }
            LinearLayout item = new LinearLayout(AppwallActivity.this);
            item.setPadding(16, 16, 16, 16);
            ImageView icon = new ImageView(AppwallActivity.this);
            icon.setBackgroundColor(Color.GRAY);
            item.addView(icon, CommonUtils.dip2px(48), CommonUtils.dip2px(48));
            TextView text = new TextView(AppwallActivity.this);
            text.setPadding(16, 0, 0, 0);
            item.addView(text);
            // Only the exact source "FB" takes the Facebook path; every other non-header source is
            // read as an ad-server ad.
            if ("FB".equals(source)) {
                NativeAd ad = row.getFbAD();
                text.setText(ad.getAdTitle() + "\n" + ad.getAdBody());
                loadIcon(icon, ad.getAdIcon() == null ? null : ad.getAdIcon().getUrl());
                // The Facebook SDK takes over clicks and impressions for this row view.
                ad.registerViewForInteraction(item);
            } else {
                AdServerModel ad = row.getAdsAD();
                text.setText(ad.getTitle() + "\n" + ad.getDesc());
                loadIcon(icon, ad.getIcon_url());
                // A click anywhere on the row opens the ad and logs it, through the AdServerBaseAd
                // made in onCreate.
                clicks.registerViewForInteraction(ad, item, null);
                // The shown flag lives on the shared row object, so scrolling back rebuilds the
                // view without a second impression for as long as that list object is kept.
                if (!row.isShown()) {
                    row.setShown(true);
                    ReportUpLoad.upLoadAdShow(AppwallActivity.this, ad.getDisplay_page());
                    ReportUpLoad.uploadReportShow(AppwallActivity.this, pid, TalbenixAdType.AppWall, ad);
                }
            }
            return item;
        }
    }

    /** Fetches the icon off the main thread; the grey square stays when it can't be had. */
    private void loadIcon(final ImageView view, final String url) {
        // Without an icon address, only the grey placeholder shows.
        if (TextUtils.isEmpty(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // The bitmap is decoded on the worker, but an ImageView may only be
                        // changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
