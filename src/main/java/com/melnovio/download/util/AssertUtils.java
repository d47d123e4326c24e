package com.melnovio.download.util;

/**
 * The download engine's name for com.melnovio.utils.AssertUtils.
 */
public class AssertUtils extends com.melnovio.utils.AssertUtils {
}
