package com.melnovio.download;

import android.content.Context;

import com.melnovio.browser.common.SettingManager;

/**
 * The configuration the app hands to DownloadManager; the same as DownloadConfig.
 */
public class DownloadConfigure extends DownloadConfig {

    public static DownloadConfigure createDownloadConfigure(Context context) {
        return new DownloadConfigure();
    }

    /**
     * The folder the folder chooser opens at: the current download folder.
     */
    public static String getDownloadBasePath(Context context) {
        return SettingManager.getInstance().getDownloadPath();
    }
}
