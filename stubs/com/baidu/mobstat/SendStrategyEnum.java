// Stand-in for Baidu mobstat's SendStrategyEnum: when StatService sends what it recorded.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
