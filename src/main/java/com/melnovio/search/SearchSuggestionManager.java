/*
 * Process-wide singleton that ties an anchor view and a Listener to a lazily created suggestion
 * adapter and popup window. init must run before initSuggestionPopup, which does nothing while no
 * anchor is set. Once made, the adapter is kept for the life of the instance, while deInit drops
 * the anchor, the listener and the window. Query and clear calls are dropped until the first popup
 * has created the adapter.
 */
package com.melnovio.search;

import android.view.View;

import unnamed.SuggestionScrollListener;
import unnamed.SuggestionDismissListener;
import unnamed.SuggestionPickListener;

public class SearchSuggestionManager {

    public interface Listener {
        public void onSuggestionPick(SearchSuggestion suggestion);
        public void onSuggestionClick(SearchSuggestion suggestion);
        public void onRequestHideIME();
    }

    private View anchorView;
    private SearchSuggestionListAdapter suggestionAdapter;
    private SearchSuggestionWindow suggestionWindow;
    private Listener listener;

    //Singleton
    private static SearchSuggestionManager instance = new SearchSuggestionManager();

    // Accessors used by the listener classes
    public static Listener getListener(SearchSuggestionManager manager) {
        return manager.listener;
    }

    public static SearchSuggestionWindow setSuggestionWindow(SearchSuggestionManager manager,
            SearchSuggestionWindow window) {
        manager.suggestionWindow = window;
        return window;
    }

    public static SearchSuggestionManager getInstance() {
        return instance;
    }

    private SearchSuggestionManager() {
    }

    public void init(View anchorView, Listener listener) {
        this.anchorView = anchorView;
        this.listener = listener;
    }

    public void deInit() {
        anchorView = null;
        listener = null;
        suggestionWindow = null;
    }

    /**
     * True while a window object is held, not necessarily while it is on screen;
     * hideSuggestionWindow dismisses the popup without dropping the reference.
     */
    public boolean isSuggestionPopupShow() {
        return suggestionWindow != null;
    }

    /**
     * Creates and shows at most one window at a time, at full height because false is passed for
     * wrapContentHeight. It then hooks a scroll listener onto the window's ListView and a dismiss
     * listener that receives this manager.
     */
    public void initSuggestionPopup() {
        if (anchorView != null && suggestionWindow == null) {
            suggestionWindow = SearchSuggestionWindow.createSuggestionWindow(
                    anchorView.getContext(), getSuggestionAdapter(), false);
            suggestionWindow.showAsDropDown(anchorView);
            suggestionWindow.getContentView().setOnScrollListener(new SuggestionScrollListener(this));
            suggestionWindow.setOnDismissListener(new SuggestionDismissListener(this));
        }
    }

    public void clearSuggestions() {
        if (suggestionAdapter != null) {
            suggestionAdapter.clearSuggestion();
        }
    }

    public void hideSuggestionWindow() {
        if (suggestionWindow != null) {
            suggestionWindow.dismiss();
        }
    }

    public void requestSuggestions(String keyword) {
        if (suggestionAdapter != null) {
            suggestionAdapter.requestSuggestions(keyword);
        }
    }

    public static String getSearchUrlByKeyWord(String keyword) {
        return SearchSuggestionEngineManager.getInstance().getSearchEngine().getSearchUrl(keyword);
    }

    /**
     * Created on first use with a pick listener bound to this manager; every later window reuses
     * the same adapter.
     */
    private SearchSuggestionListAdapter getSuggestionAdapter() {
        if (suggestionAdapter == null) {
            suggestionAdapter = new SearchSuggestionListAdapter(new SuggestionPickListener(this));
        }
        return suggestionAdapter;
    }

}
