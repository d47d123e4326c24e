package com.melnovio.search;

/**
 * One row of the suggestion list: what it shows (title) and what it stands for (string).
 */
public abstract class SearchSuggestion {

    public enum Type {
        KEYWORD_SUGGESTION,
        WEB_ADDRESS_SUGGESTION
    }

    /** Receives a row's click: a keyword row is picked, a web-address row is clicked. */
    public interface Listener {
        void onSuggestionPick(SearchSuggestion suggestion);
        void onSuggestionClick(SearchSuggestion suggestion);
    }

    public abstract Type getType();

    public abstract String getTitle();

    public abstract String getString();
}
