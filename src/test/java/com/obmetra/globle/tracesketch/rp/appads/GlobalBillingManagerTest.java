/*
 * Robolectric tests of how owned purchases in the BillingClient test store, its static
 * ownedPurchases list, decide the REMOVE_ADS state that hides ads. A purchased remove-ads item is
 * acknowledged and hides ads on later launches. Pending or unrelated items do not hide ads, and a
 * subscription hides them only while it is owned. Before each test the store is emptied and
 * GlobalBillingManager's static mInstance is cleared, so the next launch builds a new manager and
 * queries the store again.
 */
package com.obmetra.globle.tracesketch.rp.appads;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.InfoActivity;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.activities.SplashActivity;
import com.obmetra.globle.tracesketch.rp.activities.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 12: the purchase state the store gives, kept in REMOVE_ADS, removes the ads. */
@RunWith(RobolectricTestRunner.class)
public class GlobalBillingManagerTest {

    @Before
    public void newProcess() {
        resetStore();
        // mInstance is private static, so it is cleared by reflection to drop the manager built by
        // an earlier test.
        ReflectionHelpers.setStaticField(GlobalBillingManager.class, "mInstance", null);
        playInstall(true);
    }

    @After
    public void empty() {
        resetStore();
    }

    private static Purchase own(String type, String product, int state, boolean acknowledged) {
        // The token is derived from the product id, so each owned product gets its own token.
        Purchase purchase = new Purchase(type, List.of(product), state, "token-" + product, acknowledged);
        BillingClient.ownedPurchases.add(purchase);
        return purchase;
    }

    /** Launch as a user does: the splash, then the home screen it opens. */
    private StartActivity launch() {
        // Idling by 60 lets the splash finish its work and start the home screen. The extra idle
        // after building home lets billing callbacks reach it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(60);
        assertEquals(StartActivity.class.getName(), nextStartedClass());
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(1);
        return home;
    }

    private static void assertNoAds(StartActivity home) {
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, home.findViewById(R.id.icon_ad).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void ownedRemoveAdsIsAcknowledgedAndRemovesAds() {
        // An unrelated product, even purchased, and a pending remove-ads item leave ads on. The
        // pending item is not acknowledged.
        own(BillingClient.ProductType.INAPP, "other.product", Purchase.PurchaseState.PURCHASED, false);
        Purchase pending = own(BillingClient.ProductType.INAPP, EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, Purchase.PurchaseState.PENDING, false);
        StartActivity home = launch();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertFalse(pending.isAcknowledged());
        assertEquals(View.VISIBLE, home.findViewById(R.id.icon_ad).getVisibility());

        // These screens are created and destroyed while the store is empty, before the purchase
        // exists. They are used below to show that destroyed screens get no update.
        BillingClient.ownedPurchases.clear();
        ReflectionHelpers.setStaticField(GlobalBillingManager.class, "mInstance", null);
        StartActivity closed = Robolectric.buildActivity(StartActivity.class).setup().destroy().get();
        Activity closedOlder = Robolectric.buildActivity(com.obmetra.globle.tracesketch.rp.StartActivity.class).setup().destroy().get();
        InfoActivity closedInfo = Robolectric.buildActivity(InfoActivity.class).setup().destroy().get();
        // The remove-ads item is purchased but unacknowledged, so the launch must acknowledge it,
        // show the toast and hide the ads.
        Purchase bought = own(BillingClient.ProductType.INAPP, EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, Purchase.PurchaseState.PURCHASED, false);
        home = launch();
        assertTrue(bought.isAcknowledged());
        assertEquals("✓ Ads Removed Successfully!", ShadowToast.getTextOfLatestToast());
        assertNoAds(home);
        // A second launch still has no ads, because the store still owns the item.
        assertNoAds(launch());
        // Closed screens no longer hear the purchase.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.icon_ad).getVisibility());
        assertEquals(View.VISIBLE, closedOlder.findViewById(R.id.icon_ad).getVisibility());
        assertEquals(View.VISIBLE, closedInfo.findViewById(R.id.setting_rel_ad_free).getVisibility());
    }

    @Test
    public void subscriberKeepsNoAdsOnHomeUntilTheSubscriptionEnds() {
        own(BillingClient.ProductType.SUBS, EUGeneralHelper.YEARLY_ITEM_SKU, Purchase.PurchaseState.PURCHASED, true);
        assertNoAds(launch());

        // mInstance is not cleared here, yet the next launch shows ads again. The launch re-reads
        // the store rather than keeping the subscription state.
        BillingClient.ownedPurchases.clear();
        StartActivity home = launch();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, home.findViewById(R.id.icon_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
    }
}
