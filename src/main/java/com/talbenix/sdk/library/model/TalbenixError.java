/*
 * Defines an immutable code-and-message error value with a fixed set of shared instances, and maps
 * a Facebook Audience Network AdError to one of them by its numeric code.
 */
package com.talbenix.sdk.library.model;

import com.facebook.ads.AdError;

/**
 * Immutable code and message pair. convertAdError returns these shared constants themselves, so its
 * results can be compared to them by reference.
 */
public class TalbenixError {
    public final String error;
    public final int errorCode;

    /**
     * Argument order is code then message, the reverse of the field declarations.
     */
    public TalbenixError(int errorCode, String error) {
        this.error = error;
        this.errorCode = errorCode;
    }

    public String getError() {
        return this.error;
    }
    public int getErrorCode() { return this.errorCode; }


    /**
     * Returns only the message, so the code is absent when an instance is logged or concatenated
     * into text.
     */
    public String toString() {
        return this.error;
    }

    /**
     * 校验错误（appkey，init）
     */
    public final static TalbenixError VERIFY_ERROR = new TalbenixError(3003, "checkout appkey fail");
    /**
     * Codes 3001 to 3003 come from this SDK's own checks; convertAdError never returns them.
     */
    public final static TalbenixError CONFIG_ERROR = new TalbenixError(3001, "init has not complete");
    public final static TalbenixError LOAD_ERROR = new TalbenixError(3002, "load ad fail");

    /*error code*/
    public static final TalbenixError NETWORK_ERROR = new TalbenixError(1000, "Network Error");
    public static final TalbenixError NO_FILL = new TalbenixError(1001, "No Fill");
    public static final TalbenixError LOAD_TOO_FREQUENTLY = new TalbenixError(1002, "Ad was re-loaded too frequently");
    public static final TalbenixError SERVER_ERROR = new TalbenixError(2000,  "Server Error");
    public static final TalbenixError INTERNAL_ERROR = new TalbenixError(2001, "Internal Error");
    public static final TalbenixError MISSING_PROPERTIES = new TalbenixError(2002, "Native ad failed to load due to missing properties");

    public static TalbenixError convertAdError(AdError adError){
        TalbenixError error = null;
        // A null AdError skips the switch and yields null, so callers must handle a null result.
        if(adError != null){
            // Codes 1000 to 2002 map to the constant with the same number; for example,
            // getErrorCode() of 1001 yields NO_FILL, whose code is 1001.
            switch (adError.getErrorCode()){
                case 1000:
                    error = NETWORK_ERROR;
                    break;
                case 1001:
                    error = NO_FILL;
                    break;
                case 1002:
                    error = LOAD_TOO_FREQUENTLY;
                    break;
                case 2000:
                    error = SERVER_ERROR;
                    break;
                case 2001:
                    error = INTERNAL_ERROR;
                    break;
                case 2002:
                    error = MISSING_PROPERTIES;
                    break;
                // Any unlisted code, such as 3001, comes back as NO_FILL with code 1001, so the
                // original code is lost.
                default:
                    error = NO_FILL;
                    break;
            }
        }
        return error;
    }
}
