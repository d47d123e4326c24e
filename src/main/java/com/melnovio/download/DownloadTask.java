/*
 * Holds the mutable state of one download. It is passed between the manager, the provider that
 * stores it and the operator thread, which fills in sizes, speed, mime type and save path while
 * bytes are copied.
 */
package com.melnovio.download;

import com.melnovio.utils.LogUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * 下载任务内容内容
 */
public class DownloadTask {
    /**
     * String keys, one per stored attribute; this class itself never reads them.
     */
    public static final String ID = "_id";
    public static final String URL = "_url";
    public static final String ORIGIN_NAME = "_originname";
    public static final String ACTUAL_NAME = "_actualname";
    public static final String SAVEPATH = "_savepath";
    public static final String MIMETYPE = "_mimetype";
    public static final String FINISHEDSIZE = "_finishedsize";
    public static final String TOTALSIZE = "_totalsize";
    public static final String STATUS = "_status";
    public static final String DATE = "_date";


    /**
     * Each status is a distinct power of two from 1 to 64, so several can be combined in one int
     * mask.
     */
    public static final int STATUS_PENDDING = 1;
    public static final int STATUS_RUNNING = 1 << 1;
    public static final int STATUS_PAUSED = 1 << 2;
    public static final int STATUS_DELETED = 1 << 3;
    public static final int STATUS_FINISHED = 1 << 4;
    public static final int STATUS_ERROR = 1 << 5;
    public static final int STATUS_PAUSED_AUTO = 1 << 6;

    private String id;
    private String originFileName;
    private String actualFileName;
    private String url;
    private String mimeType;
    private String downloadSavePath;
    /**
     * Time of the last progress report, set by the operator from System.currentTimeMillis.
     */
    private long preUpdateTime;
    private long downloadFinishedSize;
    private String mediaKey;
    private long downloadTotalSize;
    private long downloadSpeed;
    private Date downloadFinishTime;
    private int status;
    /**
     * Extra HTTP headers that the operator copies onto each connection; the map is created in the
     * constructor and never replaced.
     */
    private HashMap<String, String> requestHeaders;
    private int sourceType;
    private int expiredCount = 0; // 过期次数

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public DownloadTask() {
        preUpdateTime = 0;
        downloadFinishedSize = 0;
        downloadTotalSize = 0;
        status = STATUS_PENDDING;
        requestHeaders = new HashMap<String, String>();
        sourceType = -1;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the url, so two tasks with different ids but the same url
        // count as equal; url must be set before either method is called.
        if (o == null || !(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        return url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginFileName() {
        return originFileName;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    public String getActualFileName() {
        return actualFileName;
    }

    public void setActualFileName(String actualFileName) {
        this.actualFileName = actualFileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String savePath) {
        this.downloadSavePath = savePath;
    }

    public long getDownloadFinishedSize() {
        return downloadFinishedSize;
    }

    /**
     * Only raises the value, e.g. at 500 a call with 300 leaves 500, so late or repeated reports
     * cannot move progress backwards.
     */
    public void setDownloadFinishedSize(long finishedSize) {
        if (finishedSize > this.downloadFinishedSize) {
            this.downloadFinishedSize = finishedSize;
        }
    }

    /**
     * Sets the value unconditionally; this is the only way to lower it, and the operator uses it
     * to restart from byte 0.
     */
    public void setDownloadFinishedSizeForce(long finishedSize) {
        this.downloadFinishedSize = finishedSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    public void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }

    public long getPreUpdateTime() {
        return preUpdateTime;
    }

    public void setPreUpdateTime(long preUpdateTime) {
        this.preUpdateTime = preUpdateTime;
    }

    public Date getDownloadFinishTime() {
        return downloadFinishTime;
    }

    public void setDownloadFinishTime(Date downloadFinishTime) {
        this.downloadFinishTime = downloadFinishTime;
    }


    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Every call is logged, including the ones that are ignored.
        LogUtils.logError("DownloadTask", "Status change from " + this.status + " to " + status);

        // Moving between manual and automatic pause is ignored: a task at PAUSED stays PAUSED when
        // PAUSED_AUTO arrives, and the reverse also holds. Any other change is applied.
        if ((this.status == DownloadTask.STATUS_PAUSED && status == DownloadTask.STATUS_PAUSED_AUTO)
                || (this.status == DownloadTask.STATUS_PAUSED_AUTO && status == DownloadTask.STATUS_PAUSED)) {
        } else {
            this.status = status;
        }
    }

    public void setRequestHead(String key, String value) {
        this.requestHeaders.put(key, value);
    }

    /**
     * Merges into the existing headers rather than replacing them; a key that is already present
     * is overwritten.
     */
    public void setRequestHeads(HashMap<String, String> headers) {
        this.requestHeaders.putAll(headers);
    }

    /**
     * Returns the live map, so changes made through it affect later connections.
     */
    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    /**
     * Adds one to the expiry count; nothing in this class resets it.
     */
    public void increaseExpiredCount(){
        expiredCount ++;
    }

    public int getExpiredCount(){
        return expiredCount;
    }
}
