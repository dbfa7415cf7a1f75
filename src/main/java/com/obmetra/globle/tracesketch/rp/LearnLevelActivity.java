/*
 * Lists 25 learning levels, each with a completed and an unlocked state read from
 * AppPreferenceManager, and opens a level's image in the camera sketch screen or the trace paper
 * screen. A locked level goes through a rewarded ad first. The click handler records the level and
 * the button, the ad callbacks run later, and RewardSuccess reads those fields to reload the list
 * and open the right screen. Watching the full ad stores a reward unlock for the level, while a
 * load or show failure still opens the screen but stores nothing. On resume the level states are
 * reloaded and a banner may be shown.
 */
package com.obmetra.globle.tracesketch.rp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.activities.CameraActivity;
import com.obmetra.globle.tracesketch.rp.activities.TracePaperActivity;
import com.obmetra.globle.tracesketch.rp.adapters.LevelAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.obmetra.globle.tracesketch.rp.model.Level;

import java.util.ArrayList;
import java.util.List;

public class LearnLevelActivity extends AppCompatActivity implements LevelAdapter.OnLevelActionListener {

    private AppPreferenceManager prefManager;
    private RecyclerView recyclerView;
    private LevelAdapter adapter;
    private List<Level> levelList;
    public static String EXTRA_MODE = "mode";
    public static String EXTRA_LEVEL_NUMBER = "level_number";
    public static String EXTRA_LEVEL_NAME = "level_name";

    public final String MODE_SKETCH = "Learn_Sketch";
    public final String TRACE_CLICK = "Trace_Click";
    public final String SKETCH_CLICK = "Sketch_Click";
    /**
     * Each click handler sets this before any ad work, so that RewardSuccess, which runs later
     * from an ad callback, knows which screen to open. Any value other than SKETCH_CLICK leads to
     * the trace screen.
     */
    String action_name = SKETCH_CLICK;

    ImageView iv_back;
    /**
     * The level whose click started the current flow. It is null until the first click, and both
     * RewardSuccess and the reward unlock dereference it, so they can only run after a click
     * handler has set it.
     */
    Level Selected_Level = null;
    private static final int REQUEST_DRAWING = 100;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_level);

        prefManager = new AppPreferenceManager(this);
        iv_back = findViewById(R.id.img_tool_back);
        recyclerView = findViewById(R.id.recycler_levels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LoadInterstitialAd();
        // This must run before the adapter is built, because it creates the list the adapter
        // receives.
        loadLevels();

        adapter = new LevelAdapter(this, levelList, this);
        recyclerView.setAdapter(adapter);

        //----Event Listener
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void loadLevels() {
        // After the first call the same list object is cleared and refilled rather than replaced.
        // Levels are numbered 1 to 25 inclusive, and their states are read from preferences again
        // on each call.
        if (levelList == null) {
            levelList = new ArrayList<>();
        } else {
            levelList.clear();
        }
        for (int i = 1; i <= 25; i++) {
            boolean isCompleted = prefManager.isLevelCompleted(i);
            boolean isUnlocked = prefManager.isLevelUnlocked(i); // check 7-day unlock
            levelList.add(new Level(i, isCompleted, isUnlocked));
            Log.e("LevelList", "Level " + i + " → completed=" + isCompleted + " unlocked=" + isUnlocked);
        }
    }

    @Override
    public void onSketchClicked(Level level, boolean isLocked) {
        action_name = SKETCH_CLICK;
        Selected_Level = level;
        // Locked levels go through the rewarded ad; unlocked levels open directly.
        if (isLocked) {
            LoadAndShowRewardedAd();
        } else {
            openDrawingScreen(level,MODE_SKETCH);
        }
    }

    @Override
    public void onTraceClicked(Level level, boolean isLocked) {
        action_name = TRACE_CLICK;
        Selected_Level = level;
        if (isLocked) {
            LoadAndShowRewardedAd();
        } else {
            // Both buttons pass MODE_SKETCH as the mode; only the target activity differs.
            openTraceScreen(level,MODE_SKETCH);
        }
    }

    private void openDrawingScreen(Level level,String mode) {
        // The path comes from the level number; level 7, for example, gives "Learn_Sketch/7.png",
        // sent with the folder extra "Assets".
        String ImagePath = MODE_SKETCH + "/" + level.getLevelNumber() + ".png";
        Intent intent = new Intent(LearnLevelActivity.this, CameraActivity.class);
        intent.putExtra(EXTRA_LEVEL_NUMBER, level.getLevelNumber());
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra("ImagePath", ImagePath);
        intent.putExtra("ImageFolder", "Assets");
        startActivity(intent);
    }

    private void openTraceScreen(Level level,String mode) {
        String ImagePath = MODE_SKETCH + "/" + level.getLevelNumber() + ".png";
        Intent intent = new Intent(LearnLevelActivity.this, TracePaperActivity.class);
        intent.putExtra(EXTRA_LEVEL_NUMBER, level.getLevelNumber());
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra("ImagePath", ImagePath);
        intent.putExtra("ImageFolder", "Assets");
        startActivity(intent);
    }

    //------Reward Ad-----
    private RewardedAd rewardedAd;
    private boolean rewardEarned = false;
    private Dialog loading_dialog;

    private void LoadAndShowRewardedAd() {
        // This is reset on each attempt so that a reward from an earlier ad cannot unlock this
        // level; the earned-reward listener in showAd sets it to true.
        rewardEarned = false;
        // The loading dialog cannot be cancelled by the user, so both load callbacks dismiss it
        // before going on.
        ShowLoadingDialog();
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, EUGeneralHelper.ad_mob_reward_ad_id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                DismissLoadingDialog();
                rewardedAd = ad;
                showAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("AD", "Ad failed to load: " + loadAdError.getMessage());
                DismissLoadingDialog();
                // A failed load still opens the chosen screen through RewardSuccess, but no unlock
                // is stored, so the level stays locked in the list.
                RewardSuccess();
            }
        });
    }

    private void showAd() {
        if (rewardedAd != null) {
            // Set a FullScreenContentCallback to detect when the ad is closed
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AD", "Ad dismissed.");
                    rewardedAd = null; // Clear the reference to the ad

                    // Grant access only if the user watched the full ad
                    if (rewardEarned) {
                        // The unlock is stored before RewardSuccess reloads the levels, so the
                        // rebuilt list already shows this level as unlocked.
                        prefManager.unlockLevelWithReward(Selected_Level.getLevelNumber());
                        Log.e("REWARD", "Level " + Selected_Level.getLevelNumber() + " unlocked for 7 days.");

                        // Refresh unlocked states and open drawing
                        RewardSuccess();
                    } else {
                        // User closed the ad early → do not grant reward
                        Toast.makeText(LearnLevelActivity.this, "Watch the full ad to unlock this level!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AD", "Ad failed to show: " + adError.getMessage());
                    // As with a load failure, a failure to show opens the screen without storing
                    // an unlock.
                    RewardSuccess();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AD", "Ad is showing.");
                }
            });

            // Show the ad
            rewardedAd.show(this, rewardItem -> {
                // Mark reward as earned ONLY if ad completes
                rewardEarned = true;
                Log.e("REWARD", "Earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
            });

        } else {
            // A missing ad reference also falls back to opening the screen without an unlock.
            RewardSuccess();
            Log.e("AD", "Ad is not ready to show.");
        }
    }

    private void RewardSuccess() {
        // Levels are read from preferences again and the list is pushed to the adapter before the
        // screen opens, so the list is current when the user comes back.
        loadLevels();
        if (adapter != null) {
            adapter.updateList(levelList);
            adapter.notifyDataSetChanged();
        }
        if (action_name.equals(SKETCH_CLICK)) {
            openDrawingScreen(Selected_Level,MODE_SKETCH);
        } else {
            openTraceScreen(Selected_Level,MODE_SKETCH);
        }
    }

    private void ShowLoadingDialog() {
        // No dialog is created once the activity is finishing; the null check in
        // DismissLoadingDialog covers that case.
        if (isFinishing()) {
            return;
        }
        loading_dialog = new Dialog(this, R.style.TransparentBackground);
        if (loading_dialog.isShowing()) {
            return;
        }
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_ad_loading);
        loading_dialog.setCancelable(false);
        loading_dialog.show();
    }

    private void DismissLoadingDialog() {
        // The null check is needed because ShowLoadingDialog may have returned early without
        // creating a dialog.
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload on each resume shows any level completed or unlocked while a drawing screen
        // was open.
        loadLevels();
        if (adapter != null) {
            adapter.updateList(levelList);
            adapter.notifyDataSetChanged();
        }
        AdMobConsent();
    }

    /**
     * A banner loads only when no ad purchase is recorded, the device is online, and the FastSave
     * flag GOOGLE_PLAY_STORE_USER_ONLY is true. The flag defaults to false when it is unset, so by
     * default no banner is requested, and nothing is hidden when a check fails.
     */
    private void AdMobConsent() {
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            if (EUGeneralClass.isOnline(this)) {
                Boolean GooglePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                if (GooglePlayStoreUserOnly) {
                    AdsProcess();
                }
            }
        }
    }

    private void AdsProcess() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, layout);
    }

    // Interstitial
    private void LoadInterstitialAd() {
        // Both interstitial outcomes lead to BackScreen, so once an ad is shown the activity
        // finishes whether the ad plays or fails.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, the screen finishes only from the ad's callbacks.
        if (interstitialAdManager != null && MyInterstitialAdsManager.mInterstitialAd != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // Zero animation resources turn off the exit transition; BackScreen applies the same call
        // again.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // The shared EUGeneralHelper.is_show_open_ad flag is set before finishing on every exit
        // path, including both interstitial callbacks.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
