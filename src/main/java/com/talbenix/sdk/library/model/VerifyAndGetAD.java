/*
 * Pairs a VerifyData with an AdRequestBodyModel so both travel as one object; both start null and
 * are reached through plain getter and setter pairs.
 */
package com.talbenix.sdk.library.model;

/**
 * 判断SDK是否合法的和获取初步的广告数据(广告标识)的model类
 */
public class VerifyAndGetAD {

    private VerifyData verify;

    private AdRequestBodyModel adRequst;

    public VerifyData getVerify() {
        return verify;
    }

    public void setVerify(VerifyData verify) {
        this.verify = verify;
    }

    public AdRequestBodyModel getAdRequst() {
        return adRequst;
    }

    public void setAdRequst(AdRequestBodyModel adRequst) {
        this.adRequst = adRequst;
    }

}
