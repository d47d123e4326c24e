package com.melnovio.utils;

public class AssertUtils {

    /** Marks a state the code should never reach. */
    public static void fail() {
        LogUtils.logError("AssertUtils", "assertion failed");
    }
}
