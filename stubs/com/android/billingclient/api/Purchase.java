// Stand-in for Play Billing's Purchase: a purchase the stand-in store holds. Only test code builds
// these (public constructor) and puts them in BillingClient.ownedPurchases; the store itself makes
// one only when test code has set BillingClient.payFlows.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    /** productType is BillingClient.ProductType.INAPP or SUBS; purchaseState a PurchaseState value. */
    public Purchase(String productType, List<String> products, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.productType = productType;
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
