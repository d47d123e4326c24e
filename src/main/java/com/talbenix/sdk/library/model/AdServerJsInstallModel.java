package com.talbenix.sdk.library.model;

/**
 * A button of an H5 template: its text, colours, width, the javascript its click runs, and
 * whether it is disabled.
 */
public class AdServerJsInstallModel {
    private String title;
    private String bgc;
    private String ftColor;
    private String href;
    private String width;
    private boolean disabled;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBgc() { return bgc; }
    public void setBgc(String bgc) { this.bgc = bgc; }
    public String getFtColor() { return ftColor; }
    public void setFtColor(String ftColor) { this.ftColor = ftColor; }
    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
}
