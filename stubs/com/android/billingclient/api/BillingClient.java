// Stand-in for Play Billing's BillingClient: no Play store here. It connects at once, offers only
// the products in offeredProducts and holds only the purchases in ownedPurchases, both filled by
// test code only (empty otherwise). A billing flow answers unpaid (USER_CANCELED) unless test code
// has set payFlows. Every answer comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Test hook: the products the store offers. */
    public static final List<ProductDetails> offeredProducts = new ArrayList<>();
    /** Test hook: the purchases the account holds. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Test hook: when true, a billing flow pays and adds a new purchase to ownedPurchases. */
    public static boolean payFlows = false;

    private static int tokenCount = 0;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored. Play Billing's build throws if pending purchases were never
         * enabled; this stub's build does not.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        // The stand-in never disconnects, so there is nothing to reconnect.
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Builds with a null listener too, where Play Billing's build throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK one main-looper turn later. Play Billing may report a failure or a
        // disconnect, which never happens here.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not connected");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            BillingResult result = notReady();
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (params.productType.equals(purchase.productType)) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            BillingResult result = notReady();
            mainHandler.post(() -> responseListener.onProductDetailsResponse(result,
                    new QueryProductDetailsResult(new ArrayList<>(), new ArrayList<>())));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            ProductDetails match = null;
            for (ProductDetails offered : offeredProducts) {
                if (wanted.productId.equals(offered.getProductId()) && wanted.productType.equals(offered.productType)) {
                    match = offered;
                }
            }
            if (match != null) {
                found.add(match);
            } else {
                unfetched.add(new UnfetchedProduct(wanted.productId, UnfetchedProduct.PRODUCT_NOT_FOUND));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found, unfetched)));
    }

    /** Returns OK when the flow starts; its outcome goes to the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen shows. The outcome is chosen at once from
        // ownedPurchases and payFlows and posted to the listener.
        if (!ready) {
            return notReady();
        }
        List<String> products = new ArrayList<>();
        String productType = ProductType.INAPP;
        for (BillingFlowParams.ProductDetailsParams pdp : params.productDetailsParamsList) {
            products.add(pdp.productDetails.getProductId());
            productType = pdp.productDetails.productType;
        }

        BillingResult outcome;
        List<Purchase> purchases = null;
        if (isOwned(products)) {
            outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else if (payFlows) {
            tokenCount++;
            Purchase purchase = new Purchase(productType, products, Purchase.PurchaseState.PURCHASED,
                    "purchase-token-" + tokenCount, false);
            ownedPurchases.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
            outcome = new BillingResult(BillingResponseCode.OK, "");
        } else {
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "No store here: nothing was paid");
        }
        List<Purchase> delivered = purchases;
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(outcome, delivered));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private boolean isOwned(List<String> products) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String product : products) {
                    if (purchase.getProducts().contains(product)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks neither isReady nor whether the token exists, and always answers OK. Play Billing
     * answers SERVICE_DISCONNECTED when not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK, "")));
    }
}
