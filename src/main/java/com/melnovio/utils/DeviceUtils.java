/*
 * Reports network state, the user's country and the device id from system services; both network
 * methods go through getActiveNetwork, which yields null when the connectivity service or an
 * active network is missing.
 */
package com.melnovio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    public enum ConnectionType {
        /**
         * Each constant carries a numeric code and a lower-case label, read through getValue and
         * getName; e.g. WIFI is 1 and "wifi".
         */
        NONE(0, "none"), WIFI(1, "wifi"), MOBILE(2, "mobile"), OTHER(3, "other");

        private final int value;
        private final String name;

        ConnectionType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static ConnectionType getNetworkMainType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected, such as one still connecting, counts as
        // NONE, the same as no network at all.
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE;
            // Any other connection type, such as Ethernet, falls under OTHER.
            default:
                return ConnectionType.OTHER;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** The SIM's country, else the network's, else the locale's; upper case. */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            // An empty SIM country, as with no SIM, falls back to the network's country, then to
            // the default locale's; when all three are empty the result is empty.
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps case mapping independent of the device language, e.g. "us" always
        // becomes "US".
        return country.toUpperCase(Locale.US);
    }

    public static String getWUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
