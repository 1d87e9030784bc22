/*
 * Pairs two flags telling whether Wi-Fi and mobile data are enabled.
 */
package com.cydedor.Models;

public class InternetState {
    public boolean WifiEnabled;
    public boolean MobileDataEnabled;
}
