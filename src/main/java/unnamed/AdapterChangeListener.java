/*
 * On each change of the adapter's data, hides the suggestion list and makes the popup untouchable
 * while the adapter is empty, so an empty popup takes no taps; otherwise it shows the list and
 * restores touch.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.melnovio.search.SearchSuggestionListAdapter;
import com.melnovio.search.SearchSuggestionWindow;

/**
 * The window follows the adapter: its list shows, and takes touches, only while there are
 * suggestions.
 */
public class AdapterChangeListener implements SearchSuggestionListAdapter.DataChangeListener {

    private final SearchSuggestionWindow window;

    public AdapterChangeListener(SearchSuggestionWindow window) {
        this.window = window;
    }

    @Override
    public void onChange(SearchSuggestionListAdapter adapter) {
        PopupWindow popup = SearchSuggestionWindow.getPopupWindow(window);
        boolean empty = adapter.isEmpty();
        SearchSuggestionWindow.getListView(window).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (popup != null) {
            popup.setTouchable(!empty);
            // A showing PopupWindow applies a new touchable flag only after update(); a popup not
            // yet shown takes the flag when it opens.
            if (popup.isShowing()) {
                popup.update();
            }
        }
    }
}
