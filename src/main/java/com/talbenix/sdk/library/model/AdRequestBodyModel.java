package com.talbenix.sdk.library.model;

/**
 * The ad part of an ad request: which placement, which ad type (TalbenixAdType code) and how many.
 */
public class AdRequestBodyModel {
    private String placementId;
    private int adType;
    private int amount;
    private String userAgent;

    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
}
