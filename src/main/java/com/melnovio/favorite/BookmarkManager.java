package com.melnovio.favorite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's bookmarks, kept in their own preferences file as URL to title, like the history.
 * init must run once (at app start) before bookmarks are read or written.
 */
public class BookmarkManager {

    public static final String PREFERENCE_NAME = "bookmarks";

    private static BookmarkManager INSTANCE;

    private SharedPreferences mBookmarks;

    public static synchronized BookmarkManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BookmarkManager();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        if (mBookmarks == null) {
            mBookmarks = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }
}
