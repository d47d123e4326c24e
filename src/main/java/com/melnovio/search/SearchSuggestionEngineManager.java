/*
 * Holds one app-wide SearchSuggestionEngine, created with the class, so every caller shares the
 * same search and suggestion addresses.
 */
package com.melnovio.search;

public class SearchSuggestionEngineManager {

    private static final SearchSuggestionEngineManager instance = new SearchSuggestionEngineManager();

    private final SearchSuggestionEngine searchEngine = new SearchSuggestionEngine();

    public static SearchSuggestionEngineManager getInstance() {
        return instance;
    }

    public SearchSuggestionEngine getSearchEngine() {
        return searchEngine;
    }
}
