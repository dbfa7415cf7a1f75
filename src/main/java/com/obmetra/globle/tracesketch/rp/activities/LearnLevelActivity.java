/*
 * Shows 25 drawing levels built from stored completed and unlocked flags, and sends each sketch or
 * trace tap to the camera or trace-paper screen. A tap on a locked level first goes through
 * SubscriptionProcess, which may launch SubscriptionActivity. That screen's result comes back to
 * subscriptionLauncher, which calls RewardSuccess to reload the flags and open the screen that was
 * asked for. The click handlers set Selected_Level and action_name, and RewardSuccess later reads
 * them, so both are saved and restored across recreation. Each onResume refreshes the list and
 * rebuilds the banner and interstitial setup; back finishes the activity through BackProcess.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.adapters.LevelAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.obmetra.globle.tracesketch.rp.model.Level;

import java.util.ArrayList;
import java.util.List;

public class LearnLevelActivity extends AppCompatActivity implements LevelAdapter.OnLevelActionListener {

    private RecyclerView mRecyclerView;
    private LevelAdapter levels_adapter;
    private List<Level> levelList;

    private RewardedAd rewardedAd;
    public final String MODE_SKETCH = "Learn_Sketch";
    public static String EXTRA_LEVEL_NUMBER = "level_number";
    public static String EXTRA_MODE = "mode";
    public final String TRACE_CLICK = "Trace_Click";
    public final String SKETCH_CLICK = "Sketch_Click";
    /**
     * Picks which screen RewardSuccess opens; only SKETCH_CLICK opens the camera screen, and any
     * other value opens the trace screen.
     */
    String action_name = SKETCH_CLICK;
    Level Selected_Level = null;

    ImageView iv_back;
    MyInterstitialAdsManager interstitialAdManager;

    private Dialog loading_dialog;
    private boolean rewardEarned = false;
    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Only a RESULT_OK result acts: PURCHASE_SUCCESS hides the ad
     * area and then opens the level, REWARD_SUCCESS only opens it, and any other result does
     * nothing.
     */
    private final ActivityResultLauncher<Intent> subscriptionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            boolean isPurchased = false, isReward = false;
                            Intent data = result.getData();
                            if (data != null) {
                                isReward = data.getBooleanExtra("REWARD_SUCCESS", false);
                                isPurchased = data.getBooleanExtra("PURCHASE_SUCCESS", false);
                            }
                            if (isPurchased) {
                                HideViews();
                                RewardSuccess();
                            } else if (isReward) {
                                RewardSuccess();
                            }

                        }
                    }
            );
    private AppPreferenceManager prefManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_level);

        prefManager = new AppPreferenceManager(this);
        iv_back = findViewById(R.id.img_tool_back);

        mRecyclerView = findViewById(R.id.recycler_levels);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the restore below, which indexes into the list this fills.
        loadLevels();  // Load data and check lock states
        // A screen made again (e.g. on rotation) while the subscription screen is open gets back
        // the level and action that its result continues with.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_LEVEL_NUMBER)) {
            // Level numbers start at 1 and list indices at 0, so a saved level 7 is read from
            // index 6.
            Selected_Level = levelList.get(savedInstanceState.getInt(EXTRA_LEVEL_NUMBER) - 1);
            action_name = savedInstanceState.getString("action_name", SKETCH_CLICK);
        }

        levels_adapter = new LevelAdapter(this, levelList, this);
        mRecyclerView.setAdapter(levels_adapter);
        iv_back.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a level has been tapped, so a restored screen with no key keeps
        // the default action and a null selection.
        if (Selected_Level != null) {
            outState.putInt(EXTRA_LEVEL_NUMBER, Selected_Level.getLevelNumber());
            outState.putString("action_name", action_name);
        }
    }

    private void loadLevels() {
        // When the list already exists it is cleared and refilled in place, so the same object
        // handed to LevelAdapter in onCreate is kept rather than replaced.
        if (levelList == null) {
            levelList = new ArrayList<>();
        } else {
            levelList.clear();
        }

        // Levels are always numbered 1 to 25 in order, which is what the index arithmetic in
        // onCreate relies on.
        for (int i = 1; i <= 25; i++) {
            boolean isCompleted = prefManager.isLevelCompleted(i);
            boolean isUnlocked = prefManager.isLevelUnlocked(i);

            levelList.add(new Level(i, isCompleted, isUnlocked));
            Log.e("LevelList", "Level " + i + " \u2192 completed=" + isCompleted + " unlocked=" + isUnlocked);
        }
    }


    @Override
    public void onSketchClicked(Level level, boolean isLocked) {
        action_name = SKETCH_CLICK;
        Selected_Level = level;
        if (isLocked) {
            SubscriptionProcess();
        } else {
            openDrawingScreen(level, MODE_SKETCH);
        }
    }

    @Override
    public void onTraceClicked(Level level, boolean isLocked) {
        action_name = TRACE_CLICK;
        Selected_Level = level;
        if (isLocked) {
            SubscriptionProcess();
        } else {
            openTraceScreen(level, MODE_SKETCH);
        }
    }

    private void openDrawingScreen(Level level, String ModeSketch) {
        String image_name = level.getLevelNumber() + ".png";
        // The asset path uses the MODE_SKETCH folder whatever mode is passed, so level 3 gives
        // "Learn_Sketch/3.png"; the ModeSketch argument only fills EXTRA_MODE.
        String path = MODE_SKETCH + "/" + image_name;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(EXTRA_LEVEL_NUMBER, level.getLevelNumber());
        intent.putExtra(EXTRA_MODE, ModeSketch);
        intent.putExtra("ImagePath", path);
        intent.putExtra("ImageFolder", "Assets");
        startActivity(intent);
    }

    private void openTraceScreen(Level level, String ModeSketch) {
        String image_name = level.getLevelNumber() + ".png";
        String path = MODE_SKETCH + "/" + image_name;
        Intent intent = new Intent(this, TracePaperActivity.class);
        intent.putExtra(EXTRA_LEVEL_NUMBER, level.getLevelNumber());
        intent.putExtra(EXTRA_MODE, ModeSketch);
        intent.putExtra("ImagePath", path);
        intent.putExtra("ImageFolder", "Assets");
        startActivity(intent);
    }

    /**
     * Checks run in order: offline shows the no-internet dialog, an existing purchase opens the
     * level at once, a Play user is sent to the subscription screen, and anyone else sees the
     * store message.
     */
    private void SubscriptionProcess() {
        if (EUGeneralClass.isOnline(this)) {
            if (!FireBaseInitializeApp.IsAdPurchased()) {
                if (FireBaseInitializeApp.IsGooglePlayUser()) {
                    // Sets the shared text that the subscription screen reads for the reward
                    // option.
                    EUGeneralHelper.selected_reward_feature = getResources().getString(R.string.lbl_subs_watch_ad_info);
                    SubscriptionScreen();
                } else {
                    ShowInfoDialog(getResources().getString(R.string.lbl_valid_store_header), getResources().getString(R.string.lbl_valid_store_message));
                }
            } else {
                RewardSuccess();
            }
        } else {
            ShowInfoDialog(getResources().getString(R.string.lbl_no_internet_header), getResources().getString(R.string.lbl_no_internet_message));
        }
    }

    private void ShowInfoDialog(String header, String content) {
        long currentTime = System.currentTimeMillis();
        // Shares a static timestamp with other screens, so a second dialog within one second is
        // dropped; calls at 5000 ms and 5600 ms differ by 600, so the second returns without
        // showing.
        if (currentTime - AppConstants.lastClickTime < 1000L) {
            return;
        }
        AppConstants.lastClickTime = currentTime;
        final Dialog conform_dialog = new Dialog(LearnLevelActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        // Only the OK button stays visible; the cancel button is hidden even though its text and
        // listener are set.
        btn_no.setVisibility(View.GONE);
        TextView txt_dialog_header = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_dialog_message = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_dialog_header.setText(header);
        txt_dialog_message.setText(content);
        btn_yes.setText(getResources().getString(R.string.lbl_okay));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));
        btn_yes.setOnClickListener(v -> conform_dialog.dismiss());
        btn_no.setOnClickListener(v -> conform_dialog.dismiss());
        conform_dialog.show();
    }

    private void SubscriptionScreen() {
        // Marks the shared helper flag before launching, so SubscriptionActivity is opened with
        // is_from_reward set.
        EUGeneralHelper.is_from_reward = true;
        Intent subs_intent = new Intent(LearnLevelActivity.this, SubscriptionActivity.class);
        subscriptionLauncher.launch(subs_intent);
    }


    private void LoadAndShowRewardedAd() {
        // Cleared before each load so a reward from an earlier ad cannot unlock this one.
        rewardEarned = false;
        ShowLoadingDialog();
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, EUGeneralHelper.ad_mob_reward_ad_id, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The ad was loaded successfully
                        DismissLoadingDialog();
                        LearnLevelActivity.this.rewardedAd = ad;
                        showAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The ad failed to load
                        Log.e("AD", "Ad failed to load: " + loadAdError.getMessage());
                        DismissLoadingDialog();
                        // When loading fails, the chosen level still opens through RewardSuccess
                        // without any unlock being stored.
                        RewardSuccess();
                    }
                });
    }

    private void showAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Ad is dismissed
                    Log.d("AD", "Ad dismissed.");
                    rewardedAd = null;

                    // rewardEarned is set only by the reward callback passed to show(), so closing
                    // the ad early leaves it false and only the toast appears.
                    if (rewardEarned) {
                        // Unlock level after full ad watch
                        prefManager.unlockLevelWithReward(Selected_Level.getLevelNumber());
                        Log.e("REWARD", "Level " + Selected_Level.getLevelNumber() + " unlocked for 7 days.");
                        RewardSuccess();
                    } else {
                        Toast.makeText(LearnLevelActivity.this, "Watch the full ad to unlock this level!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AD", "Ad failed to show: " + adError.getMessage());
                    RewardSuccess();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AD", "Ad is showing.");
                }
            });

            rewardedAd.show(LearnLevelActivity.this, rewardItem -> {
                rewardEarned = true;
                Log.e("REWARD", "Earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
            });
        } else {
            RewardSuccess();
            Log.e("AD", "Ad is not ready to show.");
        }
    }

    private void RewardSuccess() {
        // Reloads the flags first so a purchase or unlock made on another screen shows in the list
        // before the level opens.
        loadLevels();  // Reload level data
        if (levels_adapter != null) {
            levels_adapter.updateList(levelList);
            levels_adapter.notifyDataSetChanged();
        }
        // Depends on Selected_Level being set by a click handler or restored in onCreate; with a
        // null level the open methods would fail when reading its number.
        if (action_name.equals(SKETCH_CLICK)) {
            openDrawingScreen(Selected_Level, MODE_SKETCH);
        } else {
            openTraceScreen(Selected_Level, MODE_SKETCH);
        }
    }

    private void ShowLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        loading_dialog = new Dialog(LearnLevelActivity.this, R.style.TransparentBackground);

        if (loading_dialog.isShowing()) {
            return;
        }
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_ad_loading);
        loading_dialog.setCancelable(false);
        loading_dialog.show();
    }

    private void DismissLoadingDialog() {
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so flags changed while another screen was in front, such as a
        // finished level, appear in the list.
        loadLevels();
        if (levels_adapter != null) {
            levels_adapter.updateList(levelList);
            levels_adapter.notifyDataSetChanged();
        }
        AdMobConsent();
    }

    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        LoadBannerAd();
        LoadInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    private void HideViews() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(ad_layout);
    }

    private void LoadInterstitialAd() {
        // A new manager is built on every resume and replaces the previous one; both its success
        // and failure callbacks end in BackScreen.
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

    private void BackProcess() {
        if (interstitialAdManager != null) {
            // finish() is called before the interstitial is requested, and the manager's callbacks
            // call BackScreen a second time when they run.
            BackScreen();
            interstitialAdManager.ShowInterstitialAd(LearnLevelActivity.this);
        } else {
            BackScreen();
        }
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared open-ad flag before finishing; passing 0, 0 to overridePendingTransition
        // turns off the exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
