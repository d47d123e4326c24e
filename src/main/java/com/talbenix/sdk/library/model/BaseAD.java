/*
 * Abstract base requiring loadData, which is package-private, so only subclasses in this same
 * package can implement it.
 */
package com.talbenix.sdk.library.model;

public abstract class BaseAD {

    /**
     * 数据请求
     */
    abstract void loadData();
}
