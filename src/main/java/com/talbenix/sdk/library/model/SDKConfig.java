/*
 * Serializable set of SDK settings: a request token, a two-level string table of placement ids,
 * version and caching numbers, many endpoint and HTML page URLs, timing values, switches,
 * frequency rules and app identity strings. It is plain state behind getter and setter pairs, with
 * no validation, copying or cross-field logic, so values are stored exactly as set and handed back
 * by reference. Fields without an initializer start as null, 0, 0.0 or false, while several URL
 * fields carry built-in defaults until a setter overwrites them. toString renders a subset of the
 * fields one per line.
 */
package com.talbenix.sdk.library.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * sdk的配置信息
 */
public class SDKConfig implements Serializable {

    /**
     * Fixed stream version for Java serialization: changing it makes previously serialized
     * instances fail to load with InvalidClassException. Field initializers do not run on
     * deserialization, so a field missing from old serialized data reads as null, 0 or false, not
     * as its URL default.
     */
    private static final long serialVersionUID = 1L;

    /*
     * sdk请求config的token
     */
    private String token;
    /*
     * 广告pid集合
     */
    private HashMap<String, HashMap<String, String>> pidTable = new HashMap<String, HashMap<String, String>>();
    /*
     * 配置的版本号
     */
    private int configVersion;
    /*
     * 配置请求缓存多少个小时
     */
    private int cacheHours;
    /*
     * 请求配置更新时间
     */
    private long updateTime;
    /**
     * 紧急通告url
     */
    private String urgentUrl;

    /**
     * 设备信息上传url
     */
    private String deviceInfoUrl = "https://sdk.adservice.example/sdk-log/v1/device/log";

    /**
     * sdk广告请求url
     */
    private String adRequestUrl = "http://api.adservice.example/adserver/v1/promote/ads/sdk";

    /**
     * 获取IP的url
     */
    private String eipUrl = "http://sdk.adservice.example/v1/address.php";

    /**
     * sdk启动日志上传url
     */
    private String startupLogUrl = "https://sdk.adservice.example/v1/startup.php";

    /**
     * face数据上传url
     */
    private String faceDatasUrl = "https://sdk.adservice.example/sdk-log/v1/log";

    /**
     * 广告展示日志上传地址
     */
    private String adImpLogUrl = "";

    /**
     * 广告安装日志上传地址
     */
    private String adInstallLogUrl = "https://sdk.adservice.example/v1/adser_adup.php";

    /**
     * 广告点击日志上传url
     */
    private String adClickLogUrl;

    /**
     * facebook广告展示日志上传url
     */
    private String fbImpLogUrl;

    /**
     * facebook广告请求日志上传url
     */
    private String fbRequestLogUrl;

    /**
     * 广告请求日志上传url
     */
    private String adRequestLogUrl;

    /**
     * sdk崩溃日志上报接口url
     */
    private String sdkCrashLogUrl = "https://sdk.adservice.example/v1/fc.php";

    /**
     * facebook错误日志上传url
     */
    private String fbErrorLogUrl;

    /**
     * 广告加载时间
     */
    private int loadTime;

    /**
     * H5 加载图片最晚时间
     */
    private int h5imgOvertime;

    /*
     * 广告展示规则
     */
    private int adRule;

    /*
     * 广告频率规则
     */
    private List<ADShowRule> adRules;

    /**
     * 总的上传开关
     */
    private boolean uploadSwitch;

    /**
     * 日志接口调试开关
     */
    private boolean logSwitch;
    /*
     * ADS 数据请求频率
     */
    private double adsRate;

    /**
     * 数据收集接口开关控制
     */
    private boolean referrer_send_switch;
    /*
     * Fan取广告的超时时间
     */
    private int fanTimeout;

    /**
     * 广告周期
     */
    private int adPeriod;

    /**
     * Fan取数据的概率
     */
    private double fanRate;

    /**
     * face数据获取生效小时数
     */
    private int faceHours;

    /**
     * 数据收集接口开关控制
     */
    private boolean faceSwich;

    /**
     * Fan数据优先
     */
    private boolean fanFirst;

    // banner HTML 地址
    private String adBannerHtml = "https://static.adservice.example/unitssdk/min/banner.html";

    // 插屏HTML 地址
    private String adInterstitialHtml = "https://static.adservice.example/unitssdk/min/interstitial.html";

    // 原生HTML 地址
    private String adNativeHtml;

    // 定制化H5广告 地址
    private String adCustomHtml = "https://static.adservice.example/unitssdk/min/rectangle.html";

    // Banner load广告Api返回间隔
    private int bannerRequestPeriod;

    // Interstitial load广告Api返回间隔
    private int interstitialRequestPeriod;

    // Native load广告Api返回间隔
    private int nativeRequestPeriod;

    // Customize load广告Api返回间隔
    private int customRequestPeriod;

    // 礼盒H5地址
    private String adGiftBoxAnimiationHtml = "https://static.adservice.example/giftbox/star.html";
    /**
     * Default page URL returned by getAdGiftBoxHtml until setAdGiftBoxHtml replaces it;
     * adGiftBoxHtml2 below is a separate field with its own default and accessors.
     */
    private String adGiftBoxHtml = "https://static.adservice.example/giftbox/load.html";

    /**
     * No initializer, so 0 until set; this class only stores and returns the long and fixes no
     * unit for it.
     */
    private long giftBoxAniShowTime ;

    // 礼盒H5地址2
    private String adGiftBoxHtml2 = "https://static.adservice.example/giftbox/min/load.html";

    /**
     * AppKey 用于 初始化SKD校验
     */
    private String appKey;
    /**
     * sdk签名
     */
    private String appSignature;

    /**
     * 安装包的包名
     */
    private String appPackageName;

    /**
     * AndroidID（ANDROID_ID）
     */
    private String androidID;

    /**
     * Null until setToken is called, and never printed by toString.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the live outer map, not a copy, so callers that put or remove entries change this
     * config directly. It starts as an empty map but becomes null after setPidTable(null).
     */
    public HashMap<String, HashMap<String, String>> getPidTable() {
        return pidTable;
    }

    /**
     * Keeps the caller's map reference as is, so later changes the caller makes through that
     * reference show up here too.
     */
    public void setPidTable(HashMap<String, HashMap<String, String>> pidTable) {
        this.pidTable = pidTable;
    }

    /**
     * 0 on a fresh instance; any int is accepted, negatives included.
     */
    public int getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    /**
     * 0 until set; no range check is made, and nothing here combines it with updateTime.
     */
    public int getCacheHours() {
        return cacheHours;
    }

    public void setCacheHours(int cacheHours) {
        this.cacheHours = cacheHours;
    }

    /**
     * A long with no unit enforced here; it is only stored, returned and printed by toString.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * No default, so null until set; toString then prints the text null.
     */
    public String getUrgentUrl() {
        return urgentUrl;
    }

    public void setUrgentUrl(String urgentUrl) {
        this.urgentUrl = urgentUrl;
    }

    /**
     * Returns the built-in default until setDeviceInfoUrl overwrites it.
     */
    public String getDeviceInfoUrl() {
        return deviceInfoUrl;
    }

    /**
     * Passing null makes the getter return null; the built-in default is not restored.
     */
    public void setDeviceInfoUrl(String deviceInfoUrl) {
        this.deviceInfoUrl = deviceInfoUrl;
    }

    /**
     * Same default-then-overwrite behaviour as getDeviceInfoUrl, with its own built-in URL.
     */
    public String getAdRequestUrl() {
        return adRequestUrl;
    }

    public void setAdRequestUrl(String adRequestUrl) {
        this.adRequestUrl = adRequestUrl;
    }

    /**
     * Built-in default until setEipUrl replaces it.
     */
    public String getEipUrl() {
        return eipUrl;
    }

    public void setEipUrl(String eipUrl) {
        this.eipUrl = eipUrl;
    }

    /**
     * 0 until set; the unit is not fixed by this class.
     */
    public int getFanTimeout() {
        return fanTimeout;
    }

    public void setFanTimeout(int fanTimeout) {
        this.fanTimeout = fanTimeout;
    }

    public int getAdPeriod() {
        return adPeriod;
    }

    public void setAdPeriod(int adPeriod) {
        this.adPeriod = adPeriod;
    }

    /**
     * Any double is stored without clamping, so values outside 0 to 1 pass through unchanged.
     */
    public double getFanRate() {
        return fanRate;
    }

    public void setFanRate(double fanRate) {
        this.fanRate = fanRate;
    }

    /**
     * 0 until set; stored without range checks.
     */
    public int getFaceHours() {
        return faceHours;
    }

    public void setFaceHours(int faceHours) {
        this.faceHours = faceHours;
    }

    /**
     * Built-in default until setFaceDatasUrl replaces it.
     */
    public String getFaceDatasUrl() {
        return faceDatasUrl;
    }

    public void setFaceDatasUrl(String faceDatasUrl) {
        this.faceDatasUrl = faceDatasUrl;
    }

    public String getAdImpLogUrl() {
        return adImpLogUrl;
    }

    public void setAdImpLogUrl(String adImpLogUrl) {
        this.adImpLogUrl = adImpLogUrl;
    }

    /**
     * Built-in default until setAdInstallLogUrl replaces it.
     */
    public String getAdInstallLogUrl() {
        return adInstallLogUrl;
    }

    public void setAdInstallLogUrl(String adInstallLogUrl) {
        this.adInstallLogUrl = adInstallLogUrl;
    }

    /**
     * False on a fresh instance, so this flag stays off until setFanFirst(true).
     */
    public boolean isFanFirst() {
        return fanFirst;
    }

    public void setFanFirst(boolean fanFirst) {
        this.fanFirst = fanFirst;
    }

    /**
     * False until set.
     */
    public boolean isFaceSwich() {
        return faceSwich;
    }

    public void setFaceSwich(boolean faceSwich) {
        this.faceSwich = faceSwich;
    }

    /**
     * No default, so null until set.
     */
    public String getAdClickLogUrl() {
        return adClickLogUrl;
    }

    public void setAdClickLogUrl(String adClickLogUrl) {
        this.adClickLogUrl = adClickLogUrl;
    }

    /**
     * Null until setAdRules is called, unlike pidTable which starts as an empty map, so callers
     * must check before iterating. The stored reference is returned.
     */
    public List<ADShowRule> getAdRules() {
        return adRules;
    }

    /**
     * For a serialized config, the list and its elements must be serializable at runtime, or
     * writing throws NotSerializableException.
     */
    public void setAdRules(List<ADShowRule> adRules) {
        this.adRules = adRules;
    }

    /**
     * False on a fresh instance.
     */
    public boolean isUploadSwitch() {
        return uploadSwitch;
    }

    public void setUploadSwitch(boolean uploadSwitch) {
        this.uploadSwitch = uploadSwitch;
    }

    public boolean isLogSwitch() {
        return logSwitch;
    }

    public void setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }

    /**
     * Static accessor for the stream version constant; it returns 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public boolean isReferrer_send_switch() {
        return referrer_send_switch;
    }

    /**
     * Accessor names keep the field's underscore spelling.
     */
    public void setReferrer_send_switch(boolean referrer_send_switch) {
        this.referrer_send_switch = referrer_send_switch;
    }

    /**
     * Any double is stored without clamping.
     */
    public double getAdsRate() {
        return adsRate;
    }

    public void setAdsRate(double adsRate) {
        this.adsRate = adsRate;
    }

    /**
     * A single int kept separately from the adRules list; this class keeps no link between the
     * two.
     */
    public int getAdRule() {
        return adRule;
    }

    public void setAdRule(int adRule) {
        this.adRule = adRule;
    }

    /**
     * Built-in default until setStartupLogUrl replaces it.
     */
    public String getStartupLogUrl() {
        return startupLogUrl;
    }

    public void setStartupLogUrl(String startupLogUrl) {
        this.startupLogUrl = startupLogUrl;
    }

    /**
     * No default, so null until set, like the other Facebook log URLs.
     */
    public String getFbImpLogUrl() {
        return fbImpLogUrl;
    }

    public void setFbImpLogUrl(String fbImpLogUrl) {
        this.fbImpLogUrl = fbImpLogUrl;
    }

    public String getFbRequestLogUrl() {
        return fbRequestLogUrl;
    }

    public void setFbRequestLogUrl(String fbRequestLogUrl) {
        this.fbRequestLogUrl = fbRequestLogUrl;
    }

    /**
     * Null until set.
     */
    public String getAdRequestLogUrl() {
        return adRequestLogUrl;
    }

    public void setAdRequestLogUrl(String adRequestLogUrl) {
        this.adRequestLogUrl = adRequestLogUrl;
    }

    /**
     * Built-in default until setSdkCrashLogUrl replaces it.
     */
    public String getSdkCrashLogUrl() {
        return sdkCrashLogUrl;
    }

    public void setSdkCrashLogUrl(String sdkCrashLogUrl) {
        this.sdkCrashLogUrl = sdkCrashLogUrl;
    }

    public String getFbErrorLogUrl() {
        return fbErrorLogUrl;
    }

    public void setFbErrorLogUrl(String fbErrorLogUrl) {
        this.fbErrorLogUrl = fbErrorLogUrl;
    }

    /**
     * 0 until set; the unit is not fixed here.
     */
    public int getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * Built-in page URL until setAdBannerHtml replaces it.
     */
    public String getAdBannerHtml() {
        return adBannerHtml;
    }

    public void setAdBannerHtml(String adBannerHtml) {
        this.adBannerHtml = adBannerHtml;
    }

    public String getAdInterstitialHtml() {
        return adInterstitialHtml;
    }

    public void setAdInterstitialHtml(String adInterstitialHtml) {
        this.adInterstitialHtml = adInterstitialHtml;
    }

    /**
     * Unlike the banner, interstitial and custom pages, this has no default, so it is null until
     * configured.
     */
    public String getAdNativeHtml() {
        return adNativeHtml;
    }

    public void setAdNativeHtml(String adNativeHtml) {
        this.adNativeHtml = adNativeHtml;
    }

    /**
     * Built-in page URL until setAdCustomHtml replaces it.
     */
    public String getAdCustomHtml() {
        return adCustomHtml;
    }

    public void setAdCustomHtml(String adCustomHtml) {
        this.adCustomHtml = adCustomHtml;
    }

    /**
     * The four request-period fields all start at 0 and are stored independently.
     */
    public int getBannerRequestPeriod() {
        return bannerRequestPeriod;
    }

    public void setBannerRequestPeriod(int bannerRequestPeriod) {
        this.bannerRequestPeriod = bannerRequestPeriod;
    }

    public int getInterstitialRequestPeriod() {
        return interstitialRequestPeriod;
    }

    public void setInterstitialRequestPeriod(int interstitialRequestPeriod) {
        this.interstitialRequestPeriod = interstitialRequestPeriod;
    }

    public int getNativeRequestPeriod() {
        return nativeRequestPeriod;
    }

    public void setNativeRequestPeriod(int nativeRequestPeriod) {
        this.nativeRequestPeriod = nativeRequestPeriod;
    }

    public int getCustomRequestPeriod() {
        return customRequestPeriod;
    }

    public void setCustomRequestPeriod(int customRequestPeriod) {
        this.customRequestPeriod = customRequestPeriod;
    }

    /**
     * Built-in default until setAdGiftBoxAnimiationHtml replaces it.
     */
    public String getAdGiftBoxAnimiationHtml() {
        return adGiftBoxAnimiationHtml;
    }

    public void setAdGiftBoxAnimiationHtml(String adGiftBoxAnimiationHtml) {
        this.adGiftBoxAnimiationHtml = adGiftBoxAnimiationHtml;
    }

    public String getAdGiftBoxHtml() {
        return adGiftBoxHtml;
    }

    public void setAdGiftBoxHtml(String adGiftBoxHtml) {
        this.adGiftBoxHtml = adGiftBoxHtml;
    }

    /**
     * Returns 0 unless a value has been set.
     */
    public long getGiftBoxAniShowTime() {
        return giftBoxAniShowTime;
    }

    public void setGiftBoxAniShowTime(long giftBoxAniShowTime) {
        this.giftBoxAniShowTime = giftBoxAniShowTime;
    }

    /**
     * Built-in default, separate from adGiftBoxHtml.
     */
    public String getAdGiftBoxHtml2() {
        return adGiftBoxHtml2;
    }

    public void setAdGiftBoxHtml2(String adGiftBoxHtml2) {
        this.adGiftBoxHtml2 = adGiftBoxHtml2;
    }

    /**
     * 0 until set; no range check.
     */
    public int getH5imgOvertime() {
        return h5imgOvertime;
    }

    public void setH5imgOvertime(int h5imgOvertime) {
        this.h5imgOvertime = h5imgOvertime;
    }

    /**
     * Held as a plain string; no check is made on it here, and toString leaves it out.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Null until set; not part of toString.
     */
    public String getAppSignature() {
        return appSignature;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }


    /**
     * Null until set; not part of toString.
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * Null until set; not part of toString.
     */
    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    /**
     * Renders 20 fields as label and value lines, leaving out token, pidTable, appKey,
     * appSignature, appPackageName, androidID and many of the URLs, switches and periods, so a
     * field must be appended here to appear in the output.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each append adds one field and then a newline, the last one included, so the text ends
        // with a line break. Null references print as null, and adRules prints through its list's
        // own toString; a fresh instance gives lines such as configVersion:0 and urgentUrl:null.
        builder.append("configVersion:").append(configVersion).append("\n")
                .append("cacheHours:").append(cacheHours).append("\n")
                .append("updateTime:").append(updateTime).append("\n")
                .append("urgentUrl:").append(urgentUrl).append("\n")
                .append("deviceInfoUrl:").append(deviceInfoUrl).append("\n")
                .append("adRequestUrl:").append(adRequestUrl).append("\n")
                .append("eipUrl:").append(eipUrl).append("\n")
                .append("adClickLogUrl:").append(adClickLogUrl).append("\n")
                .append("adRules:").append(adRules).append("\n")
                .append("uploadSwitch:").append(uploadSwitch).append("\n")
                .append("logSwitch:").append(logSwitch).append("\n")
                .append("loadTime").append(loadTime).append("\n")
                .append("adBannerHtml").append(adBannerHtml).append("\n")
                .append("adInterstitialHtml").append(adInterstitialHtml).append("\n")
                .append("adNativeHtml").append(adNativeHtml).append("\n")
                .append("adGiftBoxAnimiationHtml:").append(adGiftBoxAnimiationHtml).append("\n")
                .append("adGiftBoxHtml:").append(adGiftBoxHtml).append("\n")
                .append("adGiftBoxHtml2:").append(adGiftBoxHtml2).append("\n")
                .append("giftBoxAniShowTime:").append(giftBoxAniShowTime).append("\n")
                .append("h5imgOvertime:").append(h5imgOvertime).append("\n")
        ;
        return builder.toString();
    }
}
