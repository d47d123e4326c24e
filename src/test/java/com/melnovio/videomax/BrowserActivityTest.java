package com.melnovio.videomax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovio.browser.Browser;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.favorite.HistoryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private Application app;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void setUp() throws Exception {
        // The history singleton outlives each test's application; start it anew.
        Field instance = HistoryManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        SettingManager.getInstance().init(app);
        SettingManager.getInstance().setDownloadPath(new File(app.getFilesDir(), "downloads").getPath());
    }

    @After
    public void tearDown() {
        // Dialogs dismissed at the end of a test must leave the shared dialog queue.
        shadowOf(Looper.getMainLooper()).idle();
        Browser.deInitDownload();
    }

    private void open(String siteUrl) {
        Intent intent = new Intent(app, BrowserActivity.class);
        if (siteUrl != null) {
            intent.putExtra("siteUrl", siteUrl);
        }
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        webView = (WebView) Browser.getBrowserView((Browser) activity.findViewById(R.id.browser)).getView();
        shadowWebView = shadowOf(webView);
    }

    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadsTheSitePageEventsMoveProgressAndTitleAndBackWalksHistory() {
        open("http://site.test/");
        assertEquals("http://site.test/", shadowWebView.getLastLoadedUrl());
        ProgressBar bar = (ProgressBar) ((Browser) activity.findViewById(R.id.browser)).getChildAt(1);

        WebViewClient client = shadowWebView.getWebViewClient();
        client.onPageStarted(webView, "http://site.test/", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, bar.getProgress());
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Site title");
        client.onPageFinished(webView, "http://site.test/");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Site title", activity.getTitle().toString());
        assertTrue(app.getSharedPreferences(HistoryManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .contains("http://site.test/"));

        shadowWebView.pushEntryToHistory("http://site.test/");
        shadowWebView.pushEntryToHistory("http://site.test/next");
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homePageWithoutSiteUrlAndOnlyHttpLinksLoad() throws Exception {
        open(null);
        assertEquals(Browser.BROWSER_HOME_URL, shadowWebView.getLastLoadedUrl());
        WebViewClient client = shadowWebView.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;end"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "not a url"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://site.test/a"));
        String secret = new File(app.getFilesDir(), "../shared_prefs/web_data.xml").getPath();
        assertEquals(0, client.shouldInterceptRequest(webView, "file://" + secret).getData().available());
        assertNull(client.shouldInterceptRequest(webView, "file:///sdcard/page.html"));
    }

    @Test
    public void pageDownloadAddsATaskNamedFromTheHeaderOrUrlAndTellsOfDuplicates() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Browser.initDownload(app);
            open("http://site.test/");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            shadowWebView.getDownloadListener().onDownloadStart(base + "/get?id=1", "ua",
                    "attachment; filename=\"movie.mp4\"", "video/mp4", 4);
            shadowWebView.getDownloadListener().onDownloadStart(base + "/files/clip.webm", "ua", null, "video/webm", 4);
            shadowWebView.getDownloadListener().onDownloadStart(base + "/files/clip.webm", "ua", null, "video/webm", 4);
            shadowOf(Looper.getMainLooper()).idle();

            List<String> names = new ArrayList<>();
            for (DownloadTask task : DownloadManager.getInstance().getWorkingTaskList()) {
                names.add(task.getActualFileName());
            }
            for (DownloadTask task : DownloadManager.getInstance().getFinishTaskList()) {
                names.add(task.getActualFileName());
            }
            assertTrue(names.toString(), names.contains("movie.mp4") && names.contains("clip.webm"));
            assertEquals(2, names.size());
            // The toasts queue up: the third one tells that the task exists.
            boolean shown = false;
            for (int i = 0; i < 12 && !shown; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                shown = findText(activity.getWindow().getDecorView(), app.getString(R.string.download_taskexist_toast));
            }
            assertTrue(shown);
        } finally {
            server.stop(0);
        }
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void longPressOnALinkOffersCopyAndOpen() {
        open("http://site.test/");
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://site.test/linked"));
        assertTrue(shadowOf((View) webView).getOnLongClickListener().onLongClick(webView));
        AlertDialog menu = latestDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu.getListView()).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://site.test/linked", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf((View) webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        assertEquals("http://site.test/linked", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void scriptDialogsAndLocationPromptAnswerThePage() {
        open("http://site.test/");
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        List<String> answers = new ArrayList<>();
        JsResult.ResultReceiver receiver = result -> answers.add(
                result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : String.valueOf(result.getResult()));

        chrome.onJsAlert(webView, "http://site.test/", "hello", new JsResult(receiver));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult confirm = new JsResult(receiver);
        chrome.onJsConfirm(webView, "http://site.test/", "sure?", confirm);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onJsPrompt(webView, "http://site.test/", "name?", "anna", new JsPromptResult(receiver));
        AlertDialog prompt = latestDialog();
        EditText field = findEditText(prompt.getWindow().getDecorView());
        field.setText("bob");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> location = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> location.add(origin + " " + allow);
        chrome.onGeolocationPermissionsShowPrompt("http://maps.test", callback);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true", "bob"), answers);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(List.of("http://maps.test true"), location);
    }

    @Test
    public void loginAndCertificatePromptsAnswerTheirHandlers() {
        open("https://bank.test/");
        WebViewClient client = shadowWebView.getWebViewClient();
        List<String> answers = new ArrayList<>();
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add(username + "/" + password);
            }
        }, "bank.test", "vault");
        AlertDialog login = latestDialog();
        ((EditText) login.findViewById(R.id.authentication_username)).setText("anna");
        ((EditText) login.findViewById(R.id.authentication_password)).setText("pw");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SslCertificate certificate = new SslCertificate("CN=bank.test", "CN=CA", new Date(0), new Date(4102444800000L));
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://bank.test/"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("anna/pw", "proceed"), answers);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsChangesReachThePage() {
        open("http://site.test/");
        WebSettings settings = webView.getSettings();
        SettingManager.getInstance().setBlockImage(true);
        assertTrue(settings.getBlockNetworkImage());
        SettingManager.getInstance().setString(SettingManager.SettingKey.TEXTSIZE, "125");
        assertEquals(125, settings.getTextZoom());
        SettingManager.getInstance().webviewClearCache();
        assertTrue(shadowWebView.wasClearCacheCalled());
        controller.pause().stop().destroy();
        SettingManager.getInstance().setBlockImage(false);
    }
}
