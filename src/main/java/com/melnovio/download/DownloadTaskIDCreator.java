/*
 * Makes the id of a task; DownloadConfig supplies one.
 */
package com.melnovio.download;

public interface DownloadTaskIDCreator {
    String createId(DownloadTask task);
}
