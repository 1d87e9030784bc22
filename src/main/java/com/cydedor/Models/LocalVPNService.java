/*
 * Runs an Android VpnService that sets up a tunnel interface claiming all IPv4 routes for a chosen
 * set of launcher apps, then reports whether it came up. onCreate builds the interface through
 * SetupVpn, opens two selectors and sends the running state as a local broadcast. onDestroy, which
 * onUnbind also calls, closes the selectors and the interface. Nothing in this class reads or
 * writes the tunnel descriptor.
 */
package com.cydedor.Models;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydedor.MainPageActivity;
import com.cydedor.R;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;

public class LocalVPNService
        extends VpnService {

    /**
     * Action of the local broadcast sent from onCreate; its boolean extra "running" carries the
     * state.
     */
    public static String BroadcastVpnState = "com.example.localvpn.VPN_STATE";
    private static String VPN_ADDRESS = "203.0.113.19";
    private static String VPN_ROUTE = "0.0.0.0"; // Intercept everything
    private PendingIntent _pendingIntent;

    private ParcelFileDescriptor _vpnInterface;

    private Selector _udpSelector;
    private Selector _tcpSelector;

    /**
     * True only after onCreate has run and establish returned an interface; onDestroy sets it
     * false.
     */
    private boolean _isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        SetupVpn();
        // Running only when the interface was established.
        _isRunning = _vpnInterface != null;
        // If either selector fails to open, Cleanup closes what exists and no broadcast is sent,
        // while _isRunning keeps the value set just above.
        try {
            _udpSelector = Selector.open();
            _tcpSelector = Selector.open();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.sendBroadcast(new Intent(BroadcastVpnState).putExtra("running", _isRunning));
        } catch (IOException e) {
            Cleanup();
        }
    }

    // Private Methods

    private void SetupVpn() {
        // Builds only once; a call while an interface is already open does nothing.
        if (_vpnInterface == null) {
            Builder builder = new Builder();
            // A /32 prefix gives the tunnel a single host address.
            builder.addAddress(VPN_ADDRESS, 32);
            // Prefix length 0 makes this route cover every IPv4 destination, so all IPv4 traffic
            // of the allowed apps enters the tunnel.
            builder.addRoute(VPN_ROUTE, 0);
            // Matches launcher activities whose task affinity contains both
            // MainPageActivity.AppPackageName and the fixed string checked in
            // GetInstalledPackages.
            List<ResolveInfo> packageList = GetInstalledPackages(MainPageActivity.AppPackageName);
            if (packageList.size() > 0) {
                //Whatsapp is installed
                for (int i = 0; i < packageList.size(); i++) {
                    try {
                        // Task affinity is used as the package name; an affinity that names no
                        // installed package throws NameNotFoundException and is skipped.
                        builder.addAllowedApplication(packageList.get(i).activityInfo.taskAffinity);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            } else {
                //Whatsapp is not installed
                try {
                    // With no match, one fixed package is allowed instead. If that package is not
                    // installed, the exception is swallowed and no app is allowed, and a
                    // VpnService with no allowed apps applies to all apps.
                    builder.addAllowedApplication("com.whatsapp");
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

            try {
                // establish returns null when VPN permission has not been granted, and any
                // exception is swallowed, so _vpnInterface can stay null; onCreate reads that to
                // set _isRunning.
                _vpnInterface = builder.setSession(getString(R.string.app_name)).setConfigureIntent(_pendingIntent)
                        .establish();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Keeps launcher activities whose task affinity contains both packageName and the fixed
     * string; entries with no activity info or no affinity are skipped.
     */
    private List<ResolveInfo> GetInstalledPackages(String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        List<ResolveInfo> PackageList = new ArrayList<>();
        if (pkgAppsList.size() == 0) return PackageList;
        for (ResolveInfo info : pkgAppsList) {
            if (info.activityInfo == null || info.activityInfo.taskAffinity == null)
                continue;
            if (info.activityInfo.taskAffinity.contains(packageName) && info.activityInfo.taskAffinity.contains("com.whatsapp.w4b")) {
                PackageList.add(info);

            }
        }
        return PackageList;
    }

    /**
     * Lists every launcher activity, with no filtering.
     */
    private List<ResolveInfo> GetInstalledPackageList() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    public boolean IsRunning() {
        return _isRunning;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding runs the full teardown directly, so the interface closes as soon as clients
        // unbind, even though the system may call onDestroy again later.
        onDestroy();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _isRunning = false;
        Cleanup();
    }

    /**
     * Each resource is closed in its own try and then set to null, so a failure on one does not
     * stop the others from closing, and a repeated call finds nulls and does nothing.
     */
    private void Cleanup() {
        try {
            if (_udpSelector != null) {
                _udpSelector.close();
                _udpSelector = null;
            }
        } catch (IOException ignored) {

        }

        try {
            if (_tcpSelector != null) {
                _tcpSelector.close();
                _tcpSelector = null;
            }
        } catch (IOException ignored) {

        }

        try {
            if (_vpnInterface != null) {
                _vpnInterface.close();
                _vpnInterface = null;
            }
        } catch (IOException ignored) {
        }
    }
}
