/*
 * Runs the home screen. Each feature button stores its navigation in actionRunnable. Unless ads
 * are removed, the button then routes that action through DelayStart so an interstitial can appear
 * first. The ad callbacks run and clear the stored action once the ad closes, fails or never
 * opens. onCreate wires the buttons and schedules the rate prompt for one second later. It also
 * offers sharing on certain open counts, opens any URL passed in the launch intent, and watches
 * FirebaseDBContext for a forced update, which GiveUpdateDailog turns into a blocking dialog.
 */
package com.cydedor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.sdk.gameadzone.GameADzone;
import com.sdk.gameadzone.GameADzoneInterstitialAd;
import com.sdk.gameadzone.GameADzoneInterstitialAdListener;
import com.sdk.gameadzone.GameADzoneMoreApp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class MainPageActivity extends BaseActivity {

    public static List<String> TestDevices = Arrays.asList(
            "5A72924A416B8FEC64F1B005A9C6388F",
            "1C3E22ABD099EE3F7872BAC92475BDB2",
            "B52D1D1006A98D35807B73BC254D5809",
            "7286BCD1E1E96F415C1C1DB173FBA6C8",
            "FDA5B90BA63A2D4E0EA8866BBC7144D4",
            "27C70BD700FC7E3010619778659FE6A5",
            "0826736CE3B3322AF4B7A2AADCF66BA7",
            "06A8AA8D83B985F4520B6CFE969DE543",
            "52626773ADCD106A717EA70828544DE9");
    public static int VpnRequestCode = 2;
    /**
     * Request code for the store intents; onActivityResult matches it to record that the app was
     * rated.
     */
    public static int RateUsRequestCode = 3;
    public static String WhatsApp = "whatsapp";
    public static String AppPackageName = WhatsApp;
    /**
     * Set when the forced-update dialog is built and never cleared in this class, so each instance
     * of this screen shows that dialog at most once.
     */
    private boolean _dialogBoxOpen;
    private Toolbar toolbar;
    private LinearLayout _pauseIt;
    private LinearLayout _meetingMode;
    private LinearLayout _sendMessageButton;
    private LinearLayout _moreButtonApp;
    private LinearLayout _viewStatusButton;
    private RelativeLayout _progressbar;

    /**
     * mInterstitialAd holds a loaded Google interstitial until it is shown or fails to show.
     * isLoadingAd keeps RequestToLoad from starting a second load while one is in flight.
     */
    protected InterstitialAd mInterstitialAd;
    private boolean isLoadingAd;
    private final String InterstitialAddId = TEST_MODE ? "ca-app-pub-3940256099942544/1033173712" : "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private final int _sdkInt = Build.VERSION.SDK_INT;
    /**
     * On success, stores the ad and attaches iadContentCallback, so a later dismissal or failed
     * show runs the pending action. On failure, leaves mInterstitialAd null and clears
     * isLoadingAd, so the next RequestToLoad starts a fresh load.
     */
    private InterstitialAdLoadCallback iadLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            isLoadingAd = false;
            mInterstitialAd = interstitialAd;
            mInterstitialAd.setFullScreenContentCallback(iadContentCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            mInterstitialAd = null;
            isLoadingAd = false;
        }
    };

    /**
     * Listener for the second SDK's interstitial, which DelayStart is the one to show. Opening
     * sets adShown, which the watcher thread in DelayStart polls. Once the ad has opened, the
     * pending action waits for the close callback instead of running on timeout.
     */
    private final GameADzoneInterstitialAdListener.InterstitialListener iGameAdzoneListener = new GameADzoneInterstitialAdListener.InterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            isLoadingAd = false;
        }

        @Override
        public void onInterstitialFailedToLoad(int i) {
            isLoadingAd = false;
        }

        @Override
        public void onInterstitialAdOpened() {
            adShown = true;
            // Raises the shared AppOpenManager flag while the interstitial is on screen; the close
            // callback lowers it again.
            AppOpenManager.isIAdShowing = true;
        }

        @Override
        public void onInterstitialAdClosed() {
            AppOpenManager.isIAdShowing = false;
            // Runs the pending action on the main thread 100 ms after the close, then clears it so
            // the buttons accept taps again.
            handler.postDelayed(() -> {
                if (actionRunnable != null) {
                    actionRunnable.run();
                    actionRunnable = null;
                }
            }, 100);
        }
    };

    /**
     * Handles the three endings of a Google interstitial. Showing it drops the reference.
     * Dismissal and a failed show both run the pending action, hide the progress bar and call
     * RequestToLoad for a new ad.
     */
    private FullScreenContentCallback iadContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // A Google interstitial can be shown only once, so the reference is dropped as soon as
            // it appears.
            mInterstitialAd = null;
            AppOpenManager.isIAdShowing = true;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            AppOpenManager.isIAdShowing = false;
            handler.postDelayed(() -> {
                if (actionRunnable != null) {
                    actionRunnable.run();
                    actionRunnable = null;
                }
                _progressbar.setVisibility(View.GONE);
                RequestToLoad();
            }, 100);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // The failed ad is dropped so RequestToLoad below is not skipped by a non-null
            // mInterstitialAd.
            mInterstitialAd = null;
            handler.postDelayed(() -> {
                if (actionRunnable != null) {
                    actionRunnable.run();
                    actionRunnable = null;
                }
                _progressbar.setVisibility(View.GONE);
                RequestToLoad();
            }, 100);
        }
    };
    /**
     * Written on the main thread by the open callback and read by the watcher thread in
     * DelayStart, hence volatile.
     */
    private volatile boolean adShown;
    /**
     * The single pending navigation. While it is non-null, the click handlers that set it return
     * early, so a double tap opens only one screen.
     */
    private Runnable actionRunnable;
    /**
     * Bound to the main looper, so actions posted from the watcher thread still start activities
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TEST_MODE) {
            GameADzone.InitializeSDK(this, "YOUR_GAMEADZONE_APP_ID");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        _pauseIt = findViewById(R.id.pauseItButtonLayout);
        _meetingMode = findViewById(R.id.meetingModeButtonLayout);
        _sendMessageButton = findViewById(R.id.messageUnsavedButtonLayout);
        _moreButtonApp = findViewById(R.id.moreButtonLayout);
        _viewStatusButton = findViewById(R.id.statusDownloaderButtonLayout);
        _progressbar = findViewById(R.id.progressBar);

        _pauseIt.setOnClickListener(view -> PauseIt_Click());

        _meetingMode.setOnClickListener(view -> MeetingMode_Click());

        _sendMessageButton.setOnClickListener(view -> SendMessageButton_Click());

        _moreButtonApp.setOnClickListener(view -> MoreAppButton_Click());

        _viewStatusButton.setOnClickListener(view -> ViewStatusButton_Click());

        findViewById(R.id.whatsDeleteLayout).setOnClickListener(view -> onViewDeletedMessages());

        // The rate prompt runs one second after creation. By then ShareLinkConfirmation below has
        // already run and reset the manual-close flag.
        handler.postDelayed(() -> ShowProceedToAppStorePrompt(), 1000);

        ShareLinkConfirmation();

        OpenNotificationUrl();

        // If the remote flag is already set, the dialog is checked now. Otherwise a callback is
        // registered so a later change triggers it; onDestroy removes that callback.
        if (FirebaseDBContext.Current.NeedToForceUpdate) {
            GiveUpdateDailog();
        } else {
            FirebaseDBContext.Current.NeedToForceChanged = event -> GiveUpdateDailog();
        }

        _progressbar.setVisibility(View.GONE);

        // With ads removed, nothing ad-related is set up and the click handlers run their actions
        // directly.
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            initAds();
            GameADzoneInterstitialAdListener.setInterstitialListener(iGameAdzoneListener);
        }
    }

    /**
     * InitializeAdView and InitializeInterstitialAds have empty bodies in this class, so only the
     * inherited InitializeAdaptiveBanner call does any work here.
     */
    private void initAds() {
        InitializeAdView();
        InitializeAdaptiveBanner();
        InitializeInterstitialAds();
    }

    /**
     * Shows the loaded Google interstitial when one exists; iadContentCallback then runs the
     * pending action.
     */
    private void showIAD() {
        if (mInterstitialAd != null)
            mInterstitialAd.show(this);
    }

    /**
     * Stores the navigation first, then either runs it at once when ads are removed or hands it to
     * DelayStart. The early return keeps a second tap from replacing an action that is still
     * waiting on an ad.
     */
    private void ViewStatusButton_Click() {
        if (actionRunnable != null)
            return;
        actionRunnable = () -> {
            Intent i = new Intent(MainPageActivity.this, StatusGallaryActivity.class);
            startActivity(i);
        };
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            DelayStart();
        }
    }

    /**
     * Opens the URL from the launch intent's "Url" extra after passing it through
     * SplashActivity.GetUrl. When Helper.empty reports the extra as empty, nothing is opened.
     */
    private void OpenNotificationUrl() {
        String url = getIntent().getStringExtra("Url");
        if (!Helper.empty(url)) {
            url = SplashActivity.GetUrl(url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume so the update demand is enforced when returning to this
        // screen; _dialogBoxOpen stops a second copy of the dialog.
        GiveUpdateDailog();
    }

    @Override
    protected void onAdOptionsUpdate(boolean removed) {
        super.onAdOptionsUpdate(removed);
        // When ads become removed, any loaded interstitial is discarded.
        if (removed) {
            mInterstitialAd = null;
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Same pending-action pattern as ViewStatusButton_Click, opening DeletedMsgActivity.
     */
    private void onViewDeletedMessages() {
        if (actionRunnable != null)
            return;
        actionRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meeting = new Intent(MainPageActivity.this, DeletedMsgActivity.class);
                startActivity(meeting);
            }
        };
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            DelayStart();
        }
    }

    /**
     * Same pending-action pattern, opening MeetingModeActivity.
     */
    private void MeetingMode_Click() {
        if (actionRunnable != null)
            return;
        actionRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meeting = new Intent(MainPageActivity.this, MeetingModeActivity.class);
                startActivity(meeting);
            }
        };
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            DelayStart();
        }
    }

    /**
     * Same pending-action pattern, opening PauseItActivity.
     */
    private void PauseIt_Click() {
        if (actionRunnable != null)
            return;
        actionRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainPageActivity.this, PauseItActivity.class);
                startActivity(intent);
            }
        };
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            DelayStart();
        }
    }

    /**
     * Runs the pending action either at once or tied to the second SDK's interstitial. In
     * TEST_MODE, or when no interstitial is loaded, it runs and clears actionRunnable immediately.
     * Otherwise it shows the ad and starts a watcher thread. If the ad has not opened within the
     * wait, the watcher posts the action to the main thread; if it did open,
     * onInterstitialAdClosed runs it instead.
     */
    public void DelayStart() {
        if (actionRunnable != null && TEST_MODE) {
            actionRunnable.run();
            actionRunnable = null;
            return;
        }
        if (!GameADzoneInterstitialAd.isLoaded()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            // Reset before Show, so an open from an earlier ad is not counted for this one.
            adShown = false;
            GameADzoneInterstitialAd.Show();
            // Wait briefly for the ad to open; run the action directly if it never does
            Executors.newSingleThreadExecutor().execute(() -> {
                // Each pass sleeps 25 ms and then counts. If the ad never opens, the loop ends
                // after the eighth sleep, about 200 ms after Show.
                int _count = 0;
                do {
                    Helper.Sleep(25);
                    _count++;
                } while (!adShown && _count < 8);
                if (!adShown) {
                    handler.post(() -> {
                        actionRunnable.run();
                        actionRunnable = null;
                    });
                }
            });
        }
    }

    /**
     * Same pending-action pattern, opening SendMessageActivity.
     */
    private void SendMessageButton_Click() {
        if (actionRunnable != null)
            return;

        actionRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meeting = new Intent(MainPageActivity.this, SendMessageActivity.class);
                startActivity(meeting);
            }
        };
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            actionRunnable.run();
            actionRunnable = null;
        } else {
            DelayStart();
        }
    }

    private void MoreAppButton_Click() {
        // Shows the SDK's more-apps screen directly, without the pending-action guard or an
        // interstitial.
        GameADzoneMoreApp.Show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the rate request marks the app as rated, whatever resultCode the store
        // returns.
        if (requestCode == RateUsRequestCode) {
            AppPreferences.getInstance(getApplicationContext()).setAlreadyRated(true);
        }

    }

    /**
     * Back asks for confirmation first; only Yes runs the default back handling that closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("Are you sure want to close application?");
        adb.setNegativeButton("No", (dialog, which) -> {
        });
        adb.setPositiveButton("Yes", (dialog, which) -> {
            super.onBackPressed();
        });
        adb.show();
    }

    /**
     * Offers sharing only when the stored open count is exactly 3, 25 or 50. Item 0 starts the
     * share chooser, and Close just dismisses. The method then resets RateUsCloseManually. A rate
     * prompt closed by hand is therefore blocked by that flag only until this screen is next
     * created. After that, the open count, which was reset to 0 on Close, keeps the prompt back
     * until it reaches 6 again.
     */
    private void ShareLinkConfirmation() {
        try {
            if (AppPreferences.getInstance(getApplicationContext()).getAppOpenCount() == 3
                    || AppPreferences.getInstance(getApplicationContext()).getAppOpenCount() == 25
                    || AppPreferences.getInstance(getApplicationContext()).getAppOpenCount() == 50) {
                try {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("If you love our app, then share with friends.");
                    adb.setItems(new String[]{"Share Now", "Close"}, (dialog, which) -> {
                        if (which == 0)
                            ShareButtonClick();
                    });
                    adb.setCancelable(false);
                    adb.create();
                    adb.show();
                } catch (Exception e) {
                }
            }
            if (AppPreferences.getInstance(getApplicationContext()).getRateUsCloseManually()) {
                AppPreferences.getInstance(getApplicationContext()).setRateUsCloseManually(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shares this package's Play Store page as plain text through the system chooser.
     */
    private void ShareButtonClick() {
        try {
            ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setChooserTitle("Share using")
                    .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                    .startChooser();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the rating dialog only when preferences exist, the app is not rated, the open count is
     * at least 6 and the prompt was not closed by hand. The dialog can't be cancelled, so one of
     * the three items must be picked.
     */
    private void ShowProceedToAppStorePrompt() {
        try {
            if (AppPreferences.getInstance(getApplicationContext()) == null
                    || AppPreferences.getInstance(getApplicationContext()).getAlreadyRated()
                    || AppPreferences.getInstance(getApplicationContext()).getAppOpenCount() < 6
                    || AppPreferences.getInstance(getApplicationContext()).getRateUsCloseManually())
                return;

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("If you love our app, please take a moment to rate it with 5 star.");
            adb.setItems(new String[]{"Rate us", "Remind me later", "Close"}, (dialog, which) -> ActionRateUsPrompt(which));
            adb.setCancelable(false);
            adb.create().show();
        } catch (Exception ex) {
        }
    }

    /**
     * Item 0 records the rating and opens the store. Item 1 resets the open count to 0, so the
     * prompt stays hidden until the count reaches 6 again. Item 2 also sets the manual-close flag.
     */
    private void ActionRateUsPrompt(int which) {
        switch (which) {
            case 0:
                AppPreferences.getInstance(getApplicationContext()).setAlreadyRated(true);
                OnReviewAppPlaystoreResponse();
                break;
            case 1:
                AppPreferences.getInstance(getApplicationContext()).setAppOpenCount(0);
                break;
            case 2:
                AppPreferences.getInstance(getApplicationContext()).setAppOpenCount(0);
                AppPreferences.getInstance(getApplicationContext()).setRateUsCloseManually(true);
                break;
        }
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the web store page opens instead.
     * Both use RateUsRequestCode so onActivityResult records the rating. The flags keep the store
     * out of this task's history and open it in its own task.
     */
    private boolean OnReviewAppPlaystoreResponse() {
        Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivityForResult(myAppLinkToMarket, RateUsRequestCode);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getBaseContext().getPackageName())), RateUsRequestCode);
            return false;
        }
        return false;
    }

    public static AdRequest.Builder AddTestDevices(AdRequest.Builder builder) {
        return builder;
    }

    /**
     * Supplies BaseActivity with this screen's bottom banner string resource.
     */
    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.dashboard_bottom_banner;
    }

    @Override
    public int LayoutId() {
        return R.layout.main_page;
    }

    public void LoadGoogleAdsBottomBanner() {
    }

    public void StartAds() {
        try {
            InitializeAdView();
            InitializeInterstitialAds();
        } catch (Exception e) {
        }
    }

    private void InitializeAdView() {
    }

    private void InitializeInterstitialAds() {
    }

    public void StopAds() {
    }

    /**
     * Starts one Google interstitial load at a time. It skips while a load is in flight or an ad
     * is already held, and iadLoadCallback clears isLoadingAd on either outcome.
     */
    public void RequestToLoad() {
        if (isLoadingAd) {
            return;
        }
        if (mInterstitialAd == null) {
            this.isLoadingAd = true;
            AdRequest builder = new AdRequest.Builder().build();
            InterstitialAd.load(this,
                    InterstitialAddId,
                    builder,
                    iadLoadCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // The remote settings outlive this screen, so they drop its callback.
        FirebaseDBContext.Current.NeedToForceChanged = null;
        StopAds();
        super.onDestroy();
    }


    /**
     * Invokes closeAdCallBack with a null view when one is given.
     */
    public void onAdClosed(View.OnClickListener listener, View.OnClickListener closeAdCallBack) {
        if (closeAdCallBack != null)
            closeAdCallBack.onClick(null);

    }

    /**
     * Shows the update dialog only when the remote settings demand an update and the installed
     * versionName differs from FirebaseDBContext's AppVersion; a matching version shows nothing.
     * The dialog is built inside runOnUiThread, so callers on any thread can use this method.
     */
    public void GiveUpdateDailog() {
        try {
            if (FirebaseDBContext.Current.NeedToForceUpdate && !getPackageManager().getPackageInfo(getPackageName(), 0).versionName.equals(FirebaseDBContext.Current.AppVersion)) {
                if (_dialogBoxOpen)
                    return;
                runOnUiThread(() -> {
                    _dialogBoxOpen = true;
                    AlertDialog.Builder adb = new AlertDialog.Builder(MainPageActivity.this);
                    adb.setMessage(FirebaseDBContext.Current.ForceUpdateMessage);
                    // Opens NewAppUrl through SplashActivity.GetUrl when it is set, otherwise the
                    // store page. Either way it finishes this screen, and the dialog itself can't
                    // be cancelled.
                    adb.setPositiveButton("Get Updated App", (dialog, which) -> {
                        if (!Helper.empty(FirebaseDBContext.Current.NewAppUrl)) {
                            String url = SplashActivity.GetUrl(FirebaseDBContext.Current.NewAppUrl);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } else
                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getBaseContext().getPackageName())), 10);
                        finish();
                    });
                    adb.setCancelable(false);
                    adb.create();
                    adb.show();
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

}
