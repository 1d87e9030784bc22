/*
 * Stores app settings and counters in one private SharedPreferences file through a lazily created
 * singleton. Each public getter or setter pairs a fixed key with a typed GetValue or PutValue
 * overload. Reads return the given default when the key is absent, and writes use commit, so the
 * value is saved when the setter returns. A separate reward timestamp, written by setRewardAdTime,
 * decides isAdRemoved. destroy drops the singleton, so the next getInstance opens the file again.
 */
package com.cydedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreferences {
    /**
     * Shared by every caller; created by the first getInstance and reset only by destroy.
     */
    private static AppPreferences appPreference = null;
    private static String SharedPrefName = "AppPreferences";
    private SharedPreferences sharedPref;

    /**
     * Key holding the millis of the last earned reward.
     */
    private String keyTimeRewarded = "TimeRewarded";

    public static void destroy() {
        if (appPreference != null) {
            appPreference.sharedPref = null;
            appPreference = null;
        }
    }

    /**
     * The context from the first call is the one used; contexts passed later are ignored until
     * destroy runs.
     */
    public static AppPreferences getInstance(Context context) {
        if (appPreference == null) {
            appPreference = new AppPreferences(context);
        }
        return appPreference;
    }

    private AppPreferences(Context context) {
        sharedPref = context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE);
    }

    public int getInterstitialCount() {
        return GetValue("InterstitialCount", 0);
    }

    public void setInterstitialCount(int value) {
        PutValue("InterstitialCount", value);
    }

    public int getHelpPopupCount() {
        return GetValue("HelpPopupCount", 0);
    }

    public void setHelpPopupCount(int value) {
        PutValue("HelpPopupCount", value);
    }

    public int getAppOpenCount() {
        return GetValue("AppOpenCount", 0);
    }

    public void setAppOpenCount(int value) {
        PutValue("AppOpenCount", value);
    }

    public boolean getNotSeenAdd() {
        return GetValue("NotSeenAdd", false);
    }

    public void setNotSeenAdd(boolean value) {
        PutValue("NotSeenAdd", value);
    }

    public boolean getRateUsCloseManually() {
        return GetValue("RateUsCloseManually", false);
    }

    public void setRateUsCloseManually(boolean value) {
        PutValue("RateUsCloseManually", value);
    }

    public boolean getAlreadyRated() {
        return GetValue("AlreadyRated", false);
    }

    public void setAlreadyRated(boolean value) {
        PutValue("AlreadyRated", value);
    }

    /**
     * Defaults to true, so this reads true until setAppOneFirstTime(false) is written;
     * ApplicationStart relies on that to create its notification channel once.
     */
    public boolean getAppOneFirstTime() {
        return GetValue("AppOneFirstTime", true);
    }

    public void setAppOneFirstTime(boolean value) {
        PutValue("AppOneFirstTime", value);
    }

    public int getTotalAppOpenCount() {
        return GetValue("TotalAppOpenCount", 0);
    }

    public void setTotalAppOpenCount(int value) {
        PutValue("TotalAppOpenCount", value);
    }

    public boolean getIsScopePermissionGranted() {
        return GetValue("IsScopePermissionGranted", false);
    }

    public void setIsScopePermissionGranted(boolean value) {
        PutValue("IsScopePermissionGranted", value);
    }

    public String getStatusGalleryUrl() {
        return GetValue("StatusGalleryUrl", "");
    }

    public void setStatusGalleryUrl(String value) {
        PutValue("StatusGalleryUrl", value);
    }


    /**
     * Returns the one stored instance whatever name is passed, so every read and write goes to the
     * same file.
     */
    private SharedPreferences GetSharedPreferences(String packageName) {
        return sharedPref;
    }

    private void PutValue(String key, String value) {
        SharedPreferences preferences = GetSharedPreferences("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void PutValue(String key, int value) {
        SharedPreferences preferences = GetSharedPreferences("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void PutValue(String key, boolean value) {
        SharedPreferences preferences = GetSharedPreferences("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private String GetValue(String key, String defaultValue) {
        SharedPreferences preferences = GetSharedPreferences("");
        return preferences.getString(key, defaultValue);
    }

    private int GetValue(String key, int defaultValue) {
        SharedPreferences preferences = GetSharedPreferences("");
        return preferences.getInt(key, defaultValue);
    }

    private boolean GetValue(String key, boolean defaultValue) {
        SharedPreferences preferences = GetSharedPreferences("");
        return preferences.getBoolean(key, defaultValue);
    }

    public void setRewardAdTime(long millis) {
        sharedPref.edit().putLong(keyTimeRewarded, millis).commit();
    }

    public boolean isAdRemoved() {
        long timeRewarded = sharedPref.getLong(keyTimeRewarded, 0L);
        // Whole hours since the reward, truncated by integer division: 23 h 59 min gives 23 and
        // returns true, while exactly 24 h gives 24 and returns false. With no stored reward the
        // time read is 0, the hours since the epoch are far above 24, and the result is false.
        int hours = (int) ((System.currentTimeMillis() - timeRewarded) / (1000 * 60 * 60));
        Log.e("Hours Elapsed : " + timeRewarded, hours + " : ");
        return hours < 24;
    }
}
