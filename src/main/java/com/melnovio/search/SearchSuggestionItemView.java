/*
 * Builds and recycles suggestion rows for a list adapter; the view-type methods give each
 * SearchSuggestion.Type its own view type.
 */
package com.melnovio.search;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A suggestion row: a keyword shows as plain text, a web address shows its title over the address
 * in link colour. A click hands the row's suggestion to the listener.
 */
public class SearchSuggestionItemView extends TextView implements View.OnClickListener {

    private SearchSuggestion suggestion;
    private SearchSuggestion.Listener listener;

    private SearchSuggestionItemView(Context context) {
        super(context);
        // 12 dp in pixels for this screen; the cast drops any fraction, e.g. 12 dp at density 1.5
        // is 18 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);
        setOnClickListener(this);
    }

    public static SearchSuggestionItemView create(SearchSuggestion suggestion, View convertView,
            ViewGroup parent, SearchSuggestion.Listener listener) {
        // A recycled row is reused only when it is one of these; its suggestion, listener, colour
        // and text are all set again below, so nothing from its old suggestion remains.
        SearchSuggestionItemView view = convertView instanceof SearchSuggestionItemView
                ? (SearchSuggestionItemView) convertView : new SearchSuggestionItemView(parent.getContext());
        view.suggestion = suggestion;
        view.listener = listener;
        if (suggestion.getType() == SearchSuggestion.Type.WEB_ADDRESS_SUGGESTION) {
            view.setTextColor(Color.rgb(0x1a, 0x5f, 0xb4));
            view.setText(suggestion.getTitle() + "\n" + suggestion.getString());
        } else {
            view.setTextColor(Color.BLACK);
            view.setText(suggestion.getTitle());
        }
        return view;
    }

    /**
     * Ordinals run from 0 to getViewTypeCount() - 1, the range an adapter's view types must stay
     * in; KEYWORD_SUGGESTION is 0 and WEB_ADDRESS_SUGGESTION is 1.
     */
    public static int getItemViewType(SearchSuggestion suggestion) {
        return suggestion.getType().ordinal();
    }

    public static int getViewTypeCount() {
        return SearchSuggestion.Type.values().length;
    }

    @Override
    public void onClick(View v) {
        // A row built with a null listener ignores clicks.
        if (listener == null) {
            return;
        }
        if (suggestion.getType() == SearchSuggestion.Type.WEB_ADDRESS_SUGGESTION) {
            listener.onSuggestionClick(suggestion);
        } else {
            listener.onSuggestionPick(suggestion);
        }
    }
}
