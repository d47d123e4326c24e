/*
 * Serializable holder of string key/value parameters, filled through add and read back as the
 * stored map through getParamsMap.
 */
package com.talbenix.sdk.library.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于统计的数据模型类
 *
 */
public class RecordModel implements Serializable {

    private String flag;

    private Map<String, String> paramsMap = new HashMap<String, String>();

    public void add(String key, String value) {
        // Null or empty keys are dropped silently; a repeated key overwrites the earlier value,
        // and null values are kept.
        if (!TextUtils.isEmpty(key))
            paramsMap.put(key, value);
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }
}
