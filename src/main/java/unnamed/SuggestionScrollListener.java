/*
 * Asks the SearchSuggestionManager's listener to hide the keyboard whenever the suggestion list
 * starts to move.
 */
package unnamed;

import android.widget.AbsListView;

import com.melnovio.search.SearchSuggestionManager;

/** Scrolling the suggestions asks for the keyboard to be hidden. */
public class SuggestionScrollListener implements AbsListView.OnScrollListener {

    private final SearchSuggestionManager manager;

    public SuggestionScrollListener(SearchSuggestionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        SearchSuggestionManager.Listener listener = SearchSuggestionManager.getListener(manager);
        // Any state but idle counts, so a touch scroll or a fling both ask for the keyboard to
        // hide; coming back to idle does nothing.
        if (scrollState != SCROLL_STATE_IDLE && listener != null) {
            listener.onRequestHideIME();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
