/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

import com.google.android.gms.ads.rewarded.RewardItem;

public class GameAdzoneRewardedAd {
    private static boolean loaded;

    /** For tests only: marks a rewarded ad as loaded (or not). */
    public static void setLoadedForTest(boolean value) {
        loaded = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded ad to its end: the listener hears that the user earned the reward. */
    public static void Show() {
        if (!loaded)
            return;
        loaded = false;
        GameAdzoneRewardAdListener.RewardVideoListener listener = GameAdzoneRewardAdListener.listener;
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem() {
            });
        }
    }
}
