package com.talbenix.sdk.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talbenix.adserver.StandInAdServer;
import com.talbenix.sdk.library.ads.CustomBanner;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.model.TalbenixBaseAd;
import com.talbenix.sdk.library.model.TalbenixError;
import com.talbenix.sdk.library.utils.SDKConstants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's "Ad SDK example": a caller that inits the SDK, loads a banner into a container and
 * shows it, against the stand-in ad server. Run it with: mvn -B test -Dtest=AdSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void initLoadAndShowABanner() throws Exception {
        StandInAdServer server = new StandInAdServer(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        // a setting: the ad requests go to the stand-in server on this machine
        SDKConstants.config.setAdRequestUrl(server.base + "/adserver/ads");

        final FrameLayout container = new FrameLayout(activity);
        final CustomBanner banner = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        banner.setAdListener(new TalbenixAdListener() {
            public void onLoaded(TalbenixBaseAd ad, TalbenixAdType type, String pid) {
                System.out.println("loaded " + pid + " from " + banner.getAdSource());
                banner.show(container, TalbenixAdType.Banner);
            }

            public void onShowed(TalbenixBaseAd ad, TalbenixAdType type, String pid) {
                System.out.println("showed " + pid + ": " + container.getChildAt(0));
            }

            public void onError(TalbenixBaseAd ad, TalbenixAdType type, TalbenixError error, String pid) {
                System.out.println("error " + error.getErrorCode() + " " + error);
            }

            public void onClick(TalbenixBaseAd ad, TalbenixAdType type, String pid) {
            }

            public void onDestroy(TalbenixBaseAd ad, TalbenixAdType type, String pid) {
            }
        });
        banner.loadAd();

        // the answer comes on a background thread and is handed to the main looper; the SDK's
        // delayed work (its load timeout) runs as the looper's clock moves on
        for (int i = 0; i < 250 && container.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("server saw: " + server.requests);
        server.stop();
    }
}
