package com.melnovio.browser.videodetect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.melnovio.browser.videodetect.entry.VideoEntry;
import com.melnovio.browser.videodetect.ui.VideoDetectUI;
import com.melnovio.browser.videodetect.ui.VideoDownloadListener;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.statistics.StatisticsManager;
import com.melnovio.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One report of the page script: looks up each video URL's type and size off the main thread
 * (HEAD), shows the videos on a VideoDetectUI, and downloads the one chosen there.
 */
public class VideoDetectTask implements VideoDownloadListener {
    private static final String TAG = "VideoDetectTask";

    private final String pageTitle;
    private final String[] urls;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoDetectUI ui;

    /**
     * @param urls one URL, or several joined with commas as the page script reports them
     */
    public VideoDetectTask(String pageTitle, String urls) {
        this.pageTitle = pageTitle;
        this.urls = urls.split(",(?=http)");
    }

    /**
     * Shows the UI at once and fills it when every URL has been asked; URLs that can't be reached
     * are left out, and none left shows that no video was found.
     */
    public void start(VideoDetectUI detectUI) {
        ui = detectUI;
        ui.onUpdateTitle(pageTitle);
        ui.onStartFetchingUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<VideoEntry> entries = new ArrayList<>();
                for (String url : urls) {
                    VideoEntry entry = fetchEntry(url);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!entries.isEmpty()) {
                            ui.onShowUrlList(entries);
                        }
                        ui.onFinishDetect(entries.isEmpty());
                    }
                });
            }
        }).start();
    }

    /**
     * The entry for a URL, with size -1 when the server gives none, or null when the URL can't be
     * reached.
     */
    private VideoEntry fetchEntry(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }
            VideoEntry entry = new VideoEntry();
            entry.setUrl(url);
            entry.setKey(url);
            entry.setTitle(pageTitle);
            // A plain source has no quality; a quality starting with "0" shows only the type.
            entry.setQuality("0");
            String type = connection.getContentType();
            entry.setMimeType(type != null ? type : "video/*");
            entry.setSize(connection.getContentLength());
            return entry;
        } catch (IOException e) {
            LogUtils.logError(TAG, "can't read " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the entry as "page title.extension of its type" (or of its URL), then closes the
     * UI.
     */
    @Override
    public void onDownloadVideo(VideoEntry entry) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(entry.getMimeType());
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getFileExtensionFromUrl(entry.getUrl());
        }
        String name = TextUtils.isEmpty(entry.getTitle()) ? "video" : entry.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_");

        DownloadTask task = new DownloadTask();
        task.setOriginFileName(TextUtils.isEmpty(ext) ? name : name + "." + ext);
        task.setUrl(entry.getUrl());
        task.setMimeType(entry.getMimeType());
        task.setDownloadTotalSize(entry.getSize());
        task.setRequestHead("Cookie", CookieManager.getInstance().getCookie(entry.getUrl()));
        DownloadManager.getInstance().buildUniqueTaskName(task);
        if (!DownloadManager.getInstance().hasSameTask(task)) {
            DownloadManager.getInstance().addDownloadTask(task);
        }
        StatisticsManager.getInstance().onVideoDownload();
        ui.onDismiss();
    }
}
