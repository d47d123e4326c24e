/*
 * Names the two ad sources, each paired with the string that getName returns.
 */
package com.talbenix.sdk.library.model;

/**
 * 广告来源类
 */
public enum TalbenixAdSource {

    FACEBOOK("facebook"),
    ADSERVER("adServer");

    private String name = "";

    TalbenixAdSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
