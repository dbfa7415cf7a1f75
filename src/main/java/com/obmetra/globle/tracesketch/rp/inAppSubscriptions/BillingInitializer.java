/*
 * Wraps a Google Play BillingClient to track ownership of three remove-ads subscriptions, fetch
 * their prices and launch a purchase. The constructor connects at once. When setup succeeds, owned
 * subscriptions are queried and the REMOVE_ADS flag is written through FastSave. After that query
 * returns OK, the weekly, monthly and yearly details are requested, and they fill the public
 * ProductDetails and price fields. Separately, a one-time product's price is fetched and stored
 * through SubscriptionPrefs. Purchase results arrive in onPurchasesUpdated, which acknowledges new
 * purchases and reports to an optional PurchaseCallback; callers should hand a details field to
 * ProcessPurchaseRemoveAds only after it has been filled.
 */
package com.obmetra.globle.tracesketch.rp.inAppSubscriptions;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.common.collect.ImmutableList;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The constructor registers this object as the client's purchases listener, so purchases started
 * with launchBillingFlow report back through onPurchasesUpdated.
 */
public class BillingInitializer implements PurchasesUpdatedListener {

    private static final String TAG = "BILLING";

    /**
     * onPurchaseAcknowledged fires both after a fresh acknowledgement succeeds and for a purchase
     * that was already acknowledged; onPurchaseFailed gets a short reason such as a pending state
     * or an acknowledge error message.
     */
    public interface PurchaseCallback {
        void onPurchaseAcknowledged(Purchase purchase);

        void onPurchaseCancelled();

        void onPurchaseFailed(String reason);
    }

    private Context mContext = null;

    private BillingClient mBillingClient;

    /**
     * May stay null; every use below checks for null before calling it, so purchases still work
     * without a listener.
     */
    private PurchaseCallback purchaseCallback;

    /**
     * Assigned asynchronously by RetrieveProductInfo, so these stay null until the subscription
     * details query returns OK with a matching product.
     */
    public ProductDetails WeeklyDetails;
    public ProductDetails MonthlyDetails;
    public ProductDetails YearlyDetails;
    /**
     * Formatted price of the last pricing phase of the first offer that has phases; stays empty
     * until details arrive or when no offer has phases.
     */
    public String weekly_purchase_price = "";
    public String monthly_purchase_price = "";
    public String yearly_purchase_price = "";

    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    /**
     * Holds the application context rather than the caller's context, so the client does not keep
     * an Activity alive; results can arrive on callbacks any time after this returns.
     */
    public BillingInitializer(Context context) {
        mContext = context.getApplicationContext();

        PendingPurchasesParams endingparms = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases(endingparms)
                .enableAutoServiceReconnection()
                .build();

        startConnectionAndQuery();
    }

    /**
     * The disconnect callback does nothing, because the client was built with automatic service
     * reconnection.
     */
    private void startConnectionAndQuery() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup checks owned subscriptions, and that check returns early
                // anyway unless the client is ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CheckSubscriptionPurchaseStatus();
                }

                // Runs whatever the setup result was; after a failed setup the query's own OK
                // check fails and only a log line is written.
                GetProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks for the single INAPP product REMOVE_ADS_PRODUCT_ID; its only lasting effect is the
     * stored formatted price.
     */
    private void GetProductDetails() {
        List<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(
                queryParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("Billing", "Product details query failed: " + billingResult.getDebugMessage());
                            return;
                        }

                        List<ProductDetails> details = queryResult.getProductDetailsList();
                        // Returning here also skips the logging of unfetched products below.
                        if (details == null || details.isEmpty()) {
                            Log.e("Billing", "No products fetched (check eligibility/unfetched list)");
                            return;
                        }

                        for (ProductDetails pd : details) {
                            String productId = pd.getProductId();


                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(pd);

                                // The price is saved only when a one-time offer is present, so
                                // otherwise the earlier stored value remains, and
                                // GetOneTimeInAppPrice keeps returning "N/A" until a first save.
                                ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
                                if (offer != null) {
                                    String price = offer.getFormattedPrice();
                                    Log.e("BilingInitializer", "Product ID :- \n" + productId + "Price :- " + price);
                                    SubscriptionPrefs.SetOneTimeInAppPrice(mContext, price);
                                }
                            }
                        }

                        // Log products that Play knows about but can't fetch
                        List<UnfetchedProduct> unfetched = queryResult.getUnfetchedProductList();
                        for (UnfetchedProduct up : unfetched) {
                            Log.w("Billing", "Unfetched product: " + up.getProductId() + " status: " + up.getStatusCode());
                        }
                    }
                });
    }

    /**
     * Public so the flag can be refreshed later; if the client is null or not ready it returns
     * without touching REMOVE_ADS.
     */
    public void CheckSubscriptionPurchaseStatus() {
        if (mBillingClient == null || !mBillingClient.isReady()) return;

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        // A purchase counts only if it is PURCHASED and lists one of the three subscription SKUs.
        // The first match ends the loop, and an unacknowledged match is acknowledged in the
        // background. The flag is set from the match alone, without waiting for the acknowledge
        // result.
        mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG + ":", "queryPurchasesAsync failed: " + billingResult.getDebugMessage());
                return;
            }

            boolean hasRemoveAds = false;

            if (purchases != null) {
                for (Purchase p : purchases) {
                    // PENDING purchases are skipped, so a payment that has not completed never
                    // unlocks.
                    if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                    List<String> products = p.getProducts();
                    if (products == null || products.isEmpty()) continue;

                    if (products.contains(EUGeneralHelper.WEEKLY_ITEM_SKU) || products.contains(EUGeneralHelper.MONTHLY_ITEM_SKU) || products.contains(EUGeneralHelper.YEARLY_ITEM_SKU)) {
                        hasRemoveAds = true;
                        if (!p.isAcknowledged()) {
                            acknowledge(p);
                        }
                        break;
                    }


                }
            }

            // Subscription details are requested only from here, so they are fetched only when the
            // purchases query returned OK; the request is asynchronous and fills the fields after
            // the flag below is written.
            QueryProductDetails();

            // Both branches overwrite the flag, so a subscription that no longer appears in the
            // result clears a flag set earlier.
            if (hasRemoveAds) {
                // Unlock
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                Log.e(TAG + ":", "hasRemoveAds true :- " + hasRemoveAds);
            } else {
                // Lock / show upgrade
                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                Log.e(TAG + ":", "hasRemoveAds false :- " + hasRemoveAds);
            }
        });
    }

    /**
     * Sends all three SUBS ids in one request; a non-OK response is ignored, so the detail and
     * price fields keep their earlier values.
     */
    private void QueryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        products.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.WEEKLY_ITEM_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        products.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.MONTHLY_ITEM_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        products.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.YEARLY_ITEM_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        mBillingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            QueryProductDetailsResult queryResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                            return;



                        RetrieveProductInfo(queryResult);

                    }
                }
        );
    }

    /**
     * Each returned product has its base plans and phases logged, then it is routed to a field by
     * its id. The cases compare the literal ids shown, and a product matching none of them is only
     * logged.
     */
    private void RetrieveProductInfo(QueryProductDetailsResult queryResult) {
        List<ProductDetails> details = queryResult.getProductDetailsList();
        if (details == null || details.isEmpty()) {
            return;
        }

        Log.d("Billing : ",""+details);
        for (ProductDetails pd : details) {
            Log.e("Billing", "Product : " + pd.getProductId());

            // Subscription base plans + offers
            List<ProductDetails.SubscriptionOfferDetails> offers = pd.getSubscriptionOfferDetails();
            if (offers != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    Log.e("Billing", "Base Plan : " + offer.getBasePlanId());

                    for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                        Log.e("Billing",
                                phase.getBillingPeriod() + "  " + phase.getFormattedPrice());
                    }
                }
            }

            switch (pd.getProductId()) {
                case "remove_ads_weekly_subscription":
                    WeeklyDetails = pd;
                    weekly_purchase_price  = getSubPriceSafe(pd);
                    break;

                case "remove_ads_monthly_subscription":
                    MonthlyDetails = pd;
                    monthly_purchase_price  = getSubPriceSafe(pd);
                    break;

                case "remove_ads_yearly_subscription":
                    YearlyDetails = pd;
                    yearly_purchase_price  = getSubPriceSafe(pd);
                    break;
            }
        }

        Log.e("PriceGet:", " WeeklyDetails " + WeeklyDetails);
        Log.e("PriceGet:", " MonthlyDetails " + MonthlyDetails);
        Log.e("PriceGet:", " YearlyDetails " + YearlyDetails);

        Log.e("PriceGet:", " weeklypurchasevalue " + weekly_purchase_price);
        Log.e("PriceGet:", " monthlypurchasevalue " + monthly_purchase_price);
        Log.e("PriceGet:", " yearlyfreetrailpurchasevalue " + yearly_purchase_price);
    }

    /**
     * Scans offers in order and returns the formatted price of the last phase of the first offer
     * that has any phases. Example: phases [P1W "Free", P1M "$4.99"] give "$4.99". Offers with an
     * empty phase list are skipped, and "" is returned when none qualifies.
     */
    private String getSubPriceSafe(ProductDetails details) {
        if (details == null) return "";

        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) return "";

        // first offer with pricing phases, last pricing phase (actual price)
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            List<ProductDetails.PricingPhase> phases =
                    offer.getPricingPhases().getPricingPhaseList();

            if (phases == null || phases.isEmpty()) continue;

            ProductDetails.PricingPhase finalPhase =
                    phases.get(phases.size() - 1); // actual price

            return finalPhase.getFormattedPrice();
        }

        return "";
    }


    /**
     * Only an OK result with a non-null list reaches handlePurchase; cancellations and other
     * errors are just logged, and the callback is not told of them.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d("BILLING", "onPurchasesUpdated: " + result.getResponseCode());

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String productId = purchase.getProducts().get(0);
                handlePurchase(purchase);

            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG + ":", "User canceled");
        } else {
            Log.e(TAG + ":", "Purchase failed: " + result.getDebugMessage());
        }
    }

    /**
     * Accepts any subscription ProductDetails whatever the parameter name, buying its first offer
     * token. It returns without launching when the client is not ready, the details are null or
     * there is no offer.
     */
    public void ProcessPurchaseRemoveAds(Activity activity, ProductDetails monthlyDetails) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.e(TAG + ":", "BillingClient not ready. Call startConnection() first.");
            return;
        }

        if (monthlyDetails == null) {
            Log.e(TAG + ":", "monthlyDetails is null. Call queryRemoveAdsMonthly() first.");
            return;
        }

        String offerToken = getFirstOfferToken(monthlyDetails);
        if (offerToken == null) {
            Log.e(TAG + ":", "No offerToken found. Check base plan/offers in Play Console.");
            return;
        }

        BillingFlowParams.ProductDetailsParams pdp =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(monthlyDetails)
                        .setOfferToken(offerToken)
                        .build();

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(pdp))
                .build();

        // The returned result reports only whether the flow launched; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
        Log.d(TAG + ":", "launchBillingFlow: " + result.getResponseCode() + " / " + result.getDebugMessage());
    }

    /**
     * Takes index 0, so which offer is bought depends on the order Play returns the offers in.
     */
    private String getFirstOfferToken(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) return null;

        return offers.get(0).getOfferToken();
    }

    /**
     * An unacknowledged PURCHASED purchase is acknowledged first. On OK, REMOVE_ADS is set and
     * success is reported; on failure the failure is reported and the flag is left as it was. An
     * already-acknowledged purchase reports success without writing the flag here.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Entitlement is granted only after a successful acknowledgement.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                mBillingClient.acknowledgePurchase(ack, ackResult -> {
                    if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        grantRemoveAdsEntitlement();

                        // Only then show success
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchaseAcknowledged(purchase);
                        }
                    } else {
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchaseFailed("Acknowledge failed: " + ackResult.getDebugMessage());
                        }
                    }
                });
                // Returning stops the success callback below from firing before the
                // acknowledgement finishes.
                return;
            }

            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseAcknowledged(purchase);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase is reported as a failure with "Purchase pending" and does not
            // change the flag.
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseFailed("Purchase pending");
            }
        } else {
            // Any other state is reported as "Not purchased".
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseFailed("Not purchased");
            }
        }
    }

    /**
     * Writes the same FastSave key that CheckSubscriptionPurchaseStatus sets and clears.
     */
    private void grantRemoveAdsEntitlement() {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        Log.e(TAG+":", "Ads Purchased :- " +"");
    }

    /**
     * Fire-and-forget acknowledgement used by the status check; the result is only logged, with no
     * callback and no flag change.
     */
    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.acknowledgePurchase(ack, ackResult -> {
            if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG+":", "Acknowledge OK");
            } else {
                Log.e(TAG+":", "Acknowledge failed: " + ackResult.getDebugMessage());
            }
        });
    }
}
