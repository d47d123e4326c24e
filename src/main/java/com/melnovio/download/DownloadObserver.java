/*
 * Receives change notices for every download task; DownloadListActivity registers on resume,
 * unregisters on pause, and reloads its whole list on each call.
 */
package com.melnovio.download;

/**
 * Sees every task's changes, registered with DownloadManager.registerDownloadObserver.
 */
public interface DownloadObserver {
    void onDownloadTaskStatusChanged(DownloadTask task, int status);

    void onDownloadTaskDeleted(DownloadTask task);

    void onDownloadTaskError(DownloadTask task, int status);

    void onDownloadTaskExpired(DownloadTask task, int status);

    void onDownloadTaskChanged(DownloadTask task);
}
