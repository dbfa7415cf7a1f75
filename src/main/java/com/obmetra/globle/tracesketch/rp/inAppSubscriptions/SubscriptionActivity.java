/*
 * Shows a paywall with weekly, monthly, yearly and lifetime plan tiles plus an optional watch-ad
 * section, and closes with a result intent telling the caller whether a reward or a purchase
 * succeeded. Subscription plans are bought through a BillingInitializer whose acknowledgement
 * callback is routed back here. The lifetime one-time product is bought through this activity's
 * own BillingClient, which reports to onPurchasesUpdated. Purchase paths end in onPremiumPurchased
 * with both extras true; the rewarded-ad path ends in RewardSuccess with PURCHASE_SUCCESS false.
 * isResumed and showSuccessPending hold a subscription success until the activity is in the
 * foreground, and a stored "REMOVE_ADS" flag makes onResume close the screen.
 */
package com.obmetra.globle.tracesketch.rp.inAppSubscriptions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.common.collect.ImmutableList;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.activities.SplashActivity;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener because mBillingClient is built with this activity as its
 * listener, so every lifetime purchase result arrives in onPurchasesUpdated.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Static handle to the most recently created instance, assigned in SetView so code outside the
     * activity can reach the open paywall; this class never resets it.
     */
    public static Activity subscription_activity;
    /**
     * Replaced with a new instance on every SetView, including after recreate; the click handlers
     * and processPurchase read its WeeklyDetails, MonthlyDetails and YearlyDetails at the moment
     * of the click.
     */
    public static BillingInitializer billingInitializer;
    RelativeLayout rel_purchase, rel_close, rel_weekly_purchase, rel_monthly_purchase, rel_yearly_purchase, rel_lifetime_purchase;
    TextView txt_purchase, txt_watch_ad_info, txt_weekly_price, txt_monthly_price, txt_yearly_price, txt_lifetime_price;
    LinearLayout lin_reward_part, lin_watch_ad;
    private Dialog loading_dialog;
    private RewardedAd rewardedAd;
    /**
     * Counts failed rewarded-ad attempts and only ever holds 0 or 1: the first failure sets it to
     * 1 and offers a retry, and the next failure resets it to 0 and grants the reward anyway.
     */
    private int rewardRetryCount = 0;
    /**
     * Set in onResume and cleared in onPause; the purchase callback reads it to decide whether it
     * may finish the activity at once.
     */
    private boolean isResumed = false;
    /**
     * Set when a subscription is acknowledged while the activity is paused, and consumed by the
     * next onResume.
     */
    private boolean showSuccessPending = false;
    /**
     * Holds "weekly", "monthly", "yearly" or "lifetime"; selectDefaultPlan sets it to "yearly"
     * during SetView, and a null value makes the purchase button do nothing.
     */
    String selectedSubscriptionType = null;
    ProductDetails selectedProductDetails = null;
    private ContentObserver autoRotateObserver;

    /**
     * Separate from billingInitializer; it is used only for the one-time lifetime product and for
     * restoring already-owned one-time purchases.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    /**
     * Builds the screen in a fixed order: the billing objects and their callbacks first, then the
     * views, then cached prices, then the default selection, which needs the tile views to exist
     * before it can paint them.
     */
    private void SetView() {
        setContentView(R.layout.activity_subscription);
        subscription_activity = SubscriptionActivity.this;

        billingInitializer = new BillingInitializer(this);

        billingInitializer.setPurchaseCallback(new BillingInitializer.PurchaseCallback() {
            @Override
            public void onPurchaseAcknowledged(Purchase purchase) {
                // Hops to the main thread before touching the activity; if the activity is paused,
                // finishing is deferred through showSuccessPending until onResume runs.
                runOnUiThread(() -> {
                    if (!isResumed) {
                        showSuccessPending = true;
                        return;
                    }
                    onPremiumPurchased();
                });
            }

            @Override
            public void onPurchaseFailed(String error) {
                runOnUiThread(() -> {

                });
            }

            @Override
            public void onPurchaseCancelled() {
            }
        });
        InAppBillingSetup();
        rel_close = findViewById(R.id.subscription_rel_close);
        rel_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher rather than calling finish so that the registered
                // back callback, and with it BackScreen, runs for both the close button and the
                // system back gesture.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        rel_weekly_purchase = findViewById(R.id.subs_rel_weekly_plan);
        rel_monthly_purchase = findViewById(R.id.subs_rel_monthly_plan);
        rel_yearly_purchase = findViewById(R.id.subs_rel_yearly_plan);
        rel_lifetime_purchase = findViewById(R.id.subs_rel_one_time_plan);

        txt_weekly_price = findViewById(R.id.subs_txt_weekly_price);
        txt_monthly_price = findViewById(R.id.subs_txt_monthly_price);
        txt_yearly_price = findViewById(R.id.subs_txt_yearly_price);
        txt_lifetime_price = findViewById(R.id.subs_txt_one_time_price);

        lin_reward_part = findViewById(R.id.subs_lin_reward_part);
        lin_watch_ad = findViewById(R.id.subs_lin_watch_ad);
        txt_watch_ad_info = findViewById(R.id.subs_txt_watch_ad_info);

        rel_purchase = findViewById(R.id.subs_rel_purchase);
        txt_purchase = findViewById(R.id.subs_txt_purchase);

        // The caller sets these static helper values before starting the activity, choosing
        // whether the watch-ad section appears and which feature text it names.
        if (EUGeneralHelper.is_from_reward){
            lin_reward_part.setVisibility(View.VISIBLE);
        }else {
            lin_reward_part.setVisibility(View.GONE);
        }
        txt_watch_ad_info.setText(EUGeneralHelper.selected_reward_feature);

        setupMarqueeForTextViews();

        // Subscription prices come from the initializer kept by SplashActivity, not the one
        // created just above; any price still null leaves the layout's own text in place.
        if (SplashActivity.billingInitializer != null) {
            if (SplashActivity.billingInitializer.weekly_purchase_price != null) {
                txt_weekly_price.setText(SplashActivity.billingInitializer.weekly_purchase_price);
            }
            if (SplashActivity.billingInitializer.monthly_purchase_price != null) {
                txt_monthly_price.setText(SplashActivity.billingInitializer.monthly_purchase_price);
            }
            if (SplashActivity.billingInitializer.yearly_purchase_price != null) {
                txt_yearly_price.setText(SplashActivity.billingInitializer.yearly_purchase_price);
            }
        }
        // The lifetime price is read from the value cached by an earlier GetProductDetails; "N/A"
        // shows until the asynchronous query in this session stores and displays a fresh price.
        String oneTimePrice = SubscriptionPrefs.GetOneTimeInAppPrice(this);
        if (oneTimePrice != null && !oneTimePrice.isEmpty()) {
            txt_lifetime_price.setText(oneTimePrice);
        }else {
            txt_lifetime_price.setText("N/A");
        }


        selectDefaultPlan();

        rel_weekly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever WeeklyDetails holds right now, which may be null if it has not
                // loaded yet; processPurchase reads the initializer field again at purchase time.
                selectPlan("weekly",billingInitializer.WeeklyDetails);
                Log.d("PriceGet:","Selected weekly: " + billingInitializer.WeeklyDetails);
                // Each tile handler repaints all four backgrounds so exactly one tile shows as
                // selected, and the purchase button label matches the chosen plan.
                rel_weekly_purchase.setBackgroundResource(R.drawable.subscription_plan_selected_bg);
                rel_monthly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_yearly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_lifetime_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                txt_purchase.setText(getResources().getString(R.string.lbl_continue_with_weekly));

            }
        });

        rel_monthly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("monthly",billingInitializer.MonthlyDetails);
                Log.d("PriceGet:","Selected monthly: " + billingInitializer.MonthlyDetails);
                rel_weekly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_monthly_purchase.setBackgroundResource(R.drawable.subscription_plan_selected_bg);
                rel_yearly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_lifetime_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                txt_purchase.setText(getResources().getString(R.string.lbl_continue_with_monthly));
            }
        });

        rel_yearly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("yearly",billingInitializer.YearlyDetails);
                Log.d("PriceGet:","Selected yearly: " + billingInitializer.YearlyDetails);
                rel_weekly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_monthly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_yearly_purchase.setBackgroundResource(R.drawable.subscription_plan_selected_bg);
                rel_lifetime_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                txt_purchase.setText(getResources().getString(R.string.lbl_continue_with_yearly));
            }
        });

        rel_lifetime_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No details are passed for the lifetime plan because InAppPurchase queries the
                // product details again just before launching the billing flow.
                selectPlan("lifetime",null);
                Log.d("PriceGet:","Selected lifetime");
                rel_weekly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_monthly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_yearly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
                rel_lifetime_purchase.setBackgroundResource(R.drawable.subscription_plan_selected_bg);
                txt_purchase.setText(getResources().getString(R.string.lbl_continue_with_lifetime));
            }
        });

        rel_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Guards processPurchase, whose switch on a null String would throw a
               // NullPointerException.
               if (selectedSubscriptionType == null) {
                    Log.e("Purchase", "No plan selected");
                    return;
                }
                processPurchase();
            }
        });

        lin_watch_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decision order: offline shows a no-internet dialog; a user who already bought ad
                // removal gets the reward with no ad; a user who is not a Google Play user gets a
                // store dialog; everyone else gets a rewarded ad.
                if (EUGeneralClass.isOnline(SubscriptionActivity.this)) {
                    if (!FireBaseInitializeApp.IsAdPurchased()) {
                        if (FireBaseInitializeApp.IsGooglePlayUser()) {
                            LoadAndShowRewardedAd();
                        } else {
                            String Header = getResources().getString(R.string.lbl_valid_store_header);
                            String Message = getResources().getString(R.string.lbl_valid_store_message);
                            ShowInfoDialog(Header, Message);
                        }
                    } else {
                        RewardSuccess();
                    }
                } else {
                    String Header = getResources().getString(R.string.lbl_no_internet_header);
                    String Message = getResources().getString(R.string.lbl_no_internet_message);
                    ShowInfoDialog(Header, Message);
                }
            }
        });

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackScreen();
            }
        });
    }

    /**
     * Applies scrolling marquee behaviour to all four price labels so a long localised price
     * scrolls on one line instead of wrapping.
     */
    private void setupMarqueeForTextViews() {
        TextView[] textViews = {
                txt_weekly_price,
                txt_monthly_price,
                txt_yearly_price,
                txt_lifetime_price
        };

        for (TextView tv : textViews) {
            setupMarquee(tv);
        }
    }

    /**
     * setSelected(true) is what starts the marquee without the view needing focus; setFreezesText
     * asks the TextView to save its text in instance state so it can be restored.
     */
    private void setupMarquee(TextView tv) {
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(-1); // infinite
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setHorizontallyScrolling(true);
        tv.setSelected(true);
        tv.setFreezesText(true);
    }


    /**
     * Records the choice only; painting the tiles and setting the button label is left to the
     * caller.
     */
    private void selectPlan(String type,ProductDetails productDetails) {
        selectedSubscriptionType = type;
        selectedProductDetails = productDetails;
        Log.d("check:","ss"+type);
    }

    /**
     * Marks yearly as selected both in state and visually; the null details are not read by
     * processPurchase, which reads YearlyDetails from the initializer instead.
     */
    private void selectDefaultPlan() {
        // Visual selection for the default (yearly)
        selectPlan("yearly",null);
        Log.d("PriceGet:","Selected lifetime");
        rel_weekly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
        rel_monthly_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
        rel_yearly_purchase.setBackgroundResource(R.drawable.subscription_plan_selected_bg);
        rel_lifetime_purchase.setBackgroundResource(R.drawable.subscription_plan_unselected_bg);
        txt_purchase.setText(getResources().getString(R.string.lbl_continue_with_yearly));
    }

    /**
     * Shows a non-cancelable loading dialog that both load callbacks dismiss; a successful load
     * goes straight to ShowRewardAd.
     */
    private void LoadAndShowRewardedAd() {
        ShowLoadingDialog();
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, EUGeneralHelper.ad_mob_reward_ad_id, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        DismissLoadingDialog();
                        rewardedAd = ad;
                        ShowRewardAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("AD", "Ad failed to load: " + loadAdError.getMessage());
                        DismissLoadingDialog();
                        // Worked case: the first load failure finds the count at 0, raises it to 1
                        // and offers a retry; if the retry also fails, the count is 1, so it is
                        // reset to 0 and the reward is granted without an ad.
                        if (rewardRetryCount == 0) {
                            rewardRetryCount++;
                            ShowRetryRewardDialog();
                        } else {
                            rewardRetryCount = 0;
                            RewardSuccess();
                        }
                    }
                });
    }

    /**
     * The full-screen callback is attached before show so dismissal and show failures are both
     * caught; the reward is granted on dismissal, while the earned-reward listener below only
     * logs.
     */
    private void ShowRewardAd() {
        if (rewardedAd != null) {

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AD", "Ad dismissed.");
                    // The loaded ad is dropped after it closes, so the next watch-ad click loads a
                    // new one and a completed viewing starts the retry count again from 0.
                    rewardedAd = null;
                    rewardRetryCount = 0;
                    RewardSuccess();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e("AD", "Ad failed to show: " + adError.getMessage());
                    if (rewardRetryCount == 0) {
                        rewardRetryCount++;
                        ShowRetryRewardDialog();
                    } else {
                        rewardRetryCount = 0;
                        RewardSuccess();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AD", "Ad is showing.");
                }
            });

            rewardedAd.show(this, rewardItem -> {
                Log.e("REWARD", "Earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
            });

        } else {
            // A missing ad follows the same one-retry rule as a load or show failure.
            if (rewardRetryCount == 0) {
                rewardRetryCount++;
                ShowRetryRewardDialog();
            } else {
                rewardRetryCount = 0;
                RewardSuccess();
            }
        }
    }

    /**
     * Non-cancelable, so the user must pick: Retry dismisses and starts a new load, while Cancel
     * leaves rewardRetryCount at 1, so the next failure, even on a later click, grants the reward
     * without asking again.
     */
    private void ShowRetryRewardDialog() {
        Dialog dialog = new Dialog(SubscriptionActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCancelable(false);

        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = dialog.findViewById(R.id.dialog_conform_txt_message);
        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);

        txt_header.setText(getResources().getString(R.string.lbl_retry_dialog_header));
        txt_message.setText(getResources().getString(R.string.lbl_retry_dialog_message));
        btn_yes.setText(getResources().getString(R.string.lbl_retry));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));
        btn_no.setVisibility(View.VISIBLE);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoadAndShowRewardedAd();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Debounced through the shared AppConstants.lastClickTime: a call 600 ms after the previous
     * recorded click returns without showing anything, and one 1200 ms after it shows the dialog
     * and becomes the new reference time.
     */
    private void ShowInfoDialog(String Header, String Message) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - AppConstants.lastClickTime < 1000) {
            return;
        }
        AppConstants.lastClickTime = currentTimeMillis;

        Dialog conform_dialog = new Dialog(SubscriptionActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        // Only the OK button is visible, so the dialog acts as a one-button notice; setting the
        // Cancel label and listener has no visible effect.
        btn_no.setVisibility(View.GONE);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText(Header);
        txt_message.setText(Message);
        btn_yes.setText(getResources().getString(R.string.lbl_okay));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Each call creates a new dialog and overwrites loading_dialog, so DismissLoadingDialog only
     * reaches the most recent one.
     */
    private void ShowLoadingDialog() {
        loading_dialog = new Dialog(SubscriptionActivity.this, R.style.TransparentBackground);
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

    /**
     * Reports a reward without a purchase: REWARD_SUCCESS true and PURCHASE_SUCCESS false with
     * RESULT_OK; overridePendingTransition(0, 0) suppresses the closing animation.
     */
    private void RewardSuccess() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("REWARD_SUCCESS", true);
        resultIntent.putExtra("PURCHASE_SUCCESS", false);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Subscription plans are handed to the initializer with its current ProductDetails, so a tap
     * made before those details load does nothing; the lifetime plan is bought through this
     * activity's own client.
     */
    private void processPurchase() {
        switch (selectedSubscriptionType) {
            case "weekly":
                if (billingInitializer.WeeklyDetails != null) {
                    billingInitializer.ProcessPurchaseRemoveAds(this, billingInitializer.WeeklyDetails);
                }
                break;
            case "monthly":
                if (billingInitializer.MonthlyDetails != null) {
                    billingInitializer.ProcessPurchaseRemoveAds(this, billingInitializer.MonthlyDetails);
                }
                break;
            case "yearly":
                if (billingInitializer.YearlyDetails != null) {
                    billingInitializer.ProcessPurchaseRemoveAds(this, billingInitializer.YearlyDetails);
                }
                break;
            case "lifetime":
                InAppPurchase();
                break;
        }
    }

    /**
     * Reports a completed purchase with both extras true; the subscription callback, the
     * acknowledgement callback and the already-owned case all reach the caller through this
     * method.
     */
    public void onPremiumPurchased() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("REWARD_SUCCESS", true);
        resultIntent.putExtra("PURCHASE_SUCCESS", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * recreate rebuilds the activity, so SetView runs again: new billing objects are created, a
     * new connection is started and the plan selection resets to yearly.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        recreate();
    }

    /**
     * Unregisters autoRotateObserver only if one is set, then clears the field so a second call
     * does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoRotateObserver != null) {
            getContentResolver().unregisterContentObserver(autoRotateObserver);
            autoRotateObserver = null;
        }
    }

    /**
     * Pending one-time purchases are enabled and this activity is the purchase listener. The
     * connection is asynchronous: on success, owned purchases are queried, and the lifetime price
     * is fetched whatever the result code. The query after startConnection runs before setup has
     * finished, and any exception from it is swallowed.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
                GetProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        try {
            queryPurchases();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the lifetime product's details to refresh its price: the formatted price is cached
     * through SubscriptionPrefs for the next time the screen opens, and shown at once. On a failed
     * query the cached value or "N/A" stays visible.
     */
    private void GetProductDetails() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("Billing", "Product details query failed: " + billingResult.getDebugMessage());
                    return;
                }

                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.e("Billing", "No products fetched (check eligibility/unfetched list)");
                } else {
                    for (ProductDetails productDetails : productDetailsList) {
                        String productId = productDetails.getProductId();

                        if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {

                            // Creates a builder from the details and discards it; this price
                            // refresh launches no purchase.
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

                            final ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                    productDetails.getOneTimePurchaseOfferDetails();

                            // One-time offer details exist only for in-app products; when they are
                            // null, the label keeps its previous text.
                            if (offerDetails != null) {
                                String price = offerDetails.getFormattedPrice();
                                // Log both product ID and price
                                Log.e("SubscriptionActivity", "Product ID :- \n" + productId + "Price :- " + price);
                                SubscriptionPrefs.SetOneTimeInAppPrice(SubscriptionActivity.this, price);
                                txt_lifetime_price.setText(price);
                            }
                        }
                    }

                    // Log unfetched products
                    for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                        Log.w("Billing", "Unfetched product: " + unfetchedProduct.getProductId() + " status: " + unfetchedProduct.getStatusCode());
                    }
                }
            }
        });
    }

    /**
     * Queries the lifetime product again and launches the billing flow for the match; success,
     * cancellation or errors then arrive in onPurchasesUpdated, not in this method. A failed query
     * only logs, so the tap shows nothing.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull QueryProductDetailsResult queryProductDetailsResult) {

                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                            for (ProductDetails productDetails : productDetailsList) {
                                String productId = productDetails.getProductId();

                                if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParams)
                                            .build();

                                    BillingResult result = mBillingClient.launchBillingFlow(SubscriptionActivity.this, billingFlowParams);
                                    int responseCode1 = result.getResponseCode();
                                }
                            }

                        } else {
                            Log.e("Billing", "Error fetching product details: " + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Restores ad removal from one-time purchases the account already owns: a PURCHASED entry
     * containing the lifetime product sets REMOVE_ADS to true. It never sets the flag to false and
     * never finishes the activity; onResume acts on the flag.
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<com.android.billingclient.api.Purchase> purchases) {
                        if (purchases != null && !purchases.isEmpty()) {
                            for (com.android.billingclient.api.Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * OK results are handled per purchase; ITEM_ALREADY_OWNED marks ads removed and exits as
     * purchased. Every other code, such as a user cancel, is ignored, so the paywall stays open.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Handle already owned case
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            onPremiumPurchased();
        }
    }

    /**
     * Only PURCHASED purchases are handled; a pending one is skipped until a later update reports
     * it purchased. An unacknowledged purchase is acknowledged first, and only an OK
     * acknowledgement sets the flag and exits. An already acknowledged purchase only sets the
     * flag, leaving the next onResume to close the screen.
     */
    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        onPremiumPurchased();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                }
            }
        }
    }

    /**
     * A success deferred while paused is delivered 200 ms after resuming by posting to the main
     * looper. A stored REMOVE_ADS flag also closes the paywall on every resume, without setting a
     * result here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // If purchase success flag was set earlier, show it now
        if (showSuccessPending) {
            showSuccessPending = false;
            new Handler(Looper.getMainLooper()).postDelayed(this::onPremiumPurchased, 200);
        }

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            finish();
        }
    }

    /**
     * Clearing isResumed makes a subscription acknowledgement arriving in the background wait for
     * onResume instead of finishing the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Sets the helper's is_show_open_ad flag before closing; no result is set, so the caller
     * receives the activity default of RESULT_CANCELED with no data.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
