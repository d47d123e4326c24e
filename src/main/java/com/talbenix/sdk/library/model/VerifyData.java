package com.talbenix.sdk.library.model;

/**
 * The verify part of an ad request and of its answer. The SDK sends its app key, signature, token,
 * package and Android id; the server answers whether the app passed, a token, and the config
 * (pid table, switches, URLs) that the SDK keeps as its "conf".
 */
public class VerifyData {
    private String appKey;
    private String appSignature;
    private String token;
    private String packageName;
    private String androidId;
    private boolean success;
    private SDKConfig config;

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppSignature() { return appSignature; }
    public void setAppSignature(String appSignature) { this.appSignature = appSignature; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public SDKConfig getConfig() { return config; }
    public void setConfig(SDKConfig config) { this.config = config; }
}
