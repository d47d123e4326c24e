package com.melnovio.search;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melnovio.utils.HttpUtils;
import com.melnovio.utils.LogUtils;

import org.json.JSONArray;


/**
 * Builds search URLs and asks a suggestion service, which answers in the OpenSearch suggestions
 * form ["query", ["word", ...]].
 */
public class SearchSuggestionEngine {

    private static final String TAG = "SearchSuggestionEngine";

    public interface updateSuggestionListener {
        void onUpdateSuggestions(String[] words);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String searchUrl = "https://www.google.com/search?q=";
    private String suggestionUrl = "https://suggestqueries.google.com/complete/search?client=firefox&q=";

    /** The addresses are settings: the query is appended to each. */
    public void setUrls(String searchUrl, String suggestionUrl) {
        this.searchUrl = searchUrl;
        this.suggestionUrl = suggestionUrl;
    }

    public String getSearchUrl(String keyword) {
        return searchUrl + Uri.encode(keyword);
    }

    /** Asks the service off the main thread; the words (none on failure) come back on the main thread. */
    public void requestSuggestions(final String query, final updateSuggestionListener listener) {
        final String address = suggestionUrl + Uri.encode(query);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] words = fetch(address);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateSuggestions(words);
                    }
                });
            }
        }, TAG).start();
    }

    private static String[] fetch(String address) {
        try {
            JSONArray list = new JSONArray(HttpUtils.get(address, 5000)).getJSONArray(1);
            String[] words = new String[list.length()];
            for (int i = 0; i < words.length; i++) {
                words[i] = list.getString(i);
            }
            return words;
        } catch (Exception e) {
            LogUtils.logError(TAG, "suggestions failed: " + e);
            return new String[0];
        }
    }
}
