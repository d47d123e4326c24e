package com.melnovio.browser.browserview;

/** Base of the objects a browser view exposes to page scripts. */
public class BrowserJsInterface {
}
