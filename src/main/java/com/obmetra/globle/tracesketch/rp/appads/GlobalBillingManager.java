/*
 * Keeps one Play Billing client for the process, connects it once, and checks one-time purchases
 * for the remove-ads product at setup and whenever a purchase completes. A matching PURCHASED item
 * is acknowledged if needed. The REMOVE_ADS flag in FastSave is then set true, and each registered
 * PurchaseUpdateListener receives onRemoveAdsActivated. Cancelled or failed purchase flows reach
 * onPurchaseFailed instead. Callers get the shared instance from getInstance, register with
 * addListener and launch purchases through getBillingClient, whose results come back through
 * onPurchasesUpdated.
 */
package com.obmetra.globle.tracesketch.rp.appads;

import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the client's purchases listener in initializeBillingClient, so results of purchase
 * flows arrive in onPurchasesUpdated.
 */
public class GlobalBillingManager implements PurchasesUpdatedListener {
    private static GlobalBillingManager mInstance;
    private Application mApplication;
    private BillingClient mBillingClient;

    /**
     * Listeners are notified in insertion order, and screens stop receiving callbacks only after
     * removeListener.
     */
    private List<PurchaseUpdateListener> mPurchaseListeners = new ArrayList<>();

    /**
     * Callback contract for screens: the success call comes after the flag is saved, and the
     * failure call carries a short message on cancel or error.
     */
    public interface PurchaseUpdateListener {
        void onRemoveAdsActivated();
        void onPurchaseFailed(String message);
    }

    // Singleton pattern
    private GlobalBillingManager(Application application) {
        mApplication = application;
        // Building the client here means the first getInstance call also starts the connection
        // and, once it is ready, the first purchase query.
        initializeBillingClient();
    }

    /**
     * Only the first Application passed is used. Later arguments are ignored once the instance
     * exists; while REMOVE_ADS is false, a later call queries the purchases again, so a launch in
     * the same process finds a remove-ads purchase that the subscription check cleared.
     */
    public static synchronized GlobalBillingManager getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new GlobalBillingManager(application);
        } else if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            mInstance.queryExistingPurchases();
        }
        return mInstance;
    }

    private void initializeBillingClient() {
        // Pending one-time purchases are allowed; they arrive with state PENDING, and
        // handlePurchase ignores them until a later update reports PURCHASED.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        mBillingClient = BillingClient.newBuilder(mApplication)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        // startConnection is asynchronous, and the query runs only from this callback once the
        // response code is OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag is set to true if the query below finds a PURCHASED remove-ads item
                // that is, or then becomes, acknowledged. It is not reset here: a subscription
                // that BillingInitializer found keeps it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("GlobalBilling", "Billing setup successful");
                    queryExistingPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("GlobalBilling", "Billing disconnected");
            }
        });
    }

    // Getter for BillingClient
    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    // Add listener for purchase updates
    public void addListener(PurchaseUpdateListener listener) {
        // contains uses equals, so registering the same object twice keeps one entry and it is
        // notified once.
        if (!mPurchaseListeners.contains(listener)) {
            mPurchaseListeners.add(listener);
        }
    }

    // Remove listener
    public void removeListener(PurchaseUpdateListener listener) {
        mPurchaseListeners.remove(listener);
    }

    private void queryExistingPurchases() {
        // Only INAPP products are queried here; subscriptions are not looked at by this class.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-OK response or a null list does nothing, leaving the stored flag as it
                // was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Completed purchase flows go through the same handlePurchase path as purchases restored
        // by the query.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("GlobalBilling", "User canceled purchase");
            notifyPurchaseFailed("Purchase canceled");
        } else {
            Log.e("GlobalBilling", "Purchase failed: " + billingResult.getDebugMessage());
            notifyPurchaseFailed("Purchase failed");
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Skips PENDING and unspecified states, so a deferred payment grants nothing yet.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        boolean isRemoveAds = false;
        // A purchase can list several product ids, and it counts as remove-ads if any one of them
        // equals REMOVE_ADS_PRODUCT_ID.
        for (String productId : purchase.getProducts()) {
            if (productId.equals(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                Log.e("GlobalBilling", "Detected Remove Ads purchase");
                isRemoveAds = true;
            }
        }

        if (isRemoveAds) {
            acknowledgeRemoveAds(purchase);
        } else {
            Log.e("GlobalBilling", "Unknown purchase type");
        }
    }

    private void acknowledgeRemoveAds(Purchase purchase) {
        // An unacknowledged purchase is acknowledged first, and the flag is saved only on an OK
        // reply; on any other reply neither the flag nor the listeners change, and a later query
        // tries again.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Mark ads as removed
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        Log.d("GlobalBilling", "Remove ads activated");
                        notifyRemoveAdsActivated();
                    }
                }
            });
        } else {
            // If already acknowledged, mark ads as removed
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            notifyRemoveAdsActivated();
        }
    }

    private void notifyRemoveAdsActivated() {
        for (PurchaseUpdateListener listener : mPurchaseListeners) {
            listener.onRemoveAdsActivated();
        }
    }

    private void notifyPurchaseFailed(String message) {
        for (PurchaseUpdateListener listener : mPurchaseListeners) {
            listener.onPurchaseFailed(message);
        }
    }
}
