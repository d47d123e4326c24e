/*
 * Typed wrappers over one private SharedPreferences file, opened again on each call. Every put
 * uses apply(), so a get made right afterwards already sees the new value in memory while the
 * write to disk may still be pending.
 */
package com.talbenix.sdk.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, kept in one SharedPreferences file.
 */
public class SPUtil {
    /**
     * Changing this name would strand every saved value, because reads would open a different,
     * empty file.
     */
    private static final String NAME = "talbenix_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * The default comes back only when the key is absent; reading a key with a getter of another
     * type than it was stored with throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }
}
