/*
 * Stand-in for the Google Mobile Ads SDK: no served version holds the API this app calls and there
 * is no ad network here. Initialising completes and every load reports that no ad was loaded.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
