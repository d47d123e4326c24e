package com.melnovio.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    /** Calls a method by name; returns its result, or null when the target lacks it or it fails. */
    public static Object invokeMethod(Object target, String name, Object[] args, Class<?>[] types) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            LogUtils.logDebug("ReflectUtils", name + ": " + e);
            return null;
        }
    }
}
