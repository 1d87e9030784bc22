/*
 * Shows a list of apps the user can launch from this mode, hidden until the state toggle is
 * checked. onCreate finds the views, attaches the click handler, starts ads unless the preference
 * says they were removed, then loads the app list. GetInstalledPackages runs off the main thread,
 * and its result becomes an AppListAdapter on the main thread. Tapping a row launches that item's
 * package. The remaining overrides give the base activity its layout, mode name, switch texts and
 * banner ad id.
 */
package com.cydedor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedor.Adapter.AppListAdapter;
import com.cydedor.Adapter.ApplicationItem;

import java.util.concurrent.Executors;

public class PauseItActivity extends VpnBaseActivity {

    private AppListAdapter _adapter;
    private ListView _appList;
    private TextView _appGuideLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Components must be looked up first, because InitilizeEvents attaches the click listener
        // to _appList and would fail on a null view.
        InitilizeComponants();
        InitilizeEvents();
        var options = AppPreferences.getInstance(getApplicationContext());
        // Ads start only while the ad-removed preference is false.
        if (!options.isAdRemoved()) {
            StartAds();
        }
        loadInstalledPackages();
    }

    @Override
    protected void onAdOptionsUpdate(boolean isRemoved) {
        super.onAdOptionsUpdate(isRemoved);
    }

    @Override
    public void ActivateVpn() {
        super.ActivateVpn();
    }

    @Override
    protected void InitilizeComponants() {
        super.InitilizeComponants();
        _appList = findViewById(R.id.AppList);
        _appGuideLabel = findViewById(R.id.AppGuideLabel);
        _appGuideLabel.setVisibility(View.GONE);
        _appList.setVisibility(View.GONE);
    }

    /**
     * Bound to the main looper, so runnables posted from the worker thread may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * GetInstalledPackages runs on a background thread and its result is handed back through
     * handler. Each call creates a new single-thread executor, shut down once its one task is done.
     */
    private void loadInstalledPackages() {
        var executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            var appItemsList = GetInstalledPackages();
            // The adapter is built and attached inside the posted runnable, so the list view is
            // only changed on the main thread.
            handler.post(() -> {
                _adapter = new AppListAdapter(PauseItActivity.this,
                        appItemsList);
                _appList.setAdapter(_adapter);
            });
        });
        executor.shutdown();
    }


    @Override
    protected void InitilizeEvents() {
        super.InitilizeEvents();
        // The position i indexes the adapter's Items. The list has no rows until setAdapter runs,
        // so a click always finds _adapter set.
        _appList.setOnItemClickListener((adapterView, view, i, l) ->
                LaunchApp(_adapter.Items.get(i))
        );
    }

    private void LaunchApp(ApplicationItem Item) {
        if (Item != null) {
            try {
                // TaskAffinity is passed as the package name. Any exception while starting, such
                // as when the package has no launch intent, is ignored and the click does nothing.
                startActivity(
                        getPackageManager()
                                .getLaunchIntentForPackage(Item.TaskAffinity)
                );
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void StateChangeButtonOnClick() {
        super.StateChangeButtonOnClick();
        // Checked shows both the guide label and the list; unchecked removes them from layout with
        // GONE rather than just hiding them.
        int visibility = StateChangeButton.isChecked() ? View.VISIBLE : View.GONE;

        _appGuideLabel.setVisibility(visibility);
        _appList.setVisibility(visibility);
    }

    @Override
    public int LayoutId() {
        return R.layout.main_chat_mode;
    }

    @Override
    public boolean IsChatMode() {
        return true;
    }

    @Override
    public String ModeName() {
        return "Pause It";
    }

    @Override
    public String SwitchActiveText() {
        return "Activate App";
    }

    @Override
    public String SwitchDeactiveText() {
        return "Deactivate App";
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.chat_mode_bottom_banner;
    }

    public void LoadGoogleAdsBottomBanner() {
    }

    public void StartAds() {
        // Ad setup failures are swallowed so they cannot abort onCreate.
        try {
            InitializeAdView();
            InitializeAdaptiveBanner();
        } catch (Exception ignored) {
        }
    }

    public void StopAds() {
    }

    @Override
    protected void onDestroy() {
        // Ads are stopped before the base class tears the activity down.
        StopAds();
        super.onDestroy();
    }

    private void InitializeAdView() {
    }

}
