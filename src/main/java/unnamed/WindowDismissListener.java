/*
 * Forwards the popup's dismissal to the dismiss listener the SearchSuggestionWindow holds at that
 * moment, if any.
 */
package unnamed;

import android.widget.PopupWindow;

import com.melnovio.search.SearchSuggestionWindow;

/** Passes the popup's dismissal on to the window's own dismiss listener. */
public class WindowDismissListener implements PopupWindow.OnDismissListener {

    private final SearchSuggestionWindow window;

    public WindowDismissListener(SearchSuggestionWindow window) {
        this.window = window;
    }

    @Override
    public void onDismiss() {
        // Read at dismissal time, so a listener set after this object was built is still called.
        PopupWindow.OnDismissListener listener = SearchSuggestionWindow.getDismissListener(window);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
