/*
 * Stand-in for the GameADzone ad SDK, which no registry serves. There is no ad network here: no ad
 * is ever loaded unless a test marks one loaded, and Show() then plays it through the registered
 * listener.
 */
package com.sdk.gameadzone;

import android.util.Log;

public class GameADzoneMoreApp {
    /** The real SDK shows its list of the maker's other apps; there is none here. */
    public static void Show() {
        Log.i("GameADzone", "MoreApp.Show");
    }
}
