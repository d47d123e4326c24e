/*
 * Builds a WebKit-style user agent string from the device's Android release, locale, model and
 * build ID. It fills in WebKit and browser versions read from the WebView's own user agent, using
 * fixed fallbacks when none can be read. The extracted versions are kept in static fields, so the
 * first successful read is reused for all later WebViews.
 */
package com.melnovio.browser.browserview.webview.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAgent {

    private final static String USER_AGENT_TEMPLATE = "Mozilla/5.0 (Linux; U; Android %s; %s-%s; %s Build/%s)" +
            " AppleWebKit/%s (KHTML, like Gecko) Version/%s Mobile Safari/%s";

    /**
     * Caches stay null after a failed match, so the next call tries extraction again.
     */
    private static String webKitVersion = null;
    private static String chromeVersion = null;

    private static String extractVersion(WebView webView, Pattern pattern) {
        assert pattern != null;
        String ua = webView.getSettings().getUserAgentString();
        if (ua != null) {
            Matcher matcher = pattern.matcher(ua);
            // Group 2 is the digits after the slash, so "AppleWebKit/537.36" yields "537.36". find
            // stops at the first match in the string.
            if (matcher != null && matcher.find() && matcher.groupCount() == 2) {
                return matcher.group(2);
            }
        }
        return null;
    }

    /**
     * set it a default value if extract webKit version failed
     *
     * @param webView webView
     * @return webKit version
     */
    private static String getWebKitVersion(WebView webView) {
        if (webKitVersion != null) {
            return webKitVersion;
        }

        webKitVersion = extractVersion(webView, Pattern.compile("(AppleWebKit)/([\\d\\.]+)"));
        if (webKitVersion != null) {
            return webKitVersion;
        } else {
            return "534.24";
        }
    }

    /**
     * get chrome version from ua, or default
     *
     * @param webView webView for inspector ua
     * @return chrome version
     */
    private static String getChromeVersion(WebView webView) {
        if (chromeVersion != null) {
            return chromeVersion;
        }

        // The alternation takes whichever of Version, Release or Chrome comes first in the string.
        // If "Version/4.0" precedes "Chrome/...", the result is "4.0".
        chromeVersion = extractVersion(webView, Pattern.compile("(Version|Release|Chrome)/([\\d\\.]+)"));
        if (chromeVersion != null) {
            return chromeVersion;
        } else {
            return "4.01";
        }
    }

    /**
     * get suitable useragent
     *
     * @param webView webView for get ua
     * @return useragent
     */
    public static String get(WebView webView) {
        // Each system value falls back to a fixed default when empty. For example, a locale with
        // language "en" and no country gives "en-US".
        String userSystemVersion = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "2.2" : Build.VERSION.RELEASE;

        String localeLanguage = null;
        String localeCountry = null;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            localeLanguage = locale.getLanguage();
            localeCountry = locale.getCountry();
        }
        String userSystemLanguage = TextUtils.isEmpty(localeLanguage) ? "en" : localeLanguage;
        String userSystemRegion = TextUtils.isEmpty(localeCountry) ? "US" : localeCountry;

        String deviceModelId = TextUtils.isEmpty(Build.MODEL) ? "Unknow" : Build.MODEL;

        String buildVersion = TextUtils.isEmpty(Build.ID) ? "Unknow" : Build.ID;

        // Locale.US keeps formatting independent of the device locale. The WebKit version fills
        // both the AppleWebKit and Safari slots.
        return String.format(Locale.US, USER_AGENT_TEMPLATE, userSystemVersion, userSystemLanguage, userSystemRegion,
                deviceModelId, buildVersion, getWebKitVersion(webView), getChromeVersion(webView), getWebKitVersion(webView));
    }
}
