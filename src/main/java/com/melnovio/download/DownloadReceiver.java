/*
 * Reacts to a received broadcast by checking the current network type. On any connection other
 * than WiFi, every task in the manager's working list is auto-paused. On WiFi, each task is
 * auto-resumed if the user setting allows it.
 */
package com.melnovio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.utils.DeviceUtils;
import com.melnovio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载监听网络状态变化
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.logDebug(TAG, "onReceive ConnectionType = " + DeviceUtils.getNetworkMainType(context).getName());

        if (DeviceUtils.getNetworkMainType(context).getValue() != DeviceUtils.ConnectionType.WIFI.getValue()) {
            List<DownloadTask> tasks = DownloadManager.getInstance().getWorkingTaskList();
            // Iterates over a copy so that pausing tasks cannot disturb the loop, even if pausing
            // changes the working list.
            for (DownloadTask task : new ArrayList<>(tasks)) {
                LogUtils.logDebug(TAG, "onReceive pause task = " + task.getStatus());
                DownloadManager.getInstance().autoPauseDownload(task, null);
            }
        } else {
            List<DownloadTask> tasks = DownloadManager.getInstance().getWorkingTaskList();
            for (DownloadTask task : new ArrayList<>(tasks)) {
                if (SettingManager.getInstance().getEnableAutoResumeDownload()) {//允许自动开始
                    LogUtils.logDebug(TAG, "onReceive resume task = " + task.getStatus());
                    DownloadManager.getInstance().autoResumeDownload(task, null);
                } else {
                    LogUtils.logDebug(TAG, "onReceive Disable auto resume!");
                    // The setting is the same for every task, so stopping at the first one means
                    // none of them is resumed.
                    break;
                }
            }
        }
    }
}
