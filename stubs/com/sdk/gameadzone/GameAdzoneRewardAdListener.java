/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

import com.google.android.gms.ads.rewarded.RewardItem;

public class GameAdzoneRewardAdListener {
    static RewardVideoListener listener;

    public static void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        listener = rewardVideoListener;
    }

    public interface RewardVideoListener {
        void onRewardAdLoaded();

        void onRewardAdFailedToLoad(int errorCode);

        void onUserEarnedReward(RewardItem rewardItem);
    }
}
