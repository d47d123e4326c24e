/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
