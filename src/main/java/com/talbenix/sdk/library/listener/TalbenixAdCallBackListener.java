package com.talbenix.sdk.library.listener;

/**
 * The listener type that BannerAD holds; nothing calls it yet.
 */
public interface TalbenixAdCallBackListener {
}
