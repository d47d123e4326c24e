package com.melnovio.download;

/**
 * Callbacks for one task, given to DownloadManager.addDownloadTask; they run on the manager's
 * handler thread.
 */
public interface DownloadListener {
    void onDownloadStarted(DownloadTask task);

    void onDownloadProgress(DownloadTask task, int status, long finishedSize, long totalSize);

    void onDownloadUpdated(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadCompleted(DownloadTask task);

    void onDownloadDeleted(DownloadTask task);

    void onDownloadFailed(DownloadTask task);
}
