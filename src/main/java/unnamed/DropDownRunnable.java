package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.melnovio.search.SearchSuggestionWindow;

/** Shows the window under its anchor, once the anchor's queued UI work has run. */
public class DropDownRunnable implements Runnable {

    private final SearchSuggestionWindow window;
    private final View anchor;

    public DropDownRunnable(SearchSuggestionWindow window, View anchor) {
        this.window = window;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        PopupWindow popup = SearchSuggestionWindow.getPopupWindow(window);
        if (popup != null && !popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
    }
}
