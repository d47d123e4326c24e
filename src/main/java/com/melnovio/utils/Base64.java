/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text has no line breaks.
 */
package com.melnovio.utils;

public class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data, int offset, int len) {
        return android.util.Base64.encodeToString(data, offset, len, android.util.Base64.NO_WRAP);
    }
}
