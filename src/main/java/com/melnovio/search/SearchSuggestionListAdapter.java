/*
 * Keeps the list of search suggestions shown in the drop-down and serves it to a ListView through
 * the ListAdapter contract. A query goes to the current engine from SearchSuggestionEngineManager,
 * which answers through onUpdateSuggestions. Each answer replaces the list, capped at
 * getMaxSuggestionCount, and any entry that looks like a web address becomes a
 * SearchSuggestionWebAddress. Every change is announced to the one registered DataSetObserver and
 * the one DataChangeListener.
 */
package com.melnovio.search;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.melnovio.utils.StringUtils;
import com.melnovio.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionListAdapter implements ListAdapter, SearchSuggestionEngine.updateSuggestionListener {

    /**
     * Upper bound on rows kept from one engine answer; it is read through getMaxSuggestionCount so
     * that a subclass can change it.
     */
    private static final int MAX_SUGGESTION_COUNT = 20;

    private List<SearchSuggestion> suggestions = new ArrayList<>();
    private SearchSuggestion.Listener suggestionListener;
    private DataSetObserver dataSetObserver;
    private DataChangeListener dataChangeListener;

    public SearchSuggestionListAdapter(SearchSuggestion.Listener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    /**
     * Clears the old rows before asking the engine; the notify after the call publishes the
     * current list, which is empty unless the engine has already answered.
     */
    public void requestSuggestions(String query) {
        suggestions.clear();
        SearchSuggestionEngineManager.getInstance().getSearchEngine().requestSuggestions(query, this);
        notifyDataChanged();
    }

    protected int getMaxSuggestionCount() {
        return MAX_SUGGESTION_COUNT;
    }

    /**
     * Replaces the rows with at most getMaxSuggestionCount words, kept in their given order: 35
     * words keep the first 20, and 5 words keep all 5.
     */
    @Override
    public void onUpdateSuggestions(String[] words) {
        suggestions.clear();
        int cnt = Math.min(getMaxSuggestionCount(), words.length);
        for (int i = 0;i < cnt;i++) {
            addSuggestion(new SearchSuggestionKeyWord(words[i]));

        }
        notifyDataChanged();
    }

    public void addSuggestion(SearchSuggestion suggestion) {
        String url = suggestion.getString();
        if (!StringUtils.containChinese(url) && UrlUtils.isUrl(url)) {
            String normalized = normalizeUrl(url);
            // drop the trailing slash, if there is one
            String address = normalized.endsWith("/")
                    ? normalized.substring(0, normalized.length() - 1) : normalized;
            suggestion = new SearchSuggestionWebAddress(url, address);
        }
        suggestions.add(suggestion);
    }

    public void clearSuggestion() {
        suggestions.clear();
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
        if (dataChangeListener != null) {
            dataChangeListener.onChange(this);
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public interface DataChangeListener {
        void onChange(SearchSuggestionListAdapter adapter);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Ids are row positions, so they do not follow an item when the list is replaced, which
     * matches hasStableIds returning false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    protected SearchSuggestionItemView getSuggestionView(SearchSuggestion suggestion, View convertView, ViewGroup parent) {
        return SearchSuggestionItemView.create(suggestion, convertView, parent, suggestionListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchSuggestion suggestion = suggestions.get(position);
        return getSuggestionView(suggestion, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return SearchSuggestionItemView.getItemViewType(suggestions.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return SearchSuggestionItemView.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private String normalizeUrl(String url) {
        if (url.indexOf("://") == -1) {
            url = "http://" + url;
        }
        if (url.indexOf('/', 7) == -1) {
            url = url + '/';
        }
        return url;
    }

    /**
     * Only one observer is held: registering replaces the previous one, and unregistering clears
     * it whatever observer is passed.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObserver = observer;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObserver = null;
    }
}
