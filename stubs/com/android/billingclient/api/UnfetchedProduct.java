// Stand-in for Play Billing's UnfetchedProduct: an asked-for product the stand-in store does not offer.
package com.android.billingclient.api;

public class UnfetchedProduct {
    static final int PRODUCT_NOT_FOUND = 3;

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
