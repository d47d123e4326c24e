/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize INTERSTITIAL = new AdSize(0);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    /** height in dp; 0 fills the parent */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
