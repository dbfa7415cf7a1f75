/*
 * Offers a one-time Play Billing product and handles both buying it and declining it. On creation
 * the screen wires its views and connects a BillingClient. Once setup finishes, owned purchases
 * are turned into the "REMOVE_ADS" flag and the localized price is shown. Tapping purchase
 * re-queries the product and launches the billing flow, and results return through
 * onPurchasesUpdated, which acknowledges the purchase and routes onward. Declining routes to
 * StartActivity or AppHelpActivity, or just finishes, based on static EUGeneralHelper flags and
 * stored preferences, sometimes showing an interstitial preloaded in onResume; each route to
 * another screen first stores the "do not show" checkbox state.
 */
package com.obmetra.globle.tracesketch.rp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.google.common.collect.ImmutableList;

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
import com.obmetra.globle.tracesketch.rp.activities.AppHelpActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener because the BillingClient built in InAppBillingSetup
 * registers this activity as its listener, so every purchase result arrives in onPurchasesUpdated
 * here.
 */
public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    @SuppressLint("StaticFieldLeak")
    public static Activity premium_activity;
    RelativeLayout rel_do_not_show, rel_purchase;
    CheckBox chk_do_not_show;
    TextView txt_premium_price, txt_may_be_later;
    /**
     * Null until a load succeeds; reset to null when loading fails and again once the ad is shown,
     * so ShowInterstitialAd falls back to StartScreen whenever no unused ad is ready.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Created in InAppBillingSetup and shared by the product, purchase, acknowledge and
     * billing-flow calls below.
     */
    BillingClient mBillingClient;
    String TAG = "PremiumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_premium);
        premium_activity = this;
        // Set true on entry and again in BackScreen, and set false only by DisplayInterstitialAd
        // right after an interstitial is shown.
        EUGeneralHelper.is_show_open_ad = true;

        txt_premium_price = (TextView) findViewById(R.id.premium_txt_price);

        rel_do_not_show = (RelativeLayout) findViewById(R.id.premium_rel_do_not_show);
        chk_do_not_show = (CheckBox) findViewById(R.id.premium_check_do_not_show);
        txt_may_be_later = (TextView) findViewById(R.id.premium_txt_may_be_later);
        txt_may_be_later.setText(Html.fromHtml("<u>Maybe Later</u>"));

        rel_purchase = (RelativeLayout) findViewById(R.id.premium_rel_purchase);

        // Opened from settings, the skip link and checkbox are hidden, leaving purchase or back as
        // the exits; SkipProcess then only calls BackScreen.
        if (EUGeneralHelper.is_premium_from_settings) {
            rel_do_not_show.setVisibility(View.GONE);
            txt_may_be_later.setVisibility(View.GONE);
        } else {
            rel_do_not_show.setVisibility(View.VISIBLE);
            txt_may_be_later.setVisibility(View.VISIBLE);
        }
        // Billing starts before the click listeners are set; the price label is filled later,
        // asynchronously, once the connection is ready.
        InAppBillingSetup();

        txt_may_be_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkipProcess();
            }
        });

        rel_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while building or starting the product query is printed so
                // a tap on purchase cannot crash the screen.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decides where declining leads. Example: not from settings, help screen not due, splash
     * interstitial shown and splash app-open ad not shown: StartScreen runs with no further ad.
     * Otherwise an interstitial is attempted only when IsAdPurchased is false and
     * GOOGLE_PLAY_STORE_USER_ONLY is true; every other case goes straight to StartScreen.
     */
    private void SkipProcess() {
        if (!EUGeneralHelper.is_premium_from_settings) {
            if (!StoredPreferencesData.GetIsShowHelpScreen(PremiumActivity.this)) {
                boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();
                if (EUGeneralHelper.is_splash_interstitial_show && !EUGeneralHelper.is_splash_app_open_show) {
                    StartScreen();
                } else {
                    if (!is_ad_purchased) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
                            ShowInterstitialAd();
                        else
                            StartScreen();
                    } else
                        StartScreen();
                }
            } else {
                // The help-screen branch clears the splash interstitial flag and never shows an
                // ad.
                EUGeneralHelper.is_splash_interstitial_show = false;
                HelpScreen();
            }
        } else
            BackScreen();
    }

    private void InAppBillingSetup() {
        // Enabling pending one-time purchases means a purchase can arrive in a pending state;
        // handlePurchase acts only on PURCHASED ones.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts() // enables pending purchases for one-time products
                .build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Earlier purchases are restored only on a successful setup, but GetProductDetails
                // runs either way; its own response-code check logs and returns if billing is
                // unusable.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(); // restore earlier purchases
                }
                GetProductDetails(); // load price text
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Queries the single product as INAPP and, on success, stores its formatted price through
     * StoredPreferencesData and shows it with a "/- " suffix, e.g. "$1.99" becomes "$1.99/- ".
     */
    private void GetProductDetails() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Returns QueryProductDetailsResult (detailsList + unfetchedProductList)
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 QueryProductDetailsResult queryProductDetailsResult) {

                // On a failed query or an empty list the price label keeps whatever text the
                // layout gave it.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("Billing", "Product details query failed: " + billingResult.getDebugMessage());
                    return;
                }

                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.e("Billing", "No products fetched (check eligibility/unfetched list)");
                    return;
                }

                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    // Only the configured product id updates the price, and a product without
                    // one-time offer details is skipped.
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);

                        ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                productDetails.getOneTimePurchaseOfferDetails();
                        if (offerDetails != null) {
                            String formattedPrice = offerDetails.getFormattedPrice();
                            Log.e(TAG, "Product ID :- \n" + productId + "Price :- " + formattedPrice);
                            StoredPreferencesData.SetInAppPrice(PremiumActivity.this, formattedPrice);
                            txt_premium_price.setText(formattedPrice + "/- ");
                        }
                    }
                }

                // Unfetched products (important for debugging why list is empty)
                for (UnfetchedProduct unfetched : queryProductDetailsResult.getUnfetchedProductList()) {
                    // Products Play could not return are logged with their status code; this loop
                    // is reached only when at least one product was fetched.
                    Log.w("Billing", "Unfetched product: " + unfetched.getProductId()
                            + " status: " + unfetched.getStatusCode());
                }
            }
        });
    }

    /**
     * Queries product details again on each tap instead of reusing the earlier result, then
     * launches the billing flow for the matching product; the outcome of the purchase arrives
     * later in onPurchasesUpdated, not in this callback.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Returns QueryProductDetailsResult (detailsList + unfetchedProductList)
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 QueryProductDetailsResult queryProductDetailsResult) {

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("Billing", "Product details query failed: " + billingResult.getDebugMessage());
                    return;
                }

                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.e("Billing", "No products fetched (check eligibility/unfetched list)");
                    return;
                }

                // Build purchase params and launch the billing flow
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                        BillingFlowParams.ProductDetailsParams.Builder pdParamsBuilder =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails);

                        ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                productDetails.getOneTimePurchaseOfferDetails();

                        // The offer token is attached only when one-time offer details exist;
                        // otherwise the params carry the product details alone.
                        if (offerDetails != null) {
                            pdParamsBuilder.setOfferToken(offerDetails.getOfferToken());
                        }

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(ImmutableList.of(pdParamsBuilder.build()))
                                .build();

                        // launchBillingFlow returns at once with the result of starting the flow;
                        // a non-OK code here is only logged, and the user stays on this screen.
                        BillingResult launchResult = mBillingClient.launchBillingFlow(PremiumActivity.this,
                                billingFlowParams);

                        // error handling
                        if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("Billing", "Failed launchBillingFlow: code=" + launchResult.getResponseCode()
                                    + " subCode=" + launchResult.getResponseCode());
                        }
                    }
                }

                // Unfetched products (optional debugging)
                for (UnfetchedProduct unfetched : queryProductDetailsResult.getUnfetchedProductList()) {
                    Log.w("Billing", "Unfetched product: " + unfetched.getProductId()
                            + " status: " + unfetched.getStatusCode());
                }
            }
        });

    }

    /**
     * Looks up owned INAPP purchases and sets REMOVE_ADS when any returned purchase lists the
     * product id. It never clears the flag and does not navigate, so a restored purchase only
     * affects later ad decisions such as AdMobConsent.
     */
    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(
                params,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // mark ads as removed if the product is already owned
                            if (purchases != null && !purchases.isEmpty()) {
                                for (Purchase p : purchases) {
                                    if (p.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                    }
                                }
                            }
                        }

                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a list hands each purchase to handlePurchase; ITEM_ALREADY_OWNED sets the flag
        // and routes onward directly; any other code, such as a user cancel, leaves the screen as
        // it is.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //Handle an error caused by a user Already purchased the item
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            InAppSuccessProcess();

        }
    }

    /**
     * Only PURCHASED purchases are handled. An unacknowledged one is acknowledged first, and only
     * an OK acknowledgement sets the flag and routes onward; an already acknowledged one does so
     * only if it lists the product id.
     */
    private void handlePurchase(Purchase purchase) {
        //if item is purchased
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    String msg = billingResult.getResponseCode() + "::" + billingResult.getDebugMessage();
                    Log.e("result", msg);
                    //if purchase is acknowledged
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        InAppSuccessProcess();
                    }
                }
            };

            // Play Billing refunds purchases that are never acknowledged, so the flag is set only
            // after acknowledgement succeeds.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                //if purchase is not acknowledged
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }
            else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    InAppSuccessProcess();
                }
            }
        }
    }

    /**
     * Follows the same routing as SkipProcess minus the interstitial: settings entry returns back,
     * otherwise the help screen or the start screen depending on the stored help-screen setting.
     */
    private void InAppSuccessProcess() {
        if (!EUGeneralHelper.is_premium_from_settings) {
            if (!StoredPreferencesData.GetIsShowHelpScreen(PremiumActivity.this))
                StartScreen();
            else
                HelpScreen();
        } else
            BackScreen();
    }

    /**
     * Just closes this screen with no animation; the checkbox state is not stored on this path.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a fresh interstitial load is attempted each time the conditions
        // in AdMobConsent hold, ready for SkipProcess.
        AdMobConsent();
    }

    //--------------------------------------------------------------------------------------------------------
    // ADMOB CONSENT

    private void AdMobConsent() {
        // Loads nothing once REMOVE_ADS is set or the device is offline. An EEA user additionally
        // needs ADS_CONSENT_SET and GOOGLE_PLAY_STORE_USER_ONLY both true; a non-EEA user loads
        // with no further checks.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false) && EUGeneralClass.isOnline(PremiumActivity.this)) {
            if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
                        LoadAdMobInterstitialAd();
                }
            } else
                LoadAdMobInterstitialAd();
        }
    }

    //--------------------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------------------
//    GOOGLE ADMOB INTERSTITIAL AD

    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new
                    AdRequest.Builder().build();

            // Uses the splash interstitial unit id; the callbacks only store the loaded ad or
            // clear the field, and the ad is shown later from ShowInterstitialAd.
            InterstitialAd.load(PremiumActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id_splash, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED; if it is in the
            // background, StartScreen runs instead.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // StartActivity is launched before the ad without finishing this activity, so the
                // ad appears over it; this activity then finishes in
                // onAdDismissedFullScreenContent.
                StartScreenWithoutFinish();
                DisplayInterstitialAd();
                overridePendingTransition(0, 0);
            } else {
                StartScreen();
            }
        } else {
            StartScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                    // Marks that an interstitial has been seen; SkipProcess reads this flag to
                    // skip showing another one.
                    EUGeneralHelper.is_splash_interstitial_show = true;
                    finish();
                }

                // A failure to show is only logged, so in that case this activity is not finished
                // by the callback.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.e("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
            ad_mob_interstitial.show(PremiumActivity.this);
            // Set false right after show is called, the counterpart to the true values set in
            // SetView and BackScreen.
            EUGeneralHelper.is_show_open_ad = false;
        }
    }

    private void StartScreenWithoutFinish() {
        // A checked box stores false so the premium screen is not shown again; unchecked stores
        // true.
        if (chk_do_not_show.isChecked())
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, false);
        else
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, true);
        // Same launch as StartScreen but without finish, used by the interstitial path, which
        // finishes on ad dismissal instead.
        Intent mIntent = new Intent(PremiumActivity.this, StartActivity.class);
        startActivity(mIntent);
        overridePendingTransition(0, 0);
    }

    private void StartScreen() {
        if (chk_do_not_show.isChecked())
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, false);
        else
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, true);
        // Stores the checkbox choice, opens StartActivity and closes this screen.
        Intent mIntent = new Intent(PremiumActivity.this, StartActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void HelpScreen() {
        // Stores the checkbox choice the same way before opening the help screen and finishing.
        if (chk_do_not_show.isChecked())
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, false);
        else
            StoredPreferencesData.SetIsShowPremiumScreen(PremiumActivity.this, true);
        Intent mIntent = new Intent(PremiumActivity.this, AppHelpActivity.class);
        startActivity(mIntent);
        finish();
    }


    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // premium_activity normally points at this instance, so this finishes the current screen;
        // a referenced help activity is also closed, and SkipProcess then decides what opens next
        // instead of the default back handling.
        if (premium_activity != null) {
            premium_activity.finish();
        }
        if (AppHelpActivity.app_help_activity != null) {
            AppHelpActivity.app_help_activity.finish();
        }

        SkipProcess();
    }
}
