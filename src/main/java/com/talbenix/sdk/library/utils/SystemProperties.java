package com.talbenix.sdk.library.utils;

/**
 * Reads a system property through the hidden android.os.SystemProperties; "" when it can't.
 */
public class SystemProperties {
    public static String get(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
