/*
 * Robolectric tests of BrowserActivity and its embedded WebView. Each test opens the activity
 * through open() with an optional site URL, then calls the clients, listeners and JavaScript
 * bridge that the activity registered on the shadow WebView, and checks progress, title, history,
 * dialogs, downloads, settings and cleared data. setUp resets the history singleton and places the
 * download folder under the app's files directory. tearDown drains the main looper and calls
 * Browser.deInitDownload. The download and video tests run local HttpServers on free ports, and
 * one test runs the page script in a chromium process.
 */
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
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovio.browser.Browser;
import com.melnovio.browser.browserview.webview.AndroidWebView;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.browser.videodetect.UserJsManager;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private Application app;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private WebView webView;
    /**
     * Records what the activity did to webView (loads, clients, cache clears, history). Tests use
     * it to reach the clients the activity set.
     */
    private ShadowWebView shadowWebView;

    @Before
    public void setUp() throws Exception {
        // The history singleton outlives each test's application; start it anew.
        Field instance = HistoryManager.class.getDeclaredField("INSTANCE");
        // The field is private, so reflection must be allowed to write it. It is static, which is
        // why set() is given null as the target object.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        SettingManager.getInstance().init(app);
        // Downloads go to a "downloads" folder inside the app's files directory. The video test
        // later reads the file back from this path.
        SettingManager.getInstance().setDownloadPath(new File(app.getFilesDir(), "downloads").getPath());
    }

    @After
    public void tearDown() {
        // Dialogs dismissed at the end of a test must leave the shared dialog queue.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs after every test, including the ones that never called Browser.initDownload.
        Browser.deInitDownload();
    }

    private void open(String siteUrl) {
        Intent intent = new Intent(app, BrowserActivity.class);
        // Without the extra the activity loads Browser.BROWSER_HOME_URL, as
        // homePageWithoutSiteUrlAndOnlyHttpLinksLoad checks.
        if (siteUrl != null) {
            intent.putExtra("siteUrl", siteUrl);
        }
        // setup() takes the activity through create, start, resume and visible before any test
        // step runs.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        // The WebView is the view inside the Browser widget of the layout, not a view of its own
        // id.
        webView = (WebView) Browser.getBrowserView((Browser) activity.findViewById(R.id.browser)).getView();
        shadowWebView = shadowOf(webView);
    }

    private AlertDialog latestDialog() {
        // Idles first, so a dialog whose show was posted to the main thread becomes the latest.
        // The cast is to the support AlertDialog; videoDialog() uses the framework AlertDialog
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadsTheSitePageEventsMoveProgressAndTitleAndBackWalksHistory() {
        open("http://site.test/");
        assertEquals("http://site.test/", shadowWebView.getLastLoadedUrl());
        // The progress bar is the Browser widget's second child, at index 1.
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
        // Visited pages are stored in HistoryManager's shared preferences with the URL as the key.
        assertTrue(app.getSharedPreferences(HistoryManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .contains("http://site.test/"));

        // Two history entries let the first back press call goBack instead of finishing the
        // activity. Once setCanGoBack(false) is set, the next back press finishes the activity.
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
        // true means the app handles the URL itself and the WebView does not load it. This holds
        // for the intent: scheme and for text that is no URL, while an https link returns false
        // and loads normally.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;end"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "not a url"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://site.test/a"));
        // A file path that climbs from the files directory into shared_prefs.
        String secret = new File(app.getFilesDir(), "../shared_prefs/web_data.xml").getPath();
        // That request is answered with an empty response body (0 bytes available). The other file
        // URL on the next line returns null, which leaves it to the WebView.
        assertEquals(0, client.shouldInterceptRequest(webView, "file://" + secret).getData().available());
        assertNull(client.shouldInterceptRequest(webView, "file:///sdcard/page.html"));
    }

    @Test
    public void pageDownloadAddsATaskNamedFromTheHeaderOrUrlAndTellsOfDuplicates() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered with the same 4-byte body, "data".
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The download side is initialised before the activity opens, so the download listener
            // has a manager to add tasks to.
            Browser.initDownload(app);
            open("http://site.test/");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The first task is named from the Content-Disposition header, "movie.mp4". The next
            // two have no header and are named from the URL's last segment, "clip.webm". The third
            // repeats the second and must not add a task.
            shadowWebView.getDownloadListener().onDownloadStart(base + "/get?id=1", "ua",
                    "attachment; filename=\"movie.mp4\"", "video/mp4", 4);
            shadowWebView.getDownloadListener().onDownloadStart(base + "/files/clip.webm", "ua", null, "video/webm", 4);
            shadowWebView.getDownloadListener().onDownloadStart(base + "/files/clip.webm", "ua", null, "video/webm", 4);
            shadowOf(Looper.getMainLooper()).idle();

            List<String> names = new ArrayList<>();
            // A 4-byte download may already have finished, so the working list and the finished
            // list are both read. A total of 2 proves the duplicate was not added.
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
            // Earlier toasts have to be shown first, so looper time is advanced 1 s per round for
            // up to 12 rounds. Each round the activity's view tree is searched for the duplicate
            // message.
            for (int i = 0; i < 12 && !shown; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                shown = findText(activity.getWindow().getDecorView(), app.getString(R.string.download_taskexist_toast));
            }
            assertTrue(shown);
        } finally {
            server.stop(0);
        }
    }

    /** Calls the page script's bridge on another thread, as the WebView does. */
    private void reportVideos(String urls, int count) throws Exception {
        // "SpeedMain" is the bridge name that the page script calls, as the detect script check in
        // everyFinishedPageRunsTheVideoScript shows.
        Object bridge = shadowWebView.getJavascriptInterface("SpeedMain");
        Method method = bridge.getClass().getMethod("onDetectVideoUrl", String.class, String.class, int.class);
        // Lets reflection call the method even if the bridge class itself is not public.
        method.setAccessible(true);
        // The call runs on a separate thread and is joined. Idling afterwards runs whatever the
        // bridge posted to the main thread, such as showing the dialog.
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge, "http://site.test/", urls, count);
            } catch (ReflectiveOperationException e) {
                // Wraps the reflection failure so it surfaces from the thread instead of being
                // swallowed.
                throw new RuntimeException(e);
            }
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown video dialog once its lookups are done: its list, or its "no video" view. */
    private android.app.AlertDialog videoDialog() throws InterruptedException {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits up to 250 × 20 ms = 5 s while the lookup progress view is still visible, idling
        // the looper each round so the results reach the dialog.
        for (int i = 0; i < 250 && dialog.findViewById(R.id.video_detect_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    /** Videos: HEAD answers type and length, except /live (no length) and /gone (404). */
    private HttpServer videoServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /b.webm is 2048 bytes and the other paths are 1000. The dialog shows these sizes as
            // "2KB" and "1000B".
            byte[] body = new byte[path.equals("/b.webm") ? 2048 : 1000];
            exchange.getResponseHeaders().set("Content-Type", path.endsWith("webm") ? "video/webm" : "video/mp4");
            if (path.equals("/gone.mp4")) {
                // The 404 is sent with length -1, which means no body, whatever the request
                // method.
                exchange.sendResponseHeaders(404, -1);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                // /live.mp4 answers HEAD without Content-Length, which the dialog shows as an
                // unknown size.
                if (!path.equals("/live.mp4")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                }
                // -1 means no body. For HEAD the size is known only from the Content-Length header
                // set above.
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void twoReportedVideosAreListedWithSizesAndTheChosenOneIsDownloaded() throws Exception {
        HttpServer server = videoServer();
        try {
            Browser.initDownload(app);
            open("http://site.test/");
            // The page title becomes both the dialog title and the download's file name.
            shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Cats: the film");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Two URLs joined by a comma, with a count of 2.
            reportVideos(base + "/a.mp4," + base + "/b.webm", 2);
            android.app.AlertDialog dialog = videoDialog();
            assertEquals("Cats: the film", ((TextView) dialog.findViewById(R.id.custom_title)).getText().toString());
            ListView list = (ListView) dialog.findViewById(R.id.video_list);
            assertEquals(2, list.getChildCount());
            assertEquals("video/mp4", ((TextView) list.getChildAt(0).findViewById(R.id.video_info)).getText().toString());
            assertEquals("1000B", ((TextView) list.getChildAt(0).findViewById(R.id.video_size)).getText().toString());
            assertEquals("2KB", ((TextView) list.getChildAt(1).findViewById(R.id.video_size)).getText().toString());

            // Row 1 is b.webm. The name becomes the title with ':' written as '_' plus the type's
            // extension: "Cats: the film" gives "Cats_ the film.webm".
            shadowOf(list).performItemClick(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            File file = new File(SettingManager.getInstance().getDownloadPath(), "Cats_ the film.webm");
            // Waits up to 250 × 20 ms = 5 s of real time for all 2048 bytes to be written.
            for (int i = 0; i < 250 && file.length() < 2048; i++) {
                Thread.sleep(20);
            }
            assertEquals(2048, file.length());
            // The download also logs a statistics event under the "StatService" tag.
            assertTrue(ShadowLog.getLogsForTag("StatService").stream().anyMatch(log -> log.msg.startsWith("event onVideoDownload")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aReportOfNoVideoOrOfTheSameVideoAgainOpensNoDialog() throws Exception {
        HttpServer server = videoServer();
        try {
            open("http://site.test/");
            // An empty URL list with a count of 0 opens no dialog at all.
            reportVideos("", 0);
            assertNull(ShadowDialog.getLatestDialog());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp4";
            reportVideos(url, 1);
            videoDialog();
            // The same single URL is reported a second time, and the shown dialog count stays at
            // 1.
            reportVideos(url, 1);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aVideoWithoutSizeShowsUnknownSizeAndUnreachableVideosShowNoVideo() throws Exception {
        HttpServer server = videoServer();
        try {
            open("http://site.test/");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The dialog has only one row. The size text shows the unknown-size string, and its
            // spinner is hidden.
            reportVideos(base + "/live.mp4", 1);
            View row = ((ListView) videoDialog().findViewById(R.id.video_list)).getChildAt(0);
            TextView size = (TextView) row.findViewById(R.id.video_size);
            assertEquals(View.VISIBLE, size.getVisibility());
            assertEquals(app.getString(R.string.download_info_unknow_size), size.getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.video_size_progressbar).getVisibility());

            // When every reported video gives 404, the dialog shows its no-video view and hides
            // the list.
            reportVideos(base + "/gone.mp4", 1);
            android.app.AlertDialog dialog = videoDialog();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_video_found).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.video_list).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void everyFinishedPageRunsTheVideoScript() {
        open("http://site.test/");
        String script = UserJsManager.getsInstance().getDetectScript();
        // The script is a javascript: URL that calls back through SpeedMain.onDetectVideoUrl.
        assertTrue(script.startsWith("javascript:") && script.contains("SpeedMain.onDetectVideoUrl"));
        for (String page : new String[]{"http://site.test/", "http://site.test/next"}) {
            // Each page is loaded and then reported as finished. The script becoming the last
            // loaded URL shows it was run after that page.
            webView.loadUrl(page);
            shadowWebView.getWebViewClient().onPageFinished(webView, page);
            assertEquals(script, shadowWebView.getLastLoadedUrl());
        }
    }

    /** The script, run in Chromium on a page with a video and a video's source, reports both. */
    @Test
    public void theVideoScriptReportsThePagesVideoSourcesInABrowser() throws Exception {
        // A temporary folder holds the page and chromium's profile.
        File dir = Files.createTempDirectory("videopage").toFile();
        File page = new File(dir, "page.html");
        // As a javascript: URL the script may lose its line breaks.
        String script = new String(Files.readAllBytes(new File("src/main/assets/videodetect.js").toPath()), "UTF-8");
        // The page has one video with a relative src, one video with a source child at an absolute
        // URL, and one audio element that must not be reported. A stub SpeedMain writes its
        // arguments into document.title so the dumped DOM shows them.
        Files.write(page.toPath(), ("<html><body><video src='clip.mp4'></video>"
                + "<video><source src='http://127.0.0.1:9/b.webm' type='video/webm'></video><audio src='song.mp3'></audio>"
                + "<script>var SpeedMain = {onDetectVideoUrl: function (pageUrl, url, count) {"
                + " document.title = pageUrl + '|' + url + '|' + count; }};</script>"
                + "<script>" + script.replace("\n", " ") + "</script></body></html>").getBytes("UTF-8"));
        // --dump-dom prints the DOM after the page has loaded. The profile is kept in the
        // temporary folder, and stderr is discarded.
        Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu",
                "--disable-quic", "--no-first-run", "--disable-background-networking",
                "--disable-component-update", "--disable-sync",
                "--user-data-dir=" + new File(dir, "profile"), "--dump-dom", page.toURI().toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Standard output is read to its end before waitFor, so the process cannot stall on a full
        // output pipe.
        String dom = new String(chromium.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(chromium.waitFor(60, TimeUnit.SECONDS));
        String pageUrl = "file://" + page.getPath();
        // The expected title is pageUrl|videos|count. The relative clip.mp4 is resolved against
        // the page's folder, the absolute URL is kept as is, both are joined by a comma, and the
        // count is 2 because the audio is left out.
        assertTrue(dom, dom.contains("<title>" + pageUrl + "|file://" + dir.getPath() + "/clip.mp4,http://127.0.0.1:9/b.webm|2</title>"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text exactly.
     */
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
        // The cast to View returns the view shadow, which holds the long-click listener the
        // activity set. true means the press was handled.
        assertTrue(shadowOf((View) webView).getOnLongClickListener().onLongClick(webView));
        AlertDialog menu = latestDialog();
        // Two entries: item 0 opens the link and item 1 copies it, as the following assertions
        // show.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu.getListView()).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://site.test/linked", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf((View) webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        assertEquals("http://site.test/linked", shadowWebView.getLastLoadedUrl());
    }

    /** An image inside a link offers the link, which the page hands back after the press. */
    @Test
    public void longPressOnALinkedImageOffersTheLink() {
        open("http://site.test/");
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://site.test/pic.png"));
        assertTrue(shadowOf((View) webView).getOnLongClickListener().onLongClick(webView));
        // For an image inside a link, the link comes back to the WebView's handler in a message.
        // The test posts that reply itself, with the link under the "url" key.
        Message reply = AndroidWebView.getHandler((AndroidWebView) webView).obtainMessage();
        reply.getData().putString("url", "http://site.test/linked");
        reply.sendToTarget();
        shadowOf(latestDialog().getListView()).performItemClick(0);
        assertEquals("http://site.test/linked", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void scriptDialogsAndLocationPromptAnswerThePage() {
        open("http://site.test/");
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Records the string a prompt returned, or the boolean result as text for an alert or
        // confirm.
        JsResult.ResultReceiver receiver = result -> answers.add(
                result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : String.valueOf(result.getResult()));

        chrome.onJsAlert(webView, "http://site.test/", "hello", new JsResult(receiver));
        // Pressing OK on the alert records "true". The confirm's negative button is checked
        // through wasCancelled rather than through the answers list.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult confirm = new JsResult(receiver);
        chrome.onJsConfirm(webView, "http://site.test/", "sure?", confirm);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onJsPrompt(webView, "http://site.test/", "name?", "anna", new JsPromptResult(receiver));
        AlertDialog prompt = latestDialog();
        // The prompt's input field is found by searching its window. The default "anna" is
        // replaced with "bob" before OK is pressed.
        EditText field = findEditText(prompt.getWindow().getDecorView());
        field.setText("bob");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> location = new ArrayList<>();
        // Records the origin and whether location access was allowed.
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
        // Each anonymous handler overrides only the method its button should call: proceed here,
        // and cancel for the second request.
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
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, "bank.test", "vault");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A certificate for bank.test flagged SSL_UNTRUSTED. The positive button should call the
        // handler's proceed.
        SslCertificate certificate = new SslCertificate("CN=bank.test", "CN=CA", new Date(0), new Date(4102444800000L));
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://bank.test/"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The answers arrive in the order the three prompts were answered.
        assertEquals(List.of("anna/pw", "cancel", "proceed"), answers);
    }

    @Test
    public void clearDataInTheMenuClearsTheTickedDataAndThePagesCacheAndFormData() {
        open("http://site.test/");
        HistoryManager.getInstance().addVisitedPage("http://a.test/", "A");
        CookieManager.getInstance().setCookie("http://a.test/", "session=1");
        // The menu is inflated into a RoboMenu only to confirm the clear-data item exists.
        // clickMenuItem then runs the activity's handler.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_clear_data));
        shadowOf(activity).clickMenuItem(R.id.action_clear_data);
        AlertDialog dialog = latestDialog();
        Button clear = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With all four boxes unticked, the Clear button is disabled. Ticking only form data
        // enables it again, and then only form data is cleared while the cache is left alone.
        for (int id : new int[] {R.id.history, R.id.cache, R.id.cookies, R.id.passwd_and_form}) {
            ((CheckBox) dialog.findViewById(id)).setChecked(false);
        }
        assertFalse(clear.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.passwd_and_form)).setChecked(true);
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowWebView.wasClearFormDataCalled());
        assertFalse(shadowWebView.wasClearCacheCalled());
        assertEquals(activity.getString(R.string.setting_user_data_cleared), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_clear_data);
        dialog = latestDialog();
        // The second dialog ticks history, cache and cookies. This clears the disk cache, empties
        // the history preferences and removes the cookie set at the start.
        for (int id : new int[] {R.id.history, R.id.cache, R.id.cookies}) {
            ((CheckBox) dialog.findViewById(id)).setChecked(true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowWebView.didClearCacheIncludeDiskFiles());
        assertTrue(app.getSharedPreferences(HistoryManager.PREFERENCE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://a.test/"));
    }

    /** The page's file chooser opens the picker for the browser's request code (the platform's
     * parseResult, which reads the answer, needs a real WebView provider). */
    @Test
    public void fileChooserOpensThePicker() {
        open("http://site.test/");
        List<Object> chosen = new ArrayList<>();
        // true means the app took the request. chosen stays empty because no picker result is
        // delivered.
        assertTrue(shadowWebView.getWebChromeClient().onShowFileChooser(webView, chosen::add,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                }));
        // The picker is started for a result with the request code that FileSelectHandler exposes.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals(com.melnovio.browser.common.FileSelectHandler.getRequestCode(), started.requestCode);
        assertTrue(chosen.isEmpty());
    }

    private static EditText findEditText(View view) {
        // Returns the first EditText found depth-first, or null if there is none.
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
        // Set before open, so the new WebView starts with geolocation off. The changes made
        // afterwards are checked on the live settings of the open WebView.
        SettingManager.getInstance().setGeoLocation(false);
        open("http://site.test/");
        WebSettings settings = webView.getSettings();
        assertFalse(((RoboWebSettings) settings).getGeolocationEnabled());
        SettingManager.getInstance().setBlockImage(true);
        assertTrue(settings.getBlockNetworkImage());
        // The text size is stored as the string "125" and read back as a text zoom of 125.
        SettingManager.getInstance().setString(SettingManager.SettingKey.TEXTSIZE, "125");
        assertEquals(125, settings.getTextZoom());
        SettingManager.getInstance().webviewClearCache();
        assertTrue(shadowWebView.wasClearCacheCalled());
        // The activity is destroyed first, so putting the two settings back does not act on this
        // WebView.
        controller.pause().stop().destroy();
        SettingManager.getInstance().setBlockImage(false);
        SettingManager.getInstance().setGeoLocation(true);
    }
}
