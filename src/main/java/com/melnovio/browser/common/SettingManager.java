/*
 * Keeps browser settings in one private SharedPreferences file, backed by a Bundle of defaults
 * that supplies any value not yet stored. getInstance gives the single object, and init must run
 * before any getter or setter because the preferences and defaults stay null until then. Typed
 * setters write with apply and then notify one Listener with the changed key. The same Listener
 * also receives action keys that are never stored, such as the cache-clearing request. Five
 * feature switches are cached in fields, loaded in init and written together by updateSwitchers; a
 * country code change also notifies every registered OnCountryChangeListener.
 */
package com.melnovio.browser.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.melnovio.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingManager";

    /**
     * Preference keys; this class never writes the two ACTION_ keys and only sends them to the
     * Listener as events.
     */
    public static class SettingKey {
        public final static String ENABLE_AD_SDK = "spd_enable_ad_sdk";
        public final static String ENABLE_ROOT = "spd_enable_root";
        public final static String ENABLE_DEVICE_MANAGER = "spd_enable_device_manager";
        public final static String ENABLE_EVENT_STATICS = "spd_enable_event_statics";
        public final static String ENABLE_SPDL_AND_NAVI_PUSH = "spd_enable_spdl_and_navi_push";
        public final static String BLOCK_NETWORK_IMG = "spd_block_img";
        public final static String INSTALLED_SHORTCUT = "install_shortcut";
        public final static String NOTIFICATION = "spd_notification";
        public final static String GEO_LOCATION = "spd_geo_location";
        public final static String SAVE_FORMDATA = "spd_save_formdata";
        public final static String SAVE_PASSWORD = "spd_save_passwd";
        public final static String TEXTSIZE = "spd_text_size";
        public final static String INCOGNITO = "spd_incognito";
        public final static String ENABLE_INCOGNITO_COUNT = "spd_enable_incognito_count";
        public final static String DOWNLOAD_PATH = "spd_download_path";
        public final static String ENABLE_AUTO_RESUME_DOWNLOAD = "spd_enable_auto_resume_download";
        public final static String ENABLE_AD_POPUP = "spd_enable_ad_pop";
        public final static String SETTODEFAULT = "spd_set_to_default";
        public final static String CLEAR_CACHE = "spd_clear_cache";
        public final static String CLEAR_COOKIES = "spd_clear_cookies";
        public final static String CLEAR_HISTORY = "spd_clear_history";
        public final static String CLEAR_PWD_AND_FORM_DATA = "spd_clear_passwd_and_formdata";
        public final static String COUNTRY_CODE = "country_code";
        public final static String AGE_GATE = "age_gate";
        public final static String RATE_DONE = "rate_done";
        public final static String RATE_COUNT = "rate_count";

        public final static String ACTION_SPD_CLEAR_PASSWD_AND_FORM_DATA = "action_spd_clear_pwd_form_data";
        public final static String ACTION_SPD_CLEAR_WEBVIEW_CACHE = "action_spd_clear_webview_cache";
        public final static String ENABLE_PLAYER = "enable_player";
        public final static String SHOW_VIDEO_DOWNLOAD_HINT = "spd_video_download_hint";
    }

    private static SettingManager INSTANCE;
    public static final String PREFERENCE_NAME = "spd_setting_data";

    /**
     * Text size percentages; TEXTSIZE is stored as a string, so its default is "100" and
     * getTextSize parses it back.
     */
    public static int TEXT_SIZE_SMALL = 75;
    public static int TEXT_SIZE_NORMAL = 100;
    public static int TEXT_SIZE_LARGE = 125;

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static final String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "VideoMax" + File.separator + "download";
    public static String DEFAULT_COUNTRY_CODE = "auto";

    private SharedPreferences mUserSetting;
    /**
     * Fallback values for getBoolean, getInt and getString; keys without an entry here fall back
     * to false, 0 or "".
     */
    private Bundle defaultSettings;

    /**
     * Cached switches; these initial values match the defaults init reads with, and they hold
     * until init or updateSwitchers runs.
     */
    private boolean mAdSdkEnabled = true;
    private boolean mRootEnabled = false;
    private boolean mDeviceManagerEnabled = true;
    private boolean mEventStaticsEnabled = true;
    private boolean mSpdlAndNaviPushEnabled = true;

    /**
     * Listeners are notified in registration order; register keeps duplicates out.
     */
    private ArrayList<OnCountryChangeListener> mCountryChangeListeners = new ArrayList<>();

    public interface OnCountryChangeListener {
        void onCountryChanged(String code);
    }

    public boolean isAdSdkEnabled() {
        return mAdSdkEnabled;
    }

    public boolean isRootEnabled() {
        return mRootEnabled;
    }

    public boolean isDeviceManagerEnabled() {
        return mDeviceManagerEnabled;
    }

    public boolean isEventStaticsEnabled() {
        return mEventStaticsEnabled;
    }

    public boolean isSpdlAndNaviPushEnabled() {
        return mSpdlAndNaviPushEnabled;
    }

    /**
     * The fields change at once while the disk write happens asynchronously through apply. Unlike
     * the typed setters, this notifies no Listener.
     */
    public void updateSwitchers(boolean adSdkEnabled, boolean rootEnabled, boolean deviceManagerEnabled, boolean eventStaticsEnabled, boolean spdlAndNaviPushEnabled) {
        SharedPreferences.Editor editor = mUserSetting.edit();
        mAdSdkEnabled = adSdkEnabled;
        mRootEnabled = rootEnabled;
        mDeviceManagerEnabled = deviceManagerEnabled;
        mEventStaticsEnabled = eventStaticsEnabled;
        mSpdlAndNaviPushEnabled = spdlAndNaviPushEnabled;

        editor.putBoolean(SettingKey.ENABLE_AD_SDK, mAdSdkEnabled);
        editor.putBoolean(SettingKey.ENABLE_ROOT, mRootEnabled);
        editor.putBoolean(SettingKey.ENABLE_DEVICE_MANAGER, mDeviceManagerEnabled);
        editor.putBoolean(SettingKey.ENABLE_EVENT_STATICS, mEventStaticsEnabled);
        editor.putBoolean(SettingKey.ENABLE_SPDL_AND_NAVI_PUSH, mSpdlAndNaviPushEnabled);
        editor.apply();
    }

    public boolean isAgeGateEnabled() {
        return getBoolean(SettingKey.AGE_GATE);
    }

    public void setAgeGateEnable(boolean ageGate) {
        mUserSetting.edit().putBoolean(SettingKey.AGE_GATE, ageGate).apply();
    }

    /**
     * contains uses equals, so registering the same listener twice leaves one entry and one
     * callback per change.
     */
    public void registerCountryChangeListener(OnCountryChangeListener listener) {
        if (!mCountryChangeListeners.contains(listener)) {
            mCountryChangeListeners.add(listener);
        }
    }

    public void unregisterCountryChangeListener(OnCountryChangeListener listener) {
        if (mCountryChangeListeners.contains(listener)) {
            mCountryChangeListeners.remove(listener);
        }
    }

    public interface Listener {
        void onSettingChanged(String key);
    }

    /**
     * A no-op default lets setters work before setListener is called. setListener can still pass
     * null, which is why each call site checks.
     */
    private Listener listener = new Listener() {
        @Override
        public void onSettingChanged(String key) {

        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Guards init so the first context wins; later calls with another context are ignored.
     */
    private boolean initialized = false;

    /**
     * Synchronized so concurrent first calls share one instance; init itself is not synchronized.
     */
    public static synchronized SettingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SettingManager();
        }
        return INSTANCE;
    }

    public void init(Context ctx) {
        if (!initialized) {
            mUserSetting = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            LogUtils.logDebug(TAG, "mUserSetting:" + mUserSetting);
            defaultSettings = new Bundle();
            defaultSettings.putString(SettingKey.TEXTSIZE, String.valueOf(TEXT_SIZE_NORMAL));
            defaultSettings.putBoolean(SettingKey.BLOCK_NETWORK_IMG, false);
            defaultSettings.putBoolean(SettingKey.NOTIFICATION, true);
            defaultSettings.putBoolean(SettingKey.SETTODEFAULT, false);
            defaultSettings.putBoolean(SettingKey.SAVE_FORMDATA, true);
            defaultSettings.putBoolean(SettingKey.SAVE_PASSWORD, true);
            defaultSettings.putBoolean(SettingKey.GEO_LOCATION, true);
            defaultSettings.putBoolean(SettingKey.INCOGNITO, false);
            defaultSettings.putString(SettingKey.DOWNLOAD_PATH, DEFAULT_DOWNLOAD_PATH);
            defaultSettings.putBoolean(SettingKey.ENABLE_AD_POPUP, false);
            defaultSettings.putInt(SettingKey.ENABLE_INCOGNITO_COUNT, 0);
            defaultSettings.putBoolean(SettingKey.CLEAR_HISTORY, true);
            defaultSettings.putBoolean(SettingKey.CLEAR_CACHE, true);
            defaultSettings.putBoolean(SettingKey.CLEAR_COOKIES, false);
            defaultSettings.putBoolean(SettingKey.CLEAR_PWD_AND_FORM_DATA, false);
            defaultSettings.putBoolean(SettingKey.SHOW_VIDEO_DOWNLOAD_HINT, false);
            defaultSettings.putBoolean(SettingKey.INSTALLED_SHORTCUT, false);
            defaultSettings.putBoolean(SettingKey.ENABLE_AUTO_RESUME_DOWNLOAD, true);
            defaultSettings.putString(SettingKey.COUNTRY_CODE, DEFAULT_COUNTRY_CODE);
            defaultSettings.putBoolean(SettingKey.AGE_GATE, false);
            defaultSettings.putBoolean(SettingKey.RATE_DONE, false);
            defaultSettings.putInt(SettingKey.RATE_COUNT, 0);
            defaultSettings.putBoolean(SettingKey.ENABLE_PLAYER, false);
            initialized = true;

            // Missing keys take the same defaults as the field initializers; for example,
            // ENABLE_ROOT reads false when never stored.
            mAdSdkEnabled = mUserSetting.getBoolean(SettingKey.ENABLE_AD_SDK, true);
            mRootEnabled = mUserSetting.getBoolean(SettingKey.ENABLE_ROOT, false);
            mDeviceManagerEnabled = mUserSetting.getBoolean(SettingKey.ENABLE_DEVICE_MANAGER, true);
            mEventStaticsEnabled = mUserSetting.getBoolean(SettingKey.ENABLE_EVENT_STATICS, true);
            mSpdlAndNaviPushEnabled = mUserSetting.getBoolean(SettingKey.ENABLE_SPDL_AND_NAVI_PUSH, true);
        }
    }

    /**
     * Forwards preference changes to the Listener, but only after this object is registered with
     * the preferences file, which init does not do.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (listener != null) {
            listener.onSettingChanged(key);
        }
    }

    public String getCountryCode() {
        return getString(SettingKey.COUNTRY_CODE);
    }

    public boolean contains(String key) {
        return mUserSetting.contains(key);
    }

    /**
     * Lookup order is stored value, then Bundle default, then false. SAVE_PASSWORD reads true on a
     * fresh install, while an unknown key reads false.
     */
    public boolean getBoolean(String key) {
        return mUserSetting.getBoolean(key, defaultSettings.getBoolean(key, false));
    }

    public void setBoolean(String key, boolean value) {
        mUserSetting.edit().putBoolean(key, value).apply();
        if (listener != null) {
            listener.onSettingChanged(key);
        }
    }

    /**
     * Same lookup order for ints; RATE_COUNT reads 0 until set.
     */
    public int getInt(String key) {
        return mUserSetting.getInt(key, defaultSettings.getInt(key, 0));
    }

    public void setInt(String key, int value) {
        mUserSetting.edit().putInt(key, value).apply();
        if (listener != null) {
            listener.onSettingChanged(key);
        }
    }

    /**
     * A key with no string default reads "" rather than null when nothing is stored.
     */
    public String getString(String key) {
        String def = defaultSettings.getString(key);
        if (def == null) {
            def = "";
        }
        return mUserSetting.getString(key, def);
    }

    public void setString(String key, String value) {
        // Only a real country change notifies the country listeners. Going from "auto" to "us"
        // fires both the Listener and each country listener, while setting "auto" again takes the
        // plain branch and fires only the Listener.
        if (key.equals(SettingKey.COUNTRY_CODE) && !getCountryCode().equals(value)) {
            mUserSetting.edit().putString(key, value).apply();
            if (listener != null) {
                listener.onSettingChanged(key);
            }
            // The local variable shadows the field listener; country listeners run after the
            // settings Listener, in registration order.
            for (int i = 0; i < mCountryChangeListeners.size(); i++) {
                OnCountryChangeListener listener = mCountryChangeListeners.get(i);
                if (listener != null) {
                    listener.onCountryChanged(value);
                }
            }
        } else {
            mUserSetting.edit().putString(key, value).apply();
            if (listener != null) {
                listener.onSettingChanged(key);
            }
        }
    }

    public boolean getBlockImage() {
        return getBoolean(SettingKey.BLOCK_NETWORK_IMG);
    }

    public void setBlockImage(boolean val) {
        setBoolean(SettingKey.BLOCK_NETWORK_IMG, val);
    }

    public boolean getEnableNotification() {
        return getBoolean(SettingKey.NOTIFICATION);
    }

    public void setEnableNotification(boolean val) {
        setBoolean(SettingKey.NOTIFICATION, val);
    }

    public boolean getEnableAutoResumeDownload() {
        return getBoolean(SettingKey.ENABLE_AUTO_RESUME_DOWNLOAD);
    }

    public void setEnableAutoResumeDownload(boolean val) {
        setBoolean(SettingKey.ENABLE_AUTO_RESUME_DOWNLOAD, val);
    }

    public boolean getSaveFormData() {
        return getBoolean(SettingKey.SAVE_FORMDATA);
    }

    public void setSaveFormData(boolean val) {
        setBoolean(SettingKey.SAVE_FORMDATA, val);
    }

    public void setSavePassword(boolean val) {
        setBoolean(SettingKey.SAVE_PASSWORD, val);
    }

    public boolean getSavePassword() {
        return getBoolean(SettingKey.SAVE_PASSWORD);
    }

    public boolean getGeoLocation() {
        return getBoolean(SettingKey.GEO_LOCATION);
    }

    public void setGeoLocation(boolean val) {
        setBoolean(SettingKey.GEO_LOCATION, val);
    }

    /**
     * Throws NumberFormatException if the stored string is not an integer; the default "100"
     * yields 100.
     */
    public int getTextSize() {
        return Integer.parseInt(getString(SettingKey.TEXTSIZE));
    }

    public boolean getEnableIncognito() {
        return getBoolean(SettingKey.INCOGNITO);
    }

    public void setEnableIncognito(boolean val) {
        setBoolean(SettingKey.INCOGNITO, val);
    }

    public String getDownloadPath() {
        return getString(SettingKey.DOWNLOAD_PATH);
    }

    /**
     * Goes through setString's plain branch, so it writes the value and notifies the Listener.
     */
    public void setDownloadPath(String val) {
        setString(SettingKey.DOWNLOAD_PATH, val);
    }

    /**
     * Only signals the Listener with an action key; nothing is stored here.
     */
    public void webviewClearCache() {
        if (listener != null) {
            listener.onSettingChanged(SettingKey.ACTION_SPD_CLEAR_WEBVIEW_CACHE);
        }
    }

    public void webviewClearPasswdAndFormData() {
        if (listener != null) {
            listener.onSettingChanged(SettingKey.ACTION_SPD_CLEAR_PASSWD_AND_FORM_DATA);
        }
    }

    /**
     * Resets only these nine values, each with its own write and Listener callback. The CLEAR_
     * flags, country code, age gate, rate values and cached switches keep their current values.
     */
    public void restoreDefault() {
        setString(SettingKey.DOWNLOAD_PATH, DEFAULT_DOWNLOAD_PATH);
        setString(SettingKey.TEXTSIZE, String.valueOf(TEXT_SIZE_NORMAL));
        setBoolean(SettingKey.BLOCK_NETWORK_IMG, false);
        setBoolean(SettingKey.NOTIFICATION, true);
        setBoolean(SettingKey.SAVE_FORMDATA, true);
        setBoolean(SettingKey.SAVE_PASSWORD, true);
        setBoolean(SettingKey.GEO_LOCATION, true);
        setBoolean(SettingKey.INCOGNITO, false);
        setInt(SettingKey.ENABLE_INCOGNITO_COUNT, 0);
    }

    /**
     * Reads the stored flag only; nothing is cleared here.
     */
    public boolean clearHistory() {
        return getBoolean(SettingKey.CLEAR_HISTORY);
    }

    public void setClearHistory(boolean val) {
        setBoolean(SettingKey.CLEAR_HISTORY, val);
    }

    public boolean clearCache() {
        return getBoolean(SettingKey.CLEAR_CACHE);
    }

    public void setClearCache(boolean val) {
        setBoolean(SettingKey.CLEAR_CACHE, val);
    }

    public boolean clearCookies() {
        return getBoolean(SettingKey.CLEAR_COOKIES);
    }

    public void setClearCookies(boolean val) {
        setBoolean(SettingKey.CLEAR_COOKIES, val);
    }

    public boolean clearPasswdAndFormData() {
        return getBoolean(SettingKey.CLEAR_PWD_AND_FORM_DATA);
    }

    public void setClearPasswdAndFormData(boolean val) {
        setBoolean(SettingKey.CLEAR_PWD_AND_FORM_DATA, val);
    }

}
