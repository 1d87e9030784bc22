/*
 * Base for the app's screens, handling layout, the bottom banner, the remove-ads offer and the
 * shared menu. A subclass supplies its layout through LayoutId, may supply a banner ad string
 * resource through GetGoogleBottomAdId, and may call InitializeAdaptiveBanner. onCreate wires the
 * ad-free button to a dialog, observes the view model's ad actions and sets the rewarded-video
 * listener, whose reward stores the current time. onResume and the reward both run
 * updateAdOptions, which reads the 24-hour ad-removal window and passes the result to
 * onAdOptionsUpdate, where the base class tears down the banner once ads are removed.
 */
package com.cydedor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.sdk.gameadzone.GameADzoneMoreApp;
import com.sdk.gameadzone.GameAdzoneRewardAdListener;
import com.sdk.gameadzone.GameAdzoneRewardedAd;
import com.cydedor.viewmodel.BaseViewModel;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static switch also read by AppOpenManager; while it is true, LoadAdaptiveBanner never
     * creates the bottom banner.
     */
    public static boolean TEST_MODE = false;
    /**
     * Banner created by LoadAdaptiveBanner; null before that and after onAdOptionsUpdate(true) or
     * onDestroy.
     */
    public AdView _googleBottomAdView;
    /**
     * Container found by InitializeAdaptiveBanner; getAdSize reads its width, so it must be set
     * first.
     */
    public FrameLayout _googleBottomAdsContainer;
    private BaseViewModel viewModel;

    /**
     * Layout resource used as the content view; the adFreeText and ad_view_container views looked
     * up here may be absent from it.
     */
    public abstract int LayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutId());
        // The ad-free button is optional in a layout; without it, no dialog listener is attached.
        ImageView adFreeText = findViewById(R.id.adFreeText);
        if (adFreeText != null)
            adFreeText.setOnClickListener((view) -> showRemoveAdDialog());
        // Scoped to this activity through an AndroidViewModel factory built with the application,
        // so the view model survives configuration changes.
        viewModel = new ViewModelProvider(BaseActivity.this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(BaseViewModel.class);
        viewModel.getAdActionObservable().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer actionCode) {
                // The pro version action opens its store listing; the video ad action shows the
                // rewarded ad, or a toast if none is loaded. Other codes are ignored. A null value
                // would throw when unboxed for the switch.
                switch (actionCode) {
                    case BaseViewModel.ACTION_FORWARD_PROVERSION: {
                        OpenProApp();
                        break;
                    }
                    case BaseViewModel.ACTION_SHOW_VIDEOAD: {
                        if (GameAdzoneRewardedAd.isLoaded()) {
                            GameAdzoneRewardedAd.Show();
                        } else {
                            Toast.makeText(getApplicationContext(), "No ad available, Try again later...", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        });
        // Registered on every onCreate through a static call; a reward records the time and
        // refreshes this activity's ad options.
        GameAdzoneRewardAdListener.setRewardVideoListener(new GameAdzoneRewardAdListener.RewardVideoListener() {
            @Override
            public void onRewardAdLoaded() {
                Log.e("GameAdzoneReward", "onRewardAdLoaded");
            }

            @Override
            public void onRewardAdFailedToLoad(int i) {
                Log.e("GameAdzoneReward", "onRewardAdFailedToLoad");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.e("GameAdzoneReward", "onUserEarnedReward");
                // Stores the moment that isAdRemoved measures its 24-hour window from.
                AppPreferences.getInstance(getApplicationContext()).setRewardAdTime(System.currentTimeMillis());
                updateAdOptions();
            }
        });
    }

    /**
     * Keeps the button and banner in line with the stored window: inside it the button is hidden
     * and onAdOptionsUpdate(true) runs; otherwise the button shows again and
     * onAdOptionsUpdate(false) runs.
     */
    private void updateAdOptions() {
        View adRemoveButton = findViewById(R.id.adFreeText);
        if (AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            if (adRemoveButton != null)
                adRemoveButton.setVisibility(View.GONE);
            onAdOptionsUpdate(true);
        } else {
            if (adRemoveButton != null)
                adRemoveButton.setVisibility(View.VISIBLE);
            onAdOptionsUpdate(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_googleBottomAdView != null)
            _googleBottomAdView.resume();
        // Rechecked on every resume because the 24-hour window can end while the activity is in
        // the background.
        updateAdOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help_button)
            HelpTextClick();
        else if (item.getItemId() == R.id.policy_text)
            PolicyTextClick();
        else if (item.getItemId() == R.id.share_button)
            ShareButtonClick();
        else if (item.getItemId() == R.id.menuMoreApps) {
            GameADzoneMoreApp.Show();
        }
        // Reports every item as handled, whether or not its ID matched one above.
        return true;
    }

    private void HelpTextClick() {
        // Starts the help screen through runOnUiThread, which runs it at once when already on the
        // UI thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(BaseActivity.this, HelpActivity.class);
            BaseActivity.this.startActivity(intent);
        });
    }

    private void ShareButtonClick() {
        // Shares a store link built from this app's package name; any failure to start the chooser
        // is ignored.
        try {
            ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setChooserTitle("Share using")
                    .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                    .startChooser();
        } catch (Exception ex) {
        }
    }

    private void PolicyTextClick() {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example/privacy-policy"));

            startActivity(browse);
        } catch (Exception ignored) {

        }
    }

    private void OpenProApp() {
        try {
            // Tries the store app's market URI first; if no activity handles it, the same listing
            // opens as a web URL, and any other failure is ignored.
            Uri uri = Uri.parse("market://details?id=com.cydedor.pro");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the listing in a separate task each time and keep it out of the
            // history stack.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.cydedor.pro")));
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for both storage permissions only when read access is missing; nothing is requested
     * when read access is granted, whatever the state of write access.
     */
    protected void TryGetAllRequiredPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        if (!HaveStoragePermission()) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0)
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), RequestCode.StoragePermissionRequestCode);
    }

    protected boolean HaveStoragePermission() {
        return PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void showRemoveAdDialog() {
        RemoveAdFragment fragment = new RemoveAdFragment();
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }


    /**
     * Hook run by updateAdOptions. The base version destroys and drops the banner when ads are
     * removed and does nothing otherwise, so an override that wants that teardown must call super.
     */
    protected void onAdOptionsUpdate(boolean status) {
        if (status) {
            if (_googleBottomAdView != null) {
                _googleBottomAdView.destroy();
            }
            _googleBottomAdView = null;
        }
    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Width in pixels of the container, which InitializeAdaptiveBanner must have found first.
        float adWidthPixels = _googleBottomAdsContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units: a 1080 px container at density 2.75 gives
        // 392.7, truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner along with the activity; once the field is null after teardown, this
        // is skipped.
        if (_googleBottomAdView != null) {
            _googleBottomAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_googleBottomAdView != null) _googleBottomAdView.destroy();
        // Nulling the field after destroy keeps onPause and onResume from touching a destroyed
        // view.
        _googleBottomAdView = null;
    }

    protected void InitializeAdaptiveBanner() {
        _googleBottomAdsContainer = findViewById(R.id.ad_view_container);
        // The load is posted to the container so it runs after layout and getAdSize can read a
        // real width; layouts without the container get no banner.
        if (_googleBottomAdsContainer != null)
            _googleBottomAdsContainer.post(() -> LoadAdaptiveBanner());
    }

    private void LoadAdaptiveBanner() {
        try {
            if (_googleBottomAdsContainer != null) {
                if (!TEST_MODE) {
                    _googleBottomAdView = new AdView(this);
                    // Subclasses return a string resource holding the unit ID; any exception
                    // during this setup is caught below and the banner stays unloaded.
                    _googleBottomAdView.setAdUnitId(getString(GetGoogleBottomAdId()));
                    // Old views are cleared so a repeated load leaves only the new banner in the
                    // container.
                    _googleBottomAdsContainer.removeAllViews();
                    _googleBottomAdsContainer.addView(_googleBottomAdView);
                    // The size is computed after the view is attached and is set before loadAd,
                    // which needs it.
                    AdSize adSize = getAdSize();
                    _googleBottomAdView.setAdSize(adSize);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    _googleBottomAdView.loadAd(adRequest);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The default of 0 names no resource; subclasses that show a banner override it.
     */
    protected int GetGoogleBottomAdId() {
        return 0;
    }
}
