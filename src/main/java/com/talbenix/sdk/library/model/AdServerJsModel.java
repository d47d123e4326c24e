/*
 * Holds one ad's text, images, rating and three buttons, with a getter and setter per field and no
 * logic of its own. Nothing here checks, defaults or converts a value.
 */
package com.talbenix.sdk.library.model;

/**
 * The ad as an H5 template's adunitsConfig(json) takes it.
 */
public class AdServerJsModel {
    private String title;
    private String description;
    private String bgImg;
    private String icon;
    private String rating;
    /**
     * All three buttons share one type, so each carries its own title, colours, width, click
     * javascript and disabled flag. Any of them may be left null.
     */
    private AdServerJsInstallModel btnInfo;
    private AdServerJsInstallModel closeBtn;
    private AdServerJsInstallModel refreshBtn;
    /**
     * Kept as a string, like rating, so its format and unit are not checked here.
     */
    private String imgOvertime;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getBgImg() { return bgImg; }
    public void setBgImg(String bgImg) { this.bgImg = bgImg; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public AdServerJsInstallModel getBtnInfo() { return btnInfo; }
    public void setBtnInfo(AdServerJsInstallModel btnInfo) { this.btnInfo = btnInfo; }
    public AdServerJsInstallModel getCloseBtn() { return closeBtn; }
    public void setCloseBtn(AdServerJsInstallModel closeBtn) { this.closeBtn = closeBtn; }
    public AdServerJsInstallModel getRefreshBtn() { return refreshBtn; }
    public void setRefreshBtn(AdServerJsInstallModel refreshBtn) { this.refreshBtn = refreshBtn; }
    public String getImgOvertime() { return imgOvertime; }
    public void setImgOvertime(String imgOvertime) { this.imgOvertime = imgOvertime; }
}
