/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

public class GameADzoneInterstitialAd {
    private static boolean loaded;

    /** For tests only: marks an interstitial as loaded (or not). */
    public static void setLoadedForTest(boolean value) {
        loaded = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded ad: the listener hears it opened, then closed. A shown ad is used up. */
    public static void Show() {
        if (!loaded)
            return;
        loaded = false;
        GameADzoneInterstitialAdListener.InterstitialListener listener = GameADzoneInterstitialAdListener.listener;
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdClosed();
        }
    }
}
