/*
 * Lists the ad slot kinds, each with a fixed numeric code; the codes follow the given numbers, not
 * declaration order.
 */
package com.talbenix.sdk.library.model;

/**
 * 单个广告位类型枚举类
 */
public enum TalbenixAdType {

    Banner(1),
    Interstitial(3),
    Native(2),
    Custom(4),
    GiftBox(5),
    AppWall(6),
    NativeList(7),
    GiftBoxRefresh(8);

    private int type = 0;

    TalbenixAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
