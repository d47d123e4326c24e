/*
 * Wraps a PopupWindow around an inflated layout whose ListView shows a
 * SearchSuggestionListAdapter. Construction binds the list to the adapter and registers this
 * window as the adapter's data change listener, replacing any window registered before. dismiss
 * always clears the adapter first, then hides the popup if it is showing. The static accessors let
 * other classes read and replace the private fields.
 */
package com.melnovio.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melnovio.videomax.R;

import unnamed.AdapterChangeListener;
import unnamed.WindowDismissListener;
import unnamed.DropDownRunnable;

public class SearchSuggestionWindow {

    private PopupWindow popupWindow;
    private final View contentView;
    private final ListView listView;
    private final SearchSuggestionListAdapter adapter;
    /**
     * Held here rather than set on the PopupWindow, whose own dismiss listener is the
     * WindowDismissListener made in the constructor; other code reads it through
     * getDismissListener.
     */
    private PopupWindow.OnDismissListener dismissListener;

    // Accessors used by the listener classes
    public static PopupWindow setPopupWindow(SearchSuggestionWindow window, PopupWindow popupWindow) {
        window.popupWindow = popupWindow;
        return popupWindow;
    }

    public static SearchSuggestionListAdapter getAdapter(SearchSuggestionWindow window) {
        return window.adapter;
    }

    public static ListView getListView(SearchSuggestionWindow window) {
        return window.listView;
    }

    public static PopupWindow.OnDismissListener getDismissListener(SearchSuggestionWindow window) {
        return window.dismissListener;
    }

    public static PopupWindow getPopupWindow(SearchSuggestionWindow window) {
        return window.popupWindow;
    }

    protected SearchSuggestionWindow(Context context, SearchSuggestionListAdapter adapter, boolean wrapContentHeight) {
        this.adapter = adapter;
        adapter.setDataChangeListener(new AdapterChangeListener(this));
        // Inflated with no parent, so the size given to the PopupWindow decides the layout size.
        contentView = LayoutInflater.from(context).inflate(R.layout.search_suggestion, null, false);
        listView = (ListView) contentView.findViewById(R.id.suggestion_list);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                wrapContentHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        // Lets the popup work alongside the soft keyboard: it resizes when the keyboard opens and
        // does not change whether the keyboard is shown.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setOnDismissListener(new WindowDismissListener(this));
    }

    /**
     * A popup that is already showing is moved to the anchor at full size in place. Otherwise
     * showing is posted to the anchor's message queue, so it runs on the UI thread after the
     * current work.
     */
    public void showAsDropDown(View anchor) {
        if (this.popupWindow.isShowing()) {
            popupWindow.update(anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            anchor.post(new DropDownRunnable(this, anchor));
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public static SearchSuggestionWindow createSuggestionWindow(Context context, SearchSuggestionListAdapter adapter, boolean wrapContentHeight) {
        return new SearchSuggestionWindow(context, adapter, wrapContentHeight);
    }

    public void dismiss() {
        adapter.clearSuggestion();
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public ListView getContentView() {
        return listView;
    }

}
