/*
 * Uses the MD5 helper's digest of the task URL as the id, so tasks with the same URL get the same
 * id.
 */
package com.melnovio.download;

import com.melnovio.download.util.MD5;

/**
 * 使用url的md5值做为任务id
 */
public class MD5DownloadTaskIDCreator implements DownloadTaskIDCreator{

    @Override
    public String createId(DownloadTask task) {
        return MD5.getMD5(task.getUrl());
    }
}
