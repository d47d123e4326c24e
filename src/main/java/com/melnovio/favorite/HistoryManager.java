package com.melnovio.favorite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pages the browser has visited, kept in their own preferences file as URL to title.
 * init must run once (at app start) before pages are added or the history is cleared.
 */
public class HistoryManager {

    public static final String PREFERENCE_NAME = "visited_history";

    private static HistoryManager INSTANCE;

    private SharedPreferences mHistory;

    public static synchronized HistoryManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HistoryManager();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        if (mHistory == null) {
            mHistory = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    /** Records a visited page; a later visit of the same URL replaces its title. */
    public void addVisitedPage(String url, String title) {
        mHistory.edit().putString(url, title != null ? title : "").apply();
    }

    public void clearHistory() {
        mHistory.edit().clear().apply();
    }
}
