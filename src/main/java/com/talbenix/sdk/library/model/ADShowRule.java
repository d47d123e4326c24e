/*
 * Holds the settings for choosing between the Facebook and ad-server sources: a probability for
 * each, which source is preferred first, and which rule number applies.
 * TalbenixBaseAd.checkShowRule fills one from SDKConstants.config and reads it back.
 */
package com.talbenix.sdk.library.model;

import java.io.Serializable;

public class ADShowRule implements Serializable {
    /**
     * firstShow holds one of these two values, and checkShowRule compares against them to pick
     * which source it waits for first.
     */
    public static final int FIRSTSHOW_FACEBOOK = 0;
    public static final int FIRSTSHOW_ADSERVER = -1;
    public static final int SHOW_RULE_1=1;
    public static final int SHOW_RULE_2=2;

    private double facebook_probability;
    private double adServer__probability;
    private int firstShow;
    private int adRule;

    public double getFacebook_probability() {
        return facebook_probability;
    }

    public void setFacebook_probability(double facebook_probability) {
        this.facebook_probability = facebook_probability;
    }

    public double getAdServer__probability() {
        return adServer__probability;
    }

    public void setAdServer__probability(double adServer__probability) {
        this.adServer__probability = adServer__probability;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public void setFirstShow(int firstShow) {
        this.firstShow = firstShow;
    }

    public int getAdRule() {
        return adRule;
    }

    public void setAdRule(int adRule) {
        this.adRule = adRule;
    }
}
