/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

public class GameADzoneInterstitialAdListener {
    static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public interface InterstitialListener {
        void onInterstitialAdLoaded();

        void onInterstitialFailedToLoad(int errorCode);

        void onInterstitialAdOpened();

        void onInterstitialAdClosed();
    }
}
