package com.melnovio.utils;

import android.util.Patterns;

public class UrlUtils {

    /** True for text that is a web address rather than words to search for. */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String url = text.trim();
        return !url.isEmpty() && !url.contains(" ") && Patterns.WEB_URL.matcher(url).matches();
    }
}
