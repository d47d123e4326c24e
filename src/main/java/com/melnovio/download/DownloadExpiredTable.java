package com.melnovio.download;

/**
 * A stored record of a task's expiries, as DownloadProvider.findDownloadExpiredById returns it.
 */
public class DownloadExpiredTable {
}
