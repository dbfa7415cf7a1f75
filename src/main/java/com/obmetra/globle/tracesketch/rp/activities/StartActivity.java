/*
 * Hosts the home menu. Each of three tiles stores a mode in AppConstants.selected_id and opens the
 * drawing-list or learn-to-draw screen once PermissionClass reports the permission held. If the
 * permission is missing, the tile only requests it, and onRequestPermissionsResult uses
 * action_name to open the screen that was asked for. Every resume reloads the banner and decides
 * whether the ad-free icon shows. A purchase reported by the subscription screen's result or by
 * the shared GlobalBillingManager listener hides both. Back opens an exit screen with an ad or a
 * plain exit dialog, depending on purchase, connectivity and Play status.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.InfoActivity;
import com.obmetra.globle.tracesketch.rp.PermissionClass;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.GlobalBillingManager;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.exitScreen.MyExitView;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;

import java.lang.reflect.Method;

public class StartActivity extends AppCompatActivity {

    /**
     * Static handle to the running instance, set in onCreate and passed to ExitDialog on back
     * press.
     */
    public static Activity start_activity;

    RelativeLayout rel_learn_draw, rel_trace_paper;
    RelativeLayout start_trace_layout, rel_favorite;
    ImageView img_info, img_ad_free;
    SQLiteRewardQueries SQLite_reward_queries;

    /**
     * Records which tile asked for permission. It starts as DrawingList, so a permission result
     * that arrives before any tap opens the drawing list.
     */
    String action_name = "DrawingList";
    String DRAWINGLIST = "DrawingList";
    String LEANTODRAW = "LearnDraw";

    Animation push_animation;
    PermissionClass mPermissionClass;

    private GlobalBillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        start_activity = this;

        RelativeLayout layout = findViewById(R.id.start_rel_main);
        // setForceDarkAllowed exists only from API 29 (Q); older versions skip the call and keep
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            layout.setForceDarkAllowed(false);
        }

        mPermissionClass = new PermissionClass(StartActivity.this);
        // App-open ads are switched off while this screen is created.
        EUGeneralHelper.is_show_open_ad = false;

        MyExitView.init(StartActivity.this);

        billingManager = GlobalBillingManager.getInstance(getApplication());
        // purchaseListener is a field initializer, so it already exists when onCreate runs. It is
        // registered here and removed in onDestroy.
        billingManager.addListener(purchaseListener);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        SQLite_reward_queries = new SQLiteRewardQueries(StartActivity.this);
        SQLite_reward_queries.openDatabase();

        rel_trace_paper = (RelativeLayout)findViewById(R.id.rel_trace_paper);

        start_trace_layout = (RelativeLayout) findViewById(R.id.rel_start_trace);
        rel_learn_draw = (RelativeLayout) findViewById(R.id.rel_learn);


        rel_favorite = (RelativeLayout) findViewById(R.id.rel_favorite);

        img_info = (ImageView) findViewById(R.id.icon_info);
        img_ad_free = (ImageView) findViewById(R.id.icon_ad);

        // disableDeathOnFileUriExposure is not in the public API, so it is looked up by reflection
        // and invoked on null because it is static. Any failure is only printed and startup
        // continues.
        try {
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        start_trace_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                action_name = DRAWINGLIST;

                // Both trace tiles open the same list screen and differ only in selected_id:
                // TraceDirect here, TracePaper in the next tile.
                AppConstants.selected_id = AppConstants.TraceDirect;
                if(PermissionClass.HasPermission()) {
                    DrawingListScreen();
                }
                else {
                    // The target screen is not opened now; onRequestPermissionsResult opens it
                    // once the permission is granted.
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_trace_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                action_name = DRAWINGLIST;

                AppConstants.selected_id = AppConstants.TracePaper;
                if(PermissionClass.HasPermission()) {
                    DrawingListScreen();
                }
                else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_learn_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                action_name = LEANTODRAW;

                AppConstants.selected_id = AppConstants.LearnToDraw;
                if(PermissionClass.HasPermission()) {
                    LearnDrawScreen();
                }
                else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites open without a permission check, unlike the three mode tiles.
                Intent intent = new Intent(StartActivity.this, FavoriteActivity.class);
                StartActivity.this.startActivity(intent);
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                StartActivity.this.startActivity(intent);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon does nothing for a user who already has the purchase.
                boolean in_app_check = FireBaseInitializeApp.IsAdPurchased();
                if (!in_app_check) {
                    EUGeneralHelper.is_from_reward = false;
                    // The subscription screen is given the watch-ad label as the selected feature,
                    // with the reward origin flag cleared.
                    EUGeneralHelper.selected_reward_feature = getResources().getString(R.string.lbl_subs_watch_ad_info);
                    SubscriptionScreen();
                }
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant is read again through PermissionClass rather than from grantResults. Any
        // action_name other than DrawingList opens learn-to-draw.
        if(PermissionClass.HasPermission()) {
            if(action_name.equals(DRAWINGLIST)) {
                DrawingListScreen();
            }
            else {
                LearnDrawScreen();
            }
        }
        else {
            // Android returns no rationale after a denial with "don't ask again", so the user is
            // sent to the settings dialog instead of being asked again.
            if (!PermissionClass.checkRequestPermissionRationale()) {
                PermissionClass.openSettingDialog();
            }
        }

    }

    private void DrawingListScreen() {
        EUGeneralHelper.is_show_interstitial_ad = true;

        Intent intent = new Intent(StartActivity.this, DrawingListActivity.class);
        startActivity(intent);
    }

    private void LearnDrawScreen() {
        EUGeneralHelper.is_show_interstitial_ad = true;

        Intent intent = new Intent(StartActivity.this, LearnLevelActivity.class);
        startActivity(intent);
    }
    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires. Views are hidden only for RESULT_OK with PURCHASE_SUCCESS set to true; a cancel or
     * a missing extra changes nothing.
     */
    private final ActivityResultLauncher<Intent> subscriptionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getBooleanExtra("PURCHASE_SUCCESS", false)) {
                        HideViews();
                    }
                }
            });

    private void SubscriptionScreen() {
        EUGeneralHelper.is_from_reward = false;
        Intent intent = new Intent(StartActivity.this, SubscriptionActivity.class);
        // Launched through the result launcher so a successful purchase can hide the ad views as
        // soon as the user returns.
        subscriptionLauncher.launch(intent);
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the banner and icon follow purchase and
        // connectivity changes made elsewhere.
        super.onResume();

        AdMobConsent();
    }

    /**
     * The billing manager lives as long as the app, so this screen's listener leaves it here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.removeListener(purchaseListener);
    }


    private void AdMobConsent() {
        // Marks the ad as closed on each resume before the banner is requested.
        EUGeneralHelper.is_ad_closed = true;

        LoadBannerRectangleAd();

        ShowHideAdFreeIcon();
    }

    /**
     * The icon shows only for an online Play user without the purchase. Every other case hides it:
     * for example, an offline user without the purchase, an online non-Play user and an online
     * Play user who has it all see it gone.
     */
    private void ShowHideAdFreeIcon() {
        if (EUGeneralClass.isOnline(StartActivity.this)) {
            boolean is_play_user_check = FireBaseInitializeApp.IsGooglePlayUser();
            if (is_play_user_check) {
                boolean in_app_check = FireBaseInitializeApp.IsAdPurchased();
                if (!in_app_check) {
                    img_ad_free.setVisibility(View.VISIBLE);
                } else {
                    img_ad_free.setVisibility(View.GONE);
                }
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this,ad_layout);
    }

   /**
    * Shared with the app-wide billing manager; both callbacks post their work to the main thread.
    */
   private final GlobalBillingManager.PurchaseUpdateListener purchaseListener =
                new GlobalBillingManager.PurchaseUpdateListener() {
                    @Override
                    public void onRemoveAdsActivated() {
                        // runOnUiThread keeps the toast and view changes on the main thread,
                        // whichever thread the billing manager calls from.
                        runOnUiThread(() -> {
                            Toast.makeText(StartActivity.this, "✓ Ads Removed Successfully!", Toast.LENGTH_LONG).show();
                            HideViews(); // Refresh UI
                        });
                    }

                    @Override
                    public void onPurchaseFailed(String error) {
                        runOnUiThread(() ->
                                Toast.makeText(StartActivity.this, error, Toast.LENGTH_SHORT).show()
                        );
                    }
                };


    /**
     * Hides the banner container and the ad-free icon; reached from both the subscription result
     * and the purchase listener.
     */
    private void HideViews() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(ad_layout);

        img_ad_free = (ImageView)findViewById(R.id.icon_ad);
        img_ad_free.setVisibility(View.GONE);
    }

    private void BackProcess() {
        // A help screen still open through its static reference is closed before the exit prompt.
        if (AppHelpActivity.app_help_activity != null) {
            AppHelpActivity.app_help_activity.finish();
        }

        // Only an online Play user without the purchase gets MyExitView. An offline user, a
        // non-Play user and a user with the purchase all get ExitDialog.
        boolean in_app_check = FireBaseInitializeApp.IsAdPurchased();
        if (!in_app_check) {
            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean is_play_user_check = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_play_user_check) {
                    // in_app_check is always false on this branch; the exit screen also receives
                    // the banner-rectangle ad unit.
                    MyExitView.OpenExitScreen(in_app_check, is_play_user_check,EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, StartActivity.start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, StartActivity.start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, StartActivity.start_activity);
        }
    }
}
