/*
 * Stand-in for the Google Mobile Ads SDK: no served version holds the API this app calls and there
 * is no ad network here. Initialising completes and every load reports that no ad was loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
