package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): an ad error, a code and a message.
 */
public class a {
    /** The error given when the Facebook channel fails without an error of its own. */
    public static final a g = new a(-1, "unknown error");

    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
