/*
 * A keyword suggestion whose title and string are both the keyword, so the row shows exactly what
 * it stands for.
 */
package com.melnovio.search;

public class SearchSuggestionKeyWord extends SearchSuggestion {
    private final String mKeyword;

    public SearchSuggestionKeyWord(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public Type getType() {
        return Type.KEYWORD_SUGGESTION;
    }

    @Override
    public String getTitle() {
        return mKeyword;
    }

    @Override
    public String getString() {
        return mKeyword;
    }
}
