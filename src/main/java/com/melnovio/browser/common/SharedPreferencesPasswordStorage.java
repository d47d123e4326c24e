/*
 * Stores password entries in the private "web_data" preferences file. The host key and the value
 * are encoded the same way: UTF-8 bytes with every bit inverted, then Base64. The value is the
 * Entry first turned into a string by StringUtils. getEntry reverses this; an encoding failure
 * yields null on read or skips the write.
 */
package com.melnovio.browser.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnovio.utils.Base64;
import com.melnovio.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SharedPreferencesPasswordStorage extends PasswordStorage {
    private static final String PREFERENCE_NAME = "web_data";

    private SharedPreferences preferences;

    public SharedPreferencesPasswordStorage(Context context) {
        super();
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Entry getEntry(String host) {
        Entry entry = null;
        if (!TextUtils.isEmpty(host)) {
            String encodedHost;
            try {
                encodedHost = encodeString(host);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return entry;
            }
            entry = deserializeEntry(preferences.getString(encodedHost, ""));
        }
        return entry;
    }

    @Override
    public void saveEntry(String host, Entry entry) {
        // Empty hosts and null entries are ignored; commit writes synchronously, so the entry is
        // persisted when this returns.
        if (!TextUtils.isEmpty(host) && (entry != null)) {
            String encodedHost;
            try {
                encodedHost = encodeString(host);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            String serializedEntry = serializeEntry(entry);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(encodedHost, serializedEntry);
            editor.commit();
        }
    }

    private static Entry deserializeEntry(String serializedEntry) {
        Entry entry = null;
        if (!TextUtils.isEmpty(serializedEntry)) {
            try {
                entry = (Entry)StringUtils.convertStringToObject(decodeString(serializedEntry));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    private static String serializeEntry(Entry httpAuthEntry) {
        String serializedEntry = null;
        if (httpAuthEntry != null) {
            try {
                serializedEntry = encodeString(StringUtils.convertObjectToString(httpAuthEntry));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return serializedEntry;
    }

    /**
     * Reverses encodeString: Base64 decoding first, then the same bit inversion.
     */
    private static String decodeString(String encodedData) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(encodedData);
        xorBytes(data);
        return new String(data, "UTF-8");
    }

    private static String encodeString(String data) throws UnsupportedEncodingException {
        byte[] byteData = data.getBytes("UTF-8");
        xorBytes(byteData);
        return Base64.encode(byteData, 0 , byteData.length);
    }

    /**
     * XOR with 0xFFFFFFFF flips all bits of the promoted int, and the cast keeps the low eight, so
     * 0x41 becomes 0xBE. Applying it twice restores the input, which is why encode and decode
     * share it.
     */
    private static void xorBytes(byte[] byteData) {
        for (int i = 0; i < byteData.length; i++) {
            byteData[i] = (byte) (byteData[i] ^ 0xFFFFFFFF);
        }
    }
}
