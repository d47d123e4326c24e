package com.melnovio.videomax.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app facts kept in preferences: whether this is the first launch and the statistics key
 * time chosen then.
 */
public class SettingHelper {

    private static final String PREFERENCE_NAME = "setting_helper";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_BD_KEY = "bd_key";

    private final SharedPreferences preferences;

    public SettingHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True only for the first call after install; the answer is then recorded.
     */
    public boolean isFirstLaunch() {
        boolean first = preferences.getBoolean(KEY_FIRST_LAUNCH, true);
        if (first) {
            preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        }
        return first;
    }

    public void setBdKey(String key) {
        preferences.edit().putString(KEY_BD_KEY, key).apply();
    }

    public String getBdKey() {
        return preferences.getString(KEY_BD_KEY, null);
    }
}
