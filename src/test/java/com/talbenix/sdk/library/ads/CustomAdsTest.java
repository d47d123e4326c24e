/*
 * Tests the custom banner, interstitial and style ads against the ad server from SdkTestBase. Each
 * test configures the SDK in one of two ways: initAgainstServer, or edits to the server's config
 * followed by cacheServerConfig and init. It then loads an ad and waits for the listener events
 * collected in events. Next it shows the ad in a FrameLayout or a dialog and drives the ad's
 * WebView through ShadowWebView. Finishing the page load makes the SDK load a javascript: URL that
 * carries the ad data. Calling the "AdControl" bridge stands in for a tap, which starts an
 * activity and sends impression and click logs. Further tests cover loads that end in an error or
 * in nothing: no network, an empty ad list, a slow answer, and both sources failing.
 */
package com.talbenix.sdk.library.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.facebook.ads.AdView;
import com.talbenix.sdk.library.SdkTestBase;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.adServer.AdServerBaseAd;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdSource;
import com.talbenix.sdk.library.model.TalbenixAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAdsTest extends SdkTestBase {

    /** Finishes the page load of the ad's WebView and returns what it ran last. */
    private String pageAfterLoad(WebView web, String template) {
        // The ad's WebView must first have loaded the template page from the server base; only
        // then is the finish reported.
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.base + template, shadow.getLastLoadedUrl());
        // Robolectric loads no real pages, so the SDK's own WebViewClient is called by hand; its
        // answer is a new javascript: URL, which is what gets returned.
        shadow.getWebViewClient().onPageFinished(web, server.base + template);
        return shadow.getLastLoadedUrl();
    }

    private Intent clickThrough(WebView web) throws Exception {
        ((AdServerBaseAd.AdControl) shadowOf(web).getJavascriptInterface("AdControl")).toDetail("");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bannerShowsTheAdServerAdThenTheSourceTheConfigPrefers() throws Exception {
        initAgainstServer();
        CustomBanner banner = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        banner.setAdListener(recorder);
        banner.loadAd();
        // Loading is asynchronous, so the listener's "loaded" is awaited before anything is shown.
        waitFor(() -> events.contains("loaded"));
        FrameLayout container = new FrameLayout(activity);
        banner.show(container, TalbenixAdType.Banner);
        // show reports "showed" synchronously, so the event list holds exactly the two events
        // without further looper time.
        assertEquals(List.of("loaded", "showed"), events);
        WebView web = (WebView) container.getChildAt(0);
        String js = pageAfterLoad(web, "/h5/banner.html");
        // The script is also the failure message, so a mismatch prints what was injected.
        assertTrue(js, js.startsWith("javascript:adunitsConfig({") && js.contains("\"title\":\"Stand-in web ad 1\""));
        assertEquals(server.base + "/landing/1", clickThrough(web).getDataString());
        // One tap sends the ad's impression URL "/imp/1" and both SDK logs, adser_adimp and
        // adser_adclick.
        waitFor(() -> logged("/imp/1") && logged("/log/adser_adimp?") && logged("/log/adser_adclick?"));

        // the verify answer gave banner_main a Facebook id, and its config prefers Facebook
        events.clear();
        CustomBanner second = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        second.setAdListener(recorder);
        second.loadAd();
        // The Facebook request log is awaited as well as the load, so the check of the chosen
        // source runs only after Facebook was asked.
        waitFor(() -> events.contains("loaded") && logged("/log/fb_request?"));
        assertEquals(TalbenixAdSource.FACEBOOK, second.getAdSource());
        second.show(container, TalbenixAdType.Banner);
        // With Facebook as the source, show puts a Facebook AdView in the container in place of
        // the WebView.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerWhoseServerAdIsShownLoadsAgainWithoutFacebookAndShowsFromAWorkerThread() throws Exception {
        // With fanFirst off, the source is the ad server even though a Facebook request is still
        // made, as the fb_request log shows.
        server.config().put("fanFirst", false);
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomBanner banner = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        banner.setAdListener(recorder);
        banner.loadAd();
        waitFor(() -> events.contains("loaded") && logged("/log/fb_request?"));
        assertEquals(TalbenixAdSource.ADSERVER, banner.getAdSource());
        banner.show(new FrameLayout(activity), TalbenixAdType.Banner);

        events.clear();
        // A second load on the same banner after its server ad was shown.
        banner.loadAd();
        waitFor(() -> events.contains("loaded"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even after one more second of looper clock the Facebook request log appears only once,
        // so the second load did not ask Facebook.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("/log/fb_request?")).count());
        FrameLayout container = new FrameLayout(activity);
        // show is called from a worker thread; idling the main looper afterwards lets any view
        // work that show posted there run before the check.
        Thread worker = new Thread(() -> banner.show(container, TalbenixAdType.Banner));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getChildAt(0) instanceof WebView);
    }

    @Test
    public void interstitialWhoseSourcesBothFailReportsTheErrorWithoutWaitingForTheTimeout() throws Exception {
        // An empty Facebook id for this placement, together with an empty ad list, makes both
        // sources fail.
        server.config().getJSONObject("pidTable").put("interstitial_fb", JSONObject.of("fb", ""));
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        server.data.put("ads", new JSONArray());
        CustomInterstitialAd interstitial = new CustomInterstitialAd(activity, "interstitial_fb", TalbenixAdSize.INTERSTITIAL);
        interstitial.setAdListener(recorder);
        long start = SystemClock.uptimeMillis();
        interstitial.loadAd();
        waitFor(() -> !events.isEmpty());
        // Robolectric's uptime follows the paused looper clock, so less than five seconds means
        // the error came before the load's timeout.
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // Six more seconds take the clock past the timeout; the list still holds the single error
        // with code 1001, so the timeout adds no second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("error 1001"), events);
    }

    @Test
    public void interstitialAndStyleAdsShowTheirTemplates() throws Exception {
        initAgainstServer();
        CustomInterstitialAd interstitial = new CustomInterstitialAd(activity, "interstitial_main", TalbenixAdSize.INTERSTITIAL_HALF);
        interstitial.setAdListener(recorder);
        interstitial.loadAd();
        waitFor(() -> events.contains("loaded"));
        // Showing with an activity opens a Dialog; its content view holds the ad's WebView as its
        // first child.
        interstitial.show(activity, null, TalbenixAdType.Interstitial);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The interstitial's injected script includes the call that closes the ad.
        assertTrue(pageAfterLoad(web, "/h5/interstitial.html").contains("AdControl.close()"));
        assertEquals(List.of("loaded", "showed"), events);

        events.clear();
        // The style ad uses the rectangle template and, like the banner, reports loaded and then
        // showed.
        CustomStyleAd style = new CustomStyleAd(activity, "custom_main");
        style.setAdListener(recorder);
        style.loadAd();
        waitFor(() -> events.contains("loaded"));
        FrameLayout container = new FrameLayout(activity);
        style.show(container, TalbenixAdType.Custom);
        assertEquals(List.of("loaded", "showed"), events);
        assertTrue(pageAfterLoad((WebView) container.getChildAt(0), "/h5/rectangle.html").contains("Stand-in web ad 1"));
    }

    @Test
    public void styleAdOfAFacebookPlacementShowsTheFacebookAdInTheNativePage() throws Exception {
        // This maps the placement to a Facebook id in the config that is cached next, so the style
        // ad takes its ad from Facebook.
        server.config().getJSONObject("pidTable").put("custom_fb", JSONObject.of("fb", "fb_custom_fb"));
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomStyleAd style = new CustomStyleAd(activity, "custom_fb");
        style.setAdListener(recorder);
        long start = SystemClock.uptimeMillis();
        style.loadAd();
        waitFor(() -> events.contains("loaded"));
        // The Facebook ad completes the load in under five seconds of looper clock, before any
        // timeout.
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        assertEquals(TalbenixAdSource.FACEBOOK, style.getAdSource());
        FrameLayout container = new FrameLayout(activity);
        style.show(container, TalbenixAdType.Custom);
        // The Facebook ad is shown in the native.html page, with its description taken from the
        // Facebook ad of placement fb_custom_fb.
        String js = pageAfterLoad((WebView) container.getChildAt(0), "/h5/native.html");
        assertTrue(js, js.contains("\"description\":\"Stand-in ad of placement fb_custom_fb\""));
        // Running the clock past the timeout must not add another event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("loaded", "showed"), events);
    }

    @Test
    public void styleAdShowsInANewContainerAndAgainAfterItsContainerWasHidden() throws Exception {
        server.config().getJSONObject("pidTable").put("custom_fb", JSONObject.of("fb", "fb_custom_fb"));
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomStyleAd style = new CustomStyleAd(activity, "custom_fb");
        style.setAdListener(recorder);
        style.loadAd();
        waitFor(() -> events.contains("loaded"));
        // The first show goes to a throwaway container, so the next show moves the ad into a new
        // one.
        style.show(new FrameLayout(activity), TalbenixAdType.Custom);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        style.show(container, TalbenixAdType.Custom);
        container.setVisibility(View.GONE);
        // The layout pass runs while the container is GONE, so a layout listener the SDK added
        // sees it hidden before it is shown again.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        container.setVisibility(View.VISIBLE);
        style.show(container, TalbenixAdType.Custom);
        // Showing again into the same container leaves a single child: the same WebView, not
        // destroyed and still on native.html.
        assertEquals(1, container.getChildCount());
        WebView web = (WebView) container.getChildAt(0);
        assertFalse(shadowOf(web).wasDestroyCalled());
        assertEquals(server.base + "/h5/native.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkLoadAdDoesNothing() throws Exception {
        initAgainstServer();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes loadAd stop before sending any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        CustomBanner banner = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        banner.setAdListener(recorder);
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The real sleep gives any background request time to reach the server; the server must
        // still have seen no request and no event was reported.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noAdsAndASlowAnswerEachGiveOneLoadError() throws Exception {
        initAgainstServer();
        // An empty ad list yields error 3002; ten further seconds past the timeout add no second
        // error.
        server.data.put("ads", new JSONArray());
        CustomBanner banner = new CustomBanner(activity, "banner_main", TalbenixAdSize.BANNER_HEIGHT_50, false);
        banner.setAdListener(recorder);
        banner.loadAd();
        waitFor(() -> !events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("error 3002"), events);

        events.clear();
        // Because delayMs holds the answer back, only the SDK's load timeout can end this load.
        // Within six seconds of looper clock it reports the same code, and ten more seconds add
        // nothing.
        server.delayMs = 20000;
        CustomInterstitialAd slow = new CustomInterstitialAd(activity, "interstitial_main", TalbenixAdSize.INTERSTITIAL);
        slow.setAdListener(recorder);
        slow.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("error 3002"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("error 3002"), events);
    }
}
