/*
 * Runs one download task on a worker thread: run opens an HTTP connection through
 * createConnection, opens the local file through openDownloadFile at the offset already finished,
 * then copies the response body into it while polling pause and cancel flags that other threads
 * set. Start, resume, progress, pause, cancel, completion, expiry and failure are reported back
 * through DownloadManager. The task object carries the shared state: finished and total size,
 * speed, status, mime type and save path. An IOException leads to a limited number of retries with
 * doubling delays, and each retry reconnects from the current finished size.
 */
package com.melnovio.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melnovio.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadOperator implements Runnable {
    private static final String TAG = "DownloadOperator";
    /**
     * Minimum gap between progress reports; the read loop reports only once more than this many
     * milliseconds have passed.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private DownloadTask task;
    private DownloadManager downloadManager;
    private String absoluteFilePath;

    /**
     * Set from other threads and polled by run between reads; volatile so the worker sees the
     * change without locking.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    /**
     * Count of consecutive failed attempts; it is reset to 0 whenever a chunk reaches the file, so
     * only failures without progress add up toward the retry limit.
     */
    private int retryCount;

    DownloadOperator(DownloadManager downloadManager, DownloadTask task) {
        this.downloadManager = downloadManager;
        this.task = task;
        this.retryCount = 0;
    }

    void pause() {
        synchronized (this) {
            if (!paused) {
                paused = true;
            }
        }
    }

    void resume() {
        synchronized (this) {
            if (paused) {
                paused = false;
            }
        }
    }

    void cancel() {
        // Setting paused as well stops the read loop through the same checks; the end of run tests
        // cancelled first, so the outcome is still reported as a cancel.
        paused = true;
        cancelled = true;
    }

    @Override
    public void run() {
        // Each pass is one attempt; an IOException that may be retried starts the next pass
        while (true) {
            // Declared inside the loop and null until opened, so the finally block closes only
            // what this attempt created, before any retry begins.
            HttpURLConnection connection = null;
            InputStream inStream = null;
            RandomAccessFile ranFile = null;

            try {
                // task finished
                if (task.getDownloadTotalSize() > 0 && task.getDownloadFinishedSize() == task.getDownloadTotalSize()) {
                    downloadManager.notifyDownloadCompleted(task, this);
                    return;
                }

                if (paused) {
                    downloadManager.notifyDownloadPaused(task, this);
                    return;
                }

                if (cancelled) {
                    downloadManager.notifyDownloadCanceled(task, this);
                    return;
                }

                // ---1. 连接URL--
                connection = createConnection(task);

                connection.connect();

                if (!TextUtils.isEmpty(connection.getContentType())) {
                    task.setMimeType(connection.getContentType());
                }

                // A server that ignores Range answers 200 with the whole file, so it is written
                // again from the start.
                if (task.getDownloadFinishedSize() > 0
                        && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The forced setter is needed because setDownloadFinishedSize never lowers the
                    // value.
                    task.setDownloadFinishedSizeForce(0);
                }

                // ---2. 打开文件--
                ranFile = openDownloadFile();
                task.setDownloadSavePath(absoluteFilePath);

                if (paused) {
                    downloadManager.notifyDownloadPaused(task, this);
                    return;
                }

                if (cancelled) {
                    downloadManager.notifyDownloadCanceled(task, this);
                    return;
                }

                task.setStatus(DownloadTask.STATUS_RUNNING);

                downloadManager.notifyDownloadStarted(task, this);

                // -------3. 读取文件--
                inStream = connection.getInputStream();

                byte[] buf = new byte[8192];

                long previousFileSize = task.getDownloadFinishedSize();
                int readed = 0;
                long curTime = System.currentTimeMillis();

                // Resumed is announced only when earlier bytes exist, e.g. a finished size of 4096
                // after a pause; a fresh download gets only the start notice.
                if (!cancelled && !paused && previousFileSize > 0) {
                    downloadManager.notifyDownloadResumed(task, this);
                }

                long totalReaded = previousFileSize;
                while (!cancelled && !paused && ((readed = inStream.read(buf)) != -1)) {
                    // A flag set while read was blocked drops this chunk unwritten, which keeps
                    // the finished size equal to the bytes on disk.
                    if (paused || cancelled) {
                        break;
                    }
                    ranFile.write(buf, 0, readed);
                    this.retryCount = 0;

                    totalReaded += readed;

                    long interval = System.currentTimeMillis() - curTime;
                    if (interval > PROGRESS_INTERVAL_MS) {
                        // Bytes since the last report are scaled to a per-second rate, e.g. 300000
                        // bytes over 1500 ms gives 200000.
                        long speed = (totalReaded - previousFileSize) * 1000 / interval;
                        previousFileSize = totalReaded;

                        curTime = System.currentTimeMillis();
                        task.setPreUpdateTime(curTime);
                        task.setDownloadSpeed(speed);
                        task.setDownloadFinishedSize(totalReaded);

                        downloadManager.notifyDownloadProgress(task, totalReaded, speed);
                    }

                }

                // Records the bytes read since the last progress report; the setter only ever
                // raises the value.
                task.setDownloadFinishedSize(totalReaded);

                if (cancelled) {
                    downloadManager.notifyDownloadCanceled(task, this);
                } else if (paused) {
                    downloadManager.notifyDownloadPaused(task, this);
                } else {
                    downloadManager.notifyDownloadCompleted(task, this);
                }

            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.logDebug(TAG, "run IOException task = " + task.getActualFileName());
                // HttpURLConnection raises FileNotFoundException for a reply such as 404, and
                // RandomAccessFile raises it when the file cannot be opened; either case goes to
                // handleDownloadExpired without a retry.
                if (e instanceof FileNotFoundException) {
                    downloadManager.handleDownloadExpired(task, e);
                }
                else if(retryCount > this.downloadManager.getConfig().getRetryTime()){
                    downloadManager.handleDownloadFailure(task, e);
                } else {
                    LogUtils.logDebug(TAG, "run IOException tryTimes = " + retryCount);
                    // The backoff doubles with each retry, 10 s, then 20 s, then 40 s for
                    // retryCount 0, 1 and 2; the finally block still runs before continue.
                    SystemClock.sleep(10000 * Math.round(Math.pow(2.0, retryCount)));
                    retryCount++;
                    continue;
                }
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ranFile != null) {
                    try {
                        ranFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Every path that does not continue ends the worker here.
            return;
        }
    }

    /**
     * 打开文件
     */
    private RandomAccessFile openDownloadFile() throws IOException {

        String localFileName = task.getActualFileName();
        File file = new File(downloadManager.getConfig().getDownloadSavePath(), localFileName);
        // If mkdirs fails, an IOException is thrown, and run treats it as a retryable error.
        if (!file.getParentFile().isDirectory()) {
            boolean creatSuccess = file.getParentFile().mkdirs();
            if (!creatSuccess) {
                throw new IOException("cannot create download folder");
            }
        }
        // Kept so that run can record the save path on the task.
        absoluteFilePath = file.getAbsolutePath();

        RandomAccessFile ranFile = new RandomAccessFile(file, "rw");
        // Seeking to the finished size makes resumed bytes land after those already on disk,
        // matching the Range header sent (a 200 reply to it has reset the size to 0 in run).
        if (task.getDownloadFinishedSize() != 0) {
            ranFile.seek(task.getDownloadFinishedSize());
        }
        return ranFile;
    }

    /**
     * 连接URL
     */
    private HttpURLConnection createConnection(DownloadTask task) throws IOException {
        URL url = new URL(task.getUrl());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);

        HashMap<String, String> headers = task.getRequestHeaders();

        if (headers != null && !headers.isEmpty()) {
            Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }

        if (task.getDownloadFinishedSize() != 0) {
            // An open-ended range asks for everything from the first missing byte, e.g.
            // bytes=4096- after 4096 bytes are saved.
            urlConnection.setRequestProperty("Range", "bytes=" + task.getDownloadFinishedSize() + "-");
        }

        // A default agent is added only when the caller supplied none.
        if (!task.getRequestHeaders().containsKey("User-Agent")) {
            urlConnection.addRequestProperty("User-Agent", "curl/7.37.1");
        }

        // Reading the response code and content length here makes the connection send its request,
        // so every request header must already be set above this point.
        LogUtils.logDebug(TAG, "url=" + task.getUrl()
                + ", contentLength=" + urlConnection.getContentLength()
                + ", contentType=" + urlConnection.getContentType()
                + ", responseCode=" + urlConnection.getResponseCode()
                + ", range=" + urlConnection.getRequestProperty("Range")
                + ", ua=" + urlConnection.getRequestProperty("User-Agent")
                + ", finishedSize=" + task.getDownloadFinishedSize());

        // The total is taken only on a fresh download, because a ranged reply's length covers only
        // the remaining part, e.g. 600 of a 1000-byte file after 400 are saved.
        if (urlConnection.getContentLength() > 0 && task.getDownloadFinishedSize() <= 0) {
            task.setDownloadTotalSize(urlConnection.getContentLength());
        }

        downloadManager.notifyDownloadTaskStatusChanged(task, true);

        return urlConnection;
    }
}
