package com.melnovio.browser.videodetect.ui;

import com.melnovio.browser.videodetect.entry.VideoEntry;

/**
 * Gets the video entry chosen in a VideoDetectView.
 */
public interface VideoDownloadListener {
    void onDownloadVideo(VideoEntry entry);
}
