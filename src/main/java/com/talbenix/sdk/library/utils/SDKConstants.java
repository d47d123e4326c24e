package com.talbenix.sdk.library.utils;

import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.model.TalbenixAdType;

import java.util.HashMap;

/**
 * The SDK's shared state: the config in force, its pid table and token, and the app's key and package.
 */
public class SDKConstants {
    /** Key of the Facebook placement id in a pid table entry. */
    public static final String FB = "fb";

    public static SDKConfig config;
    /** placement id -> (source key -> that source's placement id) */
    public static HashMap<String, HashMap<String, String>> PID_TABLE;
    public static String token;
    public static String appkey;
    public static String packageName;

    /** The ad last clicked through to the market, for the install tracker. */
    public static AdServerModel adServerModel;
    public static TalbenixAdType talbenixAdType;
}
