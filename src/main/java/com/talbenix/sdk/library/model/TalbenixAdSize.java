package com.talbenix.sdk.library.model;

/**
 * 广告尺寸类
 */
public enum TalbenixAdSize{
    /**
     * A fixed 320x50 size, while the BANNER_HEIGHT values stretch to the width.
     */
    BANNER_320_50,//320*50
    INTERSTITIAL,//全屏
    INTERSTITIAL_HALF,
    BANNER_HEIGHT_50,//width*50
    BANNER_HEIGHT_90,//width*90
    RECTANGLE_HEIGHT_250//width*250
}
