package unnamed;

import android.widget.PopupWindow;

import com.melnovio.search.SearchSuggestionManager;

/** A dismissed window is dropped, so the next initSuggestionPopup builds a new one. */
public class SuggestionDismissListener implements PopupWindow.OnDismissListener {

    private final SearchSuggestionManager manager;

    public SuggestionDismissListener(SearchSuggestionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        SearchSuggestionManager.setSuggestionWindow(manager, null);
    }
}
