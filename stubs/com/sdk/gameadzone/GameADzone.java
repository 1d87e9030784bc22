/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

import android.content.Context;
import android.util.Log;

public class GameADzone {
    public static void InitializeSDK(Context context, String appId) {
        Log.i("GameADzone", "InitializeSDK " + appId);
    }
}
