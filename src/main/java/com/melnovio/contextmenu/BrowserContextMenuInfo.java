package com.melnovio.contextmenu;

/** What a long press in the page hit: a link, an image, or both. */
public interface BrowserContextMenuInfo {
    boolean isOverLink();

    boolean isOverImg();

    String getSrcUrl();

    String getLinkUrl();
}
