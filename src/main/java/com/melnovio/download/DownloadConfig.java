package com.melnovio.download;

import android.content.Context;

import com.melnovio.browser.common.SettingManager;

/**
 * What DownloadManager and DownloadOperator read while they work: the task store, the id creator,
 * the thread count, the retry limit and the save folder.
 */
public class DownloadConfig {

    private DownloadTaskIDCreator creator = new MD5DownloadTaskIDCreator();

    public static DownloadConfig getDefaultDownloadConfig(DownloadManager manager, Context context) {
        return DownloadConfigure.createDownloadConfigure(context);
    }

    public DownloadProvider getProvider(DownloadManager manager, Context context) {
        return new SQLiteDownloadProvider(context);
    }

    public int getMaxDownloadThread() {
        return 3;
    }

    public DownloadTaskIDCreator getCreator() {
        return creator;
    }

    /**
     * Read each time a task starts, so a folder chosen in the settings is used by the next download.
     */
    public String getDownloadSavePath() {
        return SettingManager.getInstance().getDownloadPath();
    }

    /**
     * DownloadOperator gives up once its retry count passes this, after waiting 10, 20 and 40 s.
     */
    public int getRetryTime() {
        return 2;
    }
}
