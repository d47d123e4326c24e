package com.melnovio.videomax.data;

/** One top site of the home page: the name on its card and the address it opens. */
public class Site {

    public String title;
    public String siteUrl;

    public Site(String title, String siteUrl) {
        this.title = title;
        this.siteUrl = siteUrl;
    }
}
