/*
 * A WEB_ADDRESS_SUGGESTION that keeps a display title apart from the address returned by
 * getString; the list adapter passes in the typed text and its normalized address.
 */
package com.melnovio.search;

public class SearchSuggestionWebAddress extends SearchSuggestion {
    private final String mTitle;
    private final String mUrl;

    public SearchSuggestionWebAddress(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    @Override
    public Type getType() {
        return Type.WEB_ADDRESS_SUGGESTION;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getString() {
        return mUrl;
    }
}
