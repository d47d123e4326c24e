/*
 * Passes a suggestion row's pick or click on to the listener the SearchSuggestionManager holds at
 * that moment, and does nothing while it has none.
 */
package unnamed;

import com.melnovio.search.SearchSuggestion;
import com.melnovio.search.SearchSuggestionManager;

/** Hands a row's pick or click to the manager's listener, while there is one. */
public class SuggestionPickListener implements SearchSuggestion.Listener {

    private final SearchSuggestionManager manager;

    public SuggestionPickListener(SearchSuggestionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuggestionPick(SearchSuggestion suggestion) {
        // The listener is read on each event, so one set or cleared after this object was built is
        // still honored.
        SearchSuggestionManager.Listener listener = SearchSuggestionManager.getListener(manager);
        if (listener != null) {
            listener.onSuggestionPick(suggestion);
        }
    }

    @Override
    public void onSuggestionClick(SearchSuggestion suggestion) {
        // Same check as for a pick, so a click with no listener set is ignored.
        SearchSuggestionManager.Listener listener = SearchSuggestionManager.getListener(manager);
        if (listener != null) {
            listener.onSuggestionClick(suggestion);
        }
    }
}
