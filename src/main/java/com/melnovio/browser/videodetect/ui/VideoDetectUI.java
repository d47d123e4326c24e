package com.melnovio.browser.videodetect.ui;

import com.melnovio.browser.videodetect.entry.VideoEntry;

import java.util.List;

/**
 * What a video detection shows while it runs: the page title, the wait while the videos are
 * looked up, their list, or that none was found. Called on the main thread.
 */
public interface VideoDetectUI {
    void onStartFetchingUrl();

    void onShowUrlList(List<VideoEntry> mUrlList);

    void onUpdateVideoSize(int index);

    void onFinishDetect(boolean videoEmpty);

    void onUpdateTitle(String title);

    void onDismiss();
}
