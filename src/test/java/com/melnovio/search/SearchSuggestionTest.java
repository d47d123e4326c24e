/*
 * Robolectric tests of the address field's suggestion popup in BrowserActivity. setUp starts
 * SuggestionServer from a word file, points the search engine's query and suggestion URLs at it,
 * and then builds the activity. type() sets the field text and polls the main looper until the
 * popup list is visible. loadedUrl() reads the WebView's last loaded URL to show what a row click
 * or the Go action loaded. tearDown destroys the activity before stopping the server.
 */
package com.melnovio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovio.browser.Browser;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.videomax.BrowserActivity;
import com.melnovio.videomax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import suggestservice.SuggestionServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {

    private SuggestionServer server;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        // The word file path is relative to the test's working directory, and it decides the
        // suggestions and counts asserted below.
        server = new SuggestionServer("stubs/suggestservice/words.txt");
        SearchSuggestionEngineManager.getInstance().getSearchEngine()
                .setUrls("http://search.test/?q=", server.getSuggestionUrl());
        // Settings are initialised before the activity is built on the next line.
        SettingManager.getInstance().init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        field = (EditText) activity.findViewById(R.id.address_field);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private PopupWindow popup() {
        // The most recent popup window the application has created. It is null until the app has
        // shown one, which is why type() checks for null first.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** Types the text and waits until the list shows the service's answer. */
    private ListView type(String text) throws InterruptedException {
        field.setText(text);
        // 5 s wall-clock limit. Each round runs pending main-thread work and then sleeps 20 ms so
        // the server's answer, fetched off the main thread, can arrive.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = popup() != null ? (ListView) popup().getContentView().findViewById(R.id.suggestion_list) : null;
            // All three must hold: the list exists, the popup is showing and the list is visible.
            // An old, hidden popup from an earlier query does not count.
            if (list != null && popup().isShowing() && list.getVisibility() == View.VISIBLE) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no suggestions for " + text);
    }

    private String loadedUrl() {
        return shadowOf((WebView) Browser.getBrowserView((Browser) activity.findViewById(R.id.browser)).getView())
                .getLastLoadedUrl();
    }

    @Test
    public void typingShowsTheServiceWordsAndAWebAddressRow() throws Exception {
        ListView words = type("vid");
        // The word file yields 20 suggestions for "vid", and the first row reads "video".
        assertEquals(20, words.getAdapter().getCount());
        assertEquals("video", ((TextView) words.getAdapter().getView(0, null, words)).getText().toString());

        ListView address = type("example.com");
        assertEquals(1, address.getAdapter().getCount());
        assertEquals(1, address.getAdapter().getItemViewType(0));
        address.getAdapter().getView(0, null, address).performClick();
        assertEquals("http://example.com", loadedUrl());
    }

    @Test
    public void pickingAKeywordSearchesAndGoSearchesTheTypedText() throws Exception {
        ListView words = type("vid");
        // Row 1 of the "vid" list is "video downloader". Its space is sent as %20 in the search
        // URL.
        words.getAdapter().getView(1, null, words).performClick();
        assertEquals("http://search.test/?q=video%20downloader", loadedUrl());

        field.setText("funny cats");
        // The Go action searches the typed text without going through the list.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertEquals("http://search.test/?q=funny%20cats", loadedUrl());
    }

    @Test
    public void clearingOrLoadingHidesTheWindowAndALaterQueryShowsItAgain() throws Exception {
        type("vid");
        // Clearing the text hides the popup at once, with no looper idling in between.
        field.setText("");
        assertFalse(popup().isShowing());

        type("vid");
        WebView webView = (WebView) Browser.getBrowserView((Browser) activity.findViewById(R.id.browser)).getView();
        // A page starting to load also hides the popup. The next query, "vide", must bring it
        // back.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://site.test/", null);
        assertFalse(popup().isShowing());
        assertNotNull(type("vide"));
        assertTrue(popup().isShowing());
    }
}
