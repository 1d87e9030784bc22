/*
 * Shared mutable static settings: version numbers, a preference key, a dialog interval and an exit
 * value.
 */
package com.cydedor.deletedmsg.utils;

public class Constants {
    public static int CURRENT_VIRSION = 18;
    public static int UPDATED_VERSION;
    public static String PREF_UPADTE_TIME = "Time";
    public static long UPDATE_DIALOG_INTERVAL = 172800000;      //2Days 2*24*3600*1000
    public static int EXIT_APP_VALUE = 2;
}
