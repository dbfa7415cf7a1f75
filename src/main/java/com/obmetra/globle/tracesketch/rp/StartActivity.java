/*
 * Acts as the home screen: the three drawing tiles go through PermissionClass checks to the
 * drawing list or the learn screen, other icons open favorites and info, and the ad-free icon
 * offers a remove-ads purchase through Play Billing. Each tile records its choice in
 * AppConstants.selected_id and in action_name, which onRequestPermissionsResult reads to open the
 * right screen once permission is granted. The purchase runs from the confirm dialog to a product
 * details query and then launchBillingFlow, and its outcome comes back through purchaseListener,
 * which is registered with the app-wide GlobalBillingManager in onCreate and removed in onDestroy.
 * Every resume loads the rectangle banner and refreshes the ad-free icon. Back closes any open
 * PremiumActivity or AppHelpActivity, then shows the exit screen or the exit dialog.
 */
package com.obmetra.globle.tracesketch.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.obmetra.globle.tracesketch.rp.activities.AppHelpActivity;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.GlobalBillingManager;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import com.obmetra.globle.tracesketch.rp.exitScreen.MyExitView;

public class StartActivity extends AppCompatActivity {
    /**
     * Static reference to this screen, set in onCreate and passed to EUGeneralClass.ExitDialog on
     * back.
     */
    public static Activity start_activity;
    SQLiteRewardQueries SQLite_reward_queries;
    RelativeLayout rel_trace_paper, start_trace_layout, rel_learn_draw, rel_favorite;
    ImageView img_info, img_ad_free;
    Animation push_animation;

    /**
     * Remembers the destination across the permission request; onRequestPermissionsResult compares
     * it with DRAWINGLIST, and any other value opens the learn screen.
     */
    String action_name = "DrawingList";
    String DRAWINGLIST = "DrawingList";
    String LEANTODRAW = "LearnDraw";
    PermissionClass mPermissionClass;

    Dialog conform_dialog;

    private GlobalBillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        start_activity = this;

        RelativeLayout startMainLayout = findViewById(R.id.start_rel_main);
        // setForceDarkAllowed exists only from API 29, so the call is guarded to keep older
        // devices from failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startMainLayout.setForceDarkAllowed(false);
        }

        // Constructed before the click handlers that call PermissionClass's static methods.
        mPermissionClass = new PermissionClass(StartActivity.this);
        EUGeneralHelper.is_show_open_ad = false;

        MyExitView.init(StartActivity.this);

        // The listener is added here and removed in onDestroy, so the long-lived manager does not
        // keep calling back into a destroyed screen.
        billingManager = GlobalBillingManager.getInstance(getApplication());
        billingManager.addListener(purchaseListener);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        SQLite_reward_queries = new SQLiteRewardQueries(this);
        SQLite_reward_queries.openDatabase();

        rel_trace_paper = findViewById(R.id.rel_trace_paper);
        start_trace_layout = findViewById(R.id.rel_start_trace);
        rel_learn_draw = findViewById(R.id.rel_learn);
        rel_favorite = findViewById(R.id.rel_favorite);
        img_info = findViewById(R.id.icon_info);
        img_ad_free = findViewById(R.id.icon_ad);


        // File Uri Exposure Method
        try {
            // The method is looked up by reflection, so if it is absent the exception is caught
            // and printed instead of stopping onCreate; invoke gets null because the method is
            // static.
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        start_trace_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action_name is set before any permission request so the result callback knows
                // where to go; the two trace tiles share DRAWINGLIST and differ only in
                // selected_id.
                action_name = DRAWINGLIST;
                AppConstants.selected_id = AppConstants.TraceDirect;

                if (PermissionClass.HasPermission()) {
                    DrawingListScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_trace_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = DRAWINGLIST;
                AppConstants.selected_id = AppConstants.TracePaper;
                if (PermissionClass.HasPermission()) {
                    DrawingListScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_learn_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = LEANTODRAW;
                AppConstants.selected_id = AppConstants.LearnToDraw;
                if (PermissionClass.HasPermission()) {
                    LearnDrawScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        rel_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites and info open with no permission check.
                Intent intent = new Intent(StartActivity.this, FavoriteActivity.class);
                startActivity(intent);
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConformPurchaseDialog();
            }
        });
    }

    private void DrawingListScreen() {
        // Sets the interstitial flag before the next screen starts.
        EUGeneralHelper.is_show_interstitial_ad = true;
        Intent drawing_list_intent = new Intent(StartActivity.this, DrawingListActivity.class);
        startActivity(drawing_list_intent);
    }

    private void LearnDrawScreen() {
        EUGeneralHelper.is_show_interstitial_ad = true;
        Intent learn_draw_list_intent = new Intent(StartActivity.this, LearnLevelActivity.class);
        startActivity(learn_draw_list_intent);
    }

    private void ConformPurchaseDialog() {
        // Does nothing while the activity is finishing or a confirm dialog is already showing, so
        // repeated taps do not stack dialogs.
        if (!isFinishing()) {
            if (conform_dialog == null || !conform_dialog.isShowing()) {
                conform_dialog = new Dialog(this, R.style.TransparentBackground);
                // Checks again after building the dialog, since the activity may have started
                // finishing in between.
                if (isFinishing()) {
                    return;
                }
                if (conform_dialog == null || !conform_dialog.isShowing()) {
                    conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    conform_dialog.setContentView(R.layout.dialog_rate);
                    Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
                    Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
                    TextView text_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
                    TextView text_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
                    text_header.setText("In-App Purchase");
                    text_message.setText("With purchasing this item all ads from application will be removed.");
                    btn_yes.setText("Purchase");
                    btn_no.setText("Cancel");

                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {
                                // Any exception from starting the query is printed; the dialog is
                                // dismissed in both cases, because the query result arrives later
                                // in its own callback.
                                startRemoveAdsPurchase();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            conform_dialog.dismiss();
                        }
                    });

                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            conform_dialog.dismiss();
                        }
                    });
                    conform_dialog.show();
                }
            }
        }
    }

    private void startRemoveAdsPurchase() {
        Log.d("InfoActivity", "Starting Remove Ads purchase");

        // Query the product details
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )
                )
                .build();

        // Asynchronous; the product list arrives in onProductDetailsResponse.
        billingManager.getBillingClient().queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        // Any response other than OK logs the debug message, shows a toast and
                        // stops here.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("Billing", "Product details query failed: " + billingResult.getDebugMessage());
                            Toast.makeText(StartActivity.this, "Failed to load product", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        if (productDetailsList == null || productDetailsList.isEmpty()) {
                            Log.e("Billing", "No products fetched");
                            Toast.makeText(StartActivity.this, "Product not available", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Launches the flow for the first entry whose ID matches
                        // REMOVE_ADS_PRODUCT_ID; if none matches, nothing is launched and no toast
                        // is shown.
                        for (ProductDetails productDetails : productDetailsList) {
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productDetails.getProductId())) {
                                launchBillingFlow(productDetails);
                                break;
                            }
                        }

                        // Log any unfetched products
                        for (UnfetchedProduct unfetched : queryProductDetailsResult.getUnfetchedProductList()) {
                            Log.w("Billing", "Unfetched product: " + unfetched.getProductId() + " status: " + unfetched.getStatusCode());
                        }
                    }
                }
        );
    }

    private void launchBillingFlow(@NonNull ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);

        // Set offer token if available
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        // The offer token is set only when the product has one-time offer details.
        if (offerDetails != null) {
            productDetailsParamsBuilder.setOfferToken(offerDetails.getOfferToken());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(productDetailsParamsBuilder.build()))
                .build();

        // This reports only whether the flow could start; the purchase outcome comes later through
        // purchaseListener.
        BillingResult billingResult = billingManager.getBillingClient().launchBillingFlow(StartActivity.this, billingFlowParams);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e("Billing", "Failed to launch billing flow: " + billingResult.getDebugMessage());
            Toast.makeText(StartActivity.this, "Failed to start purchase", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is checked again rather than read from grantResults; if it is granted the
        // screen chosen by action_name opens, and if it is denied while
        // checkRequestPermissionRationale returns false, the settings dialog is opened.
        if (PermissionClass.HasPermission()) {
            if (action_name.equals(DRAWINGLIST)) {
                DrawingListScreen();
            } else {
                LearnDrawScreen();
            }
        } else if (!PermissionClass.checkRequestPermissionRationale()) {
            PermissionClass.openSettingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner and the icon are refreshed after returning from any
        // screen or from a purchase.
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
        // Marks the ad as closed, then loads the rectangle banner with no online or purchase check
        // here; only the icon's visibility depends on those checks.
        EUGeneralHelper.is_ad_closed = true;
        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    private void ShowHideAdFreeIcon() {
        // The icon shows only when the device is online, the user is a Play user and ads are not
        // purchased; every other combination hides it.
        if (EUGeneralClass.isOnline(StartActivity.this)) {
            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                if (!FireBaseInitializeApp.IsAdPurchased()) {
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
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(this, relativeLayout);
    }

    /* Hide Views*/
    private void HideViews() {
        // Called after a successful purchase; it hides the ad container and looks up the icon
        // again before hiding it.
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(relativeLayout);
        img_ad_free = findViewById(R.id.icon_ad);
        img_ad_free.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Finishes the saved PremiumActivity and AppHelpActivity instances, if any, before the
        // exit prompt.
        if (PremiumActivity.premium_activity != null)
            PremiumActivity.premium_activity.finish();
        if (AppHelpActivity.app_help_activity != null)
            AppHelpActivity.app_help_activity.finish();
        BackBuilder();
    }

    private void BackBuilder() {
        // The exit screen set up by MyExitView.init in onCreate is used only when ads are not
        // purchased, the device is online and the user is a Play user; the three other branches
        // show ExitDialog. In that branch is_ad_free is always false.
        boolean is_ad_free = FireBaseInitializeApp.IsAdPurchased();
        if (!is_ad_free) {
            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean is_google_play = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play) {
                    String banner_ad_id = EUGeneralHelper.ad_mob_banner_rectangle_ad_id;
                    MyExitView.OpenExitScreen(is_ad_free, is_google_play, banner_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }

    /**
     * Both callbacks touch views or toasts, so each one posts its work to the UI thread with
     * runOnUiThread.
     */
    private final GlobalBillingManager.PurchaseUpdateListener purchaseListener = new GlobalBillingManager.PurchaseUpdateListener() {
        @Override
        public void onRemoveAdsActivated() {
            runOnUiThread(() -> {
                Toast.makeText(StartActivity.this, "\u2713 Ads Removed Successfully!", Toast.LENGTH_LONG).show();
                // Hides the ad container and the ad-free icon right away; the next resume repeats
                // the icon check through ShowHideAdFreeIcon.
                HideViews();
            });
        }

        @Override
        public void onPurchaseFailed(String error) {
            runOnUiThread(() -> {
                Toast.makeText(StartActivity.this, error, Toast.LENGTH_SHORT).show();
            });
        }
    };
}
