/*
 * Storage contract that a user of the downloader implements: saving, updating, deleting and
 * looking up tasks, plus a status-change callback and a lookup of expired records.
 */
package com.melnovio.download;

import java.util.List;

/**
 * 下载器使用者继承此接口，定制实现的方法
 */
public interface DownloadProvider {
    void saveDownloadTask(DownloadTask task);//保存
    void updateDownloadTask(DownloadTask task);//更新
    void deleteDownloadTask(DownloadTask task);//删除

    DownloadTask findDownloadTaskById(String downloadId);//根据downloadId 查询
    DownloadTask findDownloadTask(String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);//查询

    List<DownloadTask> getAllDownloadTask();//查询所有

    /**
     * Fills the two caller-supplied lists rather than returning a new one.
     */
    void getAllDownloadTask(List<DownloadTask> workingTasks, List<DownloadTask> finishedTasks);

    void notifyDownloadStatusChanged(DownloadTask task, boolean start);

    DownloadExpiredTable findDownloadExpiredById(String id);
}
