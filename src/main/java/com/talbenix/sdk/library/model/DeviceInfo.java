/*
 * Write-only bean: it has setters but no getters, so the only way its values leave the object is
 * toString or Java serialization. Setters and the JSON output are its whole contract.
 */
package com.talbenix.sdk.library.model;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;

import java.io.Serializable;

/**
 * What DeviceInfoTask collects about the device; cached as the "device" parcel and uploaded
 * as JSON by DatasUploadTask.
 */
public class DeviceInfo implements Serializable {
    /**
     * Fixed so that a cached copy stays readable across compatible field changes. Changing it
     * makes previously cached copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each setter only stores its argument. None trims, validates or normalizes it, so whatever
     * the caller passes reaches the JSON as given.
     */
    private String userAgent;
    private String androidId;
    private String androidAdid;
    private String imei;
    private String imsi;
    private String mac;
    /**
     * Primitive fields default to 0 when never set, so they still appear in the JSON as 0. String
     * fields left null are left out by fastjson2's default writer.
     */
    private int mcc;
    private int mnc;
    private int osVersion;
    private String osVersionName;
    private int apkVersion;
    private String apkVersionName;
    private int otaVersion;
    private int screenWidth;
    private int screenHeight;
    private float screenSize;
    private String memoryTotal;
    private String kernelVersion;
    private String productBrand;
    private String productName;
    private String productModel;
    private String fingerPrint;
    private String buildDate;
    private String serialNumber;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAndroidAdid(String androidAdid) {
        this.androidAdid = androidAdid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsVersionName(String osVersionName) {
        this.osVersionName = osVersionName;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public void setOtaVersion(int otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenSize(float screenSize) {
        this.screenSize = screenSize;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setProductBrand(String productBrand) {
        this.productBrand = productBrand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** The fields as a JSON object. */
    @Override
    public String toString() {
        // FieldBased makes fastjson2 read the private fields directly. Without it, a class with no
        // getters would serialize to an empty object.
        return JSON.toJSONString(this, JSONWriter.Feature.FieldBased);
    }
}
