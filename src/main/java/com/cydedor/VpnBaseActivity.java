/*
 * Base screen for modes that cut network access for chosen apps by running the local VPN service
 * LocalVPNService; subclasses supply the mode name, the switch texts and the chat flag.
 * InitilizeComponants must run before InitilizeEvents, onBackPressed or onActivityResult, because
 * all of them use StateChangeButton. Checking the box calls StopInternet, which leads to StartVpn
 * and VpnService.prepare. After consent, onActivityResult calls ActivateVpn, which binds and
 * starts the service. Unchecking the box, or confirming the back-press dialog, calls
 * RestoreInternet, which reaches StopVpn. GetInstalledPackages builds a sorted list of launchable
 * apps for subclasses.
 */
package com.cydedor;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cydedor.Adapter.ApplicationItem;
import com.cydedor.Models.LocalVPNService;
import com.cydedor.Models.ServiceConnectionImplement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class VpnBaseActivity extends BaseActivity {

    private final String MyPreferenceKey = "InternetStateKey";
    private final String MyPreference = "InternetState";

    public CheckBox StateChangeButton;
    /**
     * _service and _connection are set together in ActivateVpn; a non-null _service means this
     * activity started and bound the service.
     */
    private ServiceConnection _connection;
    private Intent _service;

    public abstract String ModeName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The binding ends with the screen; the started service keeps running.
        if (_service != null)
            unbindService(_connection);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles both the system consent result and the direct call from StartVpn. On
        // denial, unchecking the box runs the listener, which calls RestoreInternet and then
        // StopVpn; StopVpn does nothing because _service is still null.
        if (requestCode == MainPageActivity.VpnRequestCode) {
            if (resultCode == RESULT_OK)
                ActivateVpn();
            else
                this.StateChangeButton.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is only confirmed while the mode is active; otherwise back behaves
        // normally.
        if (this.StateChangeButton.isChecked()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message

            alertDialogBuilder.setMessage("Deactivate the " + this.ModeName() + " mode?");
            alertDialogBuilder
                    .setNegativeButton("No", (dialog, id) -> {
                    })
                    .setPositiveButton("Yes", (dialog, id) -> {
                        // The normal back handling runs first, then the VPN is stopped through
                        // RestoreInternet.
                        VpnBaseActivity.super.onBackPressed();
                        RestoreInternet();
                    });

            // create alert dialog
            alertDialogBuilder.show();
        } else
            super.onBackPressed();
    }

    public void ActivateVpn() {
        Toast.makeText(this, "App activating,\nThis might take a while!", Toast.LENGTH_LONG).show();
        _service = new Intent(this, LocalVPNService.class);
        _connection = new ServiceConnectionImplement();
        // With flags 0 the bind does not create the service itself; startService creates it, and
        // the connection is delivered once it is running.
        bindService(_service, _connection, 0);
        startService(_service);
        // After a 3-second sleep on a worker thread, the notice is posted back to the UI thread,
        // because a Toast must be shown from there.
        AsyncTask.execute(() -> {
            Helper.Sleep(3000);
            runOnUiThread(() -> Toast.makeText(VpnBaseActivity.this, "Whatsapp will not have internet but you can still use internet in other apps.", Toast.LENGTH_SHORT).show());
        });
    }

    public void StopVpn() {
        // _service is null until ActivateVpn has run and again after a stop, so stopping before
        // any start, or twice, does nothing.
        if (_service != null) {
            unbindService(_connection);
            stopService(_service);
            _service = null;
            Toast.makeText(this, "App deactivating,\nThis might take a while!", Toast.LENGTH_LONG).show();
            AsyncTask.execute(() -> Helper.Sleep(6000));
        }
    }

    public abstract String SwitchActiveText();

    public abstract String SwitchDeactiveText();


    /**
     * Lists launcher activities with their app icon, label and task affinity. Entries labelled
     * with this app's name, "Pause It" or "Pause It Pro" are skipped, and so is any entry whose
     * icon or label lookup throws. The rest are sorted by name, ignoring case, so "apple" comes
     * before "Banana".
     */
    protected List<ApplicationItem> GetInstalledPackages() {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(intent, 0);

        List<ApplicationItem> installedApplications = new ArrayList<>();
        String app_name = getResources().getString(R.string.app_name);
        for (int i = 0; i < pkgAppsList.size(); i++) {
            final ResolveInfo app = pkgAppsList.get(i);
            try {
                Drawable icon = getPackageManager().getApplicationIcon(app.activityInfo.applicationInfo);
                if (icon != null) {
                    final CharSequence label = getPackageManager().getApplicationLabel(app.activityInfo.applicationInfo);
                    if (!label.toString().equals(app_name)
                            && !label.toString().equals("Pause It")
                            && !label.toString().equals("Pause It Pro")) {

                        ApplicationItem itm = new ApplicationItem();
                        itm.AppIcon = icon;
                        itm.AppName = label.toString();
                        itm.TaskAffinity = app.activityInfo.taskAffinity;
                        installedApplications.add(itm);
                    }
                }
            } catch (Exception ex) {
            }
        }

        Collections.sort(installedApplications, new Comparator<ApplicationItem>() {
            @Override
            public int compare(ApplicationItem o1, ApplicationItem o2) {
                return o1.AppName.compareToIgnoreCase(o2.AppName);
            }
        });

        return installedApplications;
    }

    public abstract boolean IsChatMode();

    protected void InitilizeComponants() {
        this.StateChangeButton = this.findViewById(R.id.StateChangeButton);
    }

    protected void InitilizeEvents() {
        // Every change of the checked state, whether a tap or a setChecked call in code, goes
        // through this listener.
        this.StateChangeButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            StateChangeButtonOnCheckedChange();
        });
    }

    private void StateChangeButtonOnCheckedChange() {
        StateChangeButtonOnClick();
    }

    public void StateChangeButtonOnClick() {
        try {
            // Called on the UI thread, runOnUiThread runs the block at once; from any other thread
            // it queues the block.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StateChangeButton.isChecked()) {
                        // The count goes up when the dialog is shown, not when OK is pressed, so
                        // the first three activations (counts 0, 1 and 2) show the guidance and
                        // later ones stop internet directly.
                        if (AppPreferences.getInstance(getApplicationContext()).getHelpPopupCount() < 3) {
                            OpenGuidanceDialog();
                            AppPreferences.getInstance(getApplicationContext()).setHelpPopupCount(AppPreferences.getInstance(getApplicationContext()).getHelpPopupCount() + 1);
                        } else {
                            StopInternetWithStateChangeButton();
                        }
                    } else {
                        StateChangeButton.setText(SwitchActiveText());
                        RestoreInternet();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    private void OpenGuidanceDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("\"Pause it\" stops whatsapp when whatsapp is not running in the background. Make sure to remove whatsapp from background running applications before activating \"Pause it\".");
        alertDialogBuilder
                .setPositiveButton("OK", (dialog, id) -> {
                    StopInternetWithStateChangeButton();
                });
        // Because the dialog can't be cancelled, OK is the only way out, and it always goes on to
        // stop internet.
        alertDialogBuilder.setCancelable(false).create().show();
    }

    private void StopInternetWithStateChangeButton() {
        StateChangeButton.setText(SwitchDeactiveText());
        StopInternet();
    }

    public void StopInternet() {
        TurnOnDataConnection(false, this);
    }

    public void RestoreInternet() {
        TurnOnDataConnection(true, this);
    }

    private void TurnOnDataConnection(boolean set_ON, Context context) {
        try {
            // "set_ON" refers to the data connection: true stops the VPN, and false starts it.
            if (set_ON) {
                StopVpn();
            } else {
                StartVpn();
            }
        } catch (Exception ex) {
        }
    }

    private void StartVpn() {
        // prepare returns null when consent was already given; the result path is then run
        // directly, so both cases end in ActivateVpn.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, MainPageActivity.VpnRequestCode);
        } else {
            onActivityResult(MainPageActivity.VpnRequestCode, RESULT_OK, null);
        }
    }
}
