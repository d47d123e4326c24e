/*
 * Tests the native ad, native list, app wall and gift box formats against the ad server from
 * SdkTestBase. Native tests load ads, register a container for interaction, and run a layout pass
 * or a click to trigger the impression and click logs. The app-wall test builds the activity
 * started by show and reads its list rows. The gift-box tests read the box's private WebViews by
 * reflection. They then drive the "AdControl" JavaScript bridge by hand, calling its picture,
 * animation, detail and refresh methods the way the pages would. Each test checks listener events,
 * started intents, injected scripts and the server's request log.
 */
package com.talbenix.sdk.library.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson2.JSONArray;
import com.talbenix.sdk.library.SdkTestBase;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.ads.activity.AppwallActivity;
import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.TalbenixAdSize;
import com.talbenix.sdk.library.model.TalbenixAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeWallGiftBoxTest extends SdkTestBase {

    private Intent nextStarted() {
        // Posted work runs first, so an activity started from a click handler is already recorded
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so the named field must be
        // declared in that exact class, not a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void nativeAdsOfOneAndThreeAndAViewThatLogsImpressionAndOpensTheAd() throws Exception {
        initAgainstServer();
        CustomNativeAd one = new CustomNativeAd(activity, "native_main", 1);
        one.setAdListener(recorder);
        one.loadAd();
        waitFor(() -> events.contains("loaded"));
        // A count of 1 gives exactly one ad model.
        assertEquals(1, one.getAdServerModelList().size());

        CustomNativeAd three = new CustomNativeAd(activity, "native_main", 3);
        three.loadAd();
        // This load has no listener, so its end is detected by the model list reaching three.
        waitFor(() -> three.getAdServerModelList().size() == 3);
        // The second ad of the answer is an app ad; its impression URL is "/imp/2" and its click
        // opens a market URL.
        AdServerModel app = three.getAdServerModelList().get(1);
        FrameLayout container = new FrameLayout(activity);
        Button install = new Button(activity);
        container.addView(install);
        activity.setContentView(container);
        three.registerViewForInteraction(app, container, List.of(install));
        // The global layout pass on the attached container is what makes the registered view send
        // its impression.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        waitFor(() -> logged("/imp/2") && logged("/log/adser_adimp?"));
        install.performClick();
        assertEquals("market://details?id=com.example.standin.two", nextStarted().getDataString());
        waitFor(() -> logged("/log/adser_adclick?"));

        // the next load's ad logs its own impression
        three.loadAd();
        // The list grows to six, so a new load appends its ads to the earlier ones instead of
        // replacing them.
        waitFor(() -> three.getAdServerModelList().size() == 6);
        // Index 3 is the first ad of the second batch, whose impression URL is "/imp/1".
        three.registerViewForInteraction(three.getAdServerModelList().get(3), container, List.of(install));
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        waitFor(() -> logged("/imp/1"));
    }

    @Test
    public void nativeListOfTheAdServerTellsItsCallerOnceAndAnEmptyAnswerEndsInAnError() throws Exception {
        initAgainstServer();
        CustomNativeListAd list = new CustomNativeListAd(activity, "native_main", 3);
        list.setAdListener(recorder);
        list.loadAd();
        waitFor(() -> events.contains("loaded"));
        // Six more seconds run past the load timeout, and the single "loaded" shows that the
        // caller is told only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("loaded"), events);
        assertEquals(3, list.getAdServerModelList().size());
        assertEquals("Stand-in app ad 3", list.getAdServerModelList().get(2).getTitle());

        events.clear();
        // The next load gets an empty ad list and ends in error 3002.
        server.data.put("ads", new JSONArray());
        CustomNativeListAd empty = new CustomNativeListAd(activity, "native_main", 3);
        empty.setAdListener(recorder);
        empty.loadAd();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error 3002"), events);
    }

    @Test
    public void nativeListTakesFacebooksAdsForAMappedPlacement() throws Exception {
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomNativeListAd list = new CustomNativeListAd(activity, "native_list", 5);
        list.setAdListener(recorder);
        // A 500 ms server delay lets Facebook's ads arrive first.
        server.delayMs = 500;
        list.loadAd();
        waitFor(() -> events.contains("loaded"));
        // the ad server answers after Facebook, before the load's timeout: still one onLoaded
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("loaded"), events);
        // All five models are Facebook ads of placement fb_native_list; none comes from the
        // server.
        assertEquals(5, list.getAdServerModelList().size());
        for (AdServerModel ad : list.getAdServerModelList()) {
            assertEquals("Stand-in ad of placement fb_native_list", ad.getDesc());
        }
    }

    @Test
    public void appWallListsBothSourcesAndARowOpensItsAd() throws Exception {
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomAppWall wall = new CustomAppWall(activity, "app_wall", 12);
        wall.setAdListener(recorder);
        wall.loadAd();
        waitFor(() -> events.contains("loaded"));
        // show starts AppwallActivity, and the started intent is then used to build that screen.
        wall.show(activity, null, TalbenixAdType.AppWall);
        Intent started = nextStarted();
        assertEquals(AppwallActivity.class.getName(), started.getComponent().getClassName());

        AppwallActivity screen = Robolectric.buildActivity(AppwallActivity.class, started).setup().get();
        // The ListView is the first child of the screen's content view.
        ListView rows = (ListView) ((FrameLayout) screen.findViewById(android.R.id.content)).getChildAt(0);
        // a Facebook header and its 10 ads, an ad-server header and the 2 server ads that fit
        assertEquals(14, rows.getAdapter().getCount());
        View serverRow = rows.getAdapter().getView(12, null, rows);
        serverRow.performClick();
        assertEquals(server.base + "/landing/1", nextStarted().getDataString());
        waitFor(() -> logged("/imp/1") && logged("/log/adser_adclick?"));
    }

    @Test
    public void appWallPublishesFacebooksAdsWhenTheServerFailsAfterTheTimeout() throws Exception {
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomAppWall wall = new CustomAppWall(activity, "app_wall", 12);
        wall.setAdListener(recorder);
        // Six seconds run the init's delayed tasks before the load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        server.data.put("ads", new JSONArray());
        server.delayMs = 500;
        wall.loadAd();
        waitFor(() -> events.contains("loaded"));
        // a Facebook header and its 10 ads
        assertEquals(11, CustomAppWall.mixADList.size());
    }

    @Test
    public void giftBoxShowsTheStarLoadsShowsTheAdAndResolvesTheMarketUrl() throws Exception {
        // Removing the first ad makes app ad 2 the box's ad.
        server.config().put("referrer_send_switch", true);
        server.data.getJSONArray("ads").remove(0);
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        CustomGiftBoxAd box = new CustomGiftBoxAd(activity, "giftbox_main", TalbenixAdType.GiftBox, TalbenixAdSize.INTERSTITIAL_HALF);
        box.setAdListener(recorder);
        WebView page = (WebView) field(box, "interstitialWebView");
        // The box's page already holds load.html after construction, before loadAd.
        assertEquals(server.base + "/giftbox/load.html", shadowOf(page).getLastLoadedUrl());

        box.loadAd(activity);
        WebView star = (WebView) field(box, "animationWebView");
        assertEquals(server.base + "/giftbox/star.html", shadowOf(star).getLastLoadedUrl());
        ((CustomGiftBoxAd.JsInteration) shadowOf(star).getJavascriptInterface("AdControl")).onAnimationLoaded(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> events.contains("loaded") && logged("/log/adser_request?"));

        // The page finish is reported before show, and show then injects the ad data into the
        // page.
        shadowOf(page).getWebViewClient().onPageFinished(page, server.base + "/giftbox/load.html");
        shadowOf(Looper.getMainLooper()).idle();
        box.show(activity, null, TalbenixAdType.GiftBox);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"title\":\"Stand-in app ad 2\""));
        assertTrue(events.contains("showed"));
        CustomGiftBoxAd.JsInteration js = (CustomGiftBoxAd.JsInteration) shadowOf(page).getJavascriptInterface("AdControl");
        js.onPicLoaded("ad", true);
        // Tapping with the package opens its market URL; with referrer_send_switch on, a GET of
        // "/store/2" is also expected among the logs.
        js.toDetail("com.example.standin.two");
        assertEquals("market://details?id=com.example.standin.two", nextStarted().getDataString());
        waitFor(() -> logged("/imp/2") && logged("/log/adser_adimp?") && logged("GET /store/2") && logged("/log/adser_adclick?"));
    }

    @Test
    public void giftBoxOfAWebAdQuotesItsNameAndIsDroppedWhenAPictureFails() throws Exception {
        // The web ad is given a package name, which the injected script passes to toDetail with
        // its quotes escaped by a backslash.
        server.data.getJSONArray("ads").getJSONObject(0).put("package_name", "com.example.standin.one");
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        // A null size is accepted for the box.
        CustomGiftBoxAd box = new CustomGiftBoxAd(activity, "giftbox_main", TalbenixAdType.GiftBox, null);
        WebView page = (WebView) field(box, "interstitialWebView");
        box.setAdListener(recorder);
        box.loadAd(activity);
        waitFor(() -> events.contains("loaded"));
        shadowOf(page).getWebViewClient().onPageFinished(page, server.base + "/giftbox/load.html");
        box.show(activity, null, TalbenixAdType.GiftBox);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("AdControl.toDetail(\\\"com.example.standin.one\\\");"));
        // one picture fails, which drops the box; later reports of a picture and the star show nothing
        CustomGiftBoxAd.JsInteration js = (CustomGiftBoxAd.JsInteration) shadowOf(page).getJavascriptInterface("AdControl");
        // One picture failing drops the box, so the later reports of a picture and of the
        // animation show no dialog.
        js.onPicLoaded("bg", false);
        shadowOf(Looper.getMainLooper()).idle();
        js.onPicLoaded("icon", true);
        js.onAnimationLoaded(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshingGiftBoxOffersTheNextAd() throws Exception {
        cacheServerConfig();
        TalbenixAdSDK.getInstance().init(activity.getApplicationContext());
        // The refresh type adds a refresh button to the injected config; calling refresh on the
        // bridge is expected to send a second ad request.
        CustomGiftBoxAd box = new CustomGiftBoxAd(activity, "giftbox_main", TalbenixAdType.GiftBoxRefresh, null);
        box.setAdListener(recorder);
        WebView page = (WebView) field(box, "interstitialWebView");
        assertEquals(server.base + "/giftbox/load.html", shadowOf(page).getLastLoadedUrl());
        box.loadAd(activity);
        waitFor(() -> events.contains("loaded"));
        shadowOf(page).getWebViewClient().onPageFinished(page, server.base + "/giftbox/load.html");
        box.show(activity, null, TalbenixAdType.GiftBoxRefresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"refreshBtn\":{"));
        ((CustomGiftBoxAd.JsInteration) shadowOf(page).getJavascriptInterface("AdControl")).refresh();
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("POST /adserver/ads")).count() == 2);
    }
}
