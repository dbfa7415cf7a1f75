/*
 * Robolectric tests of SubscriptionActivity run against the stub BillingClient. @Before stocks the
 * store with one lifetime product and weekly, monthly and yearly subscriptions. open() runs
 * SplashActivity and then builds the screen, and each test checks prices, plan choice, purchases
 * or the watch-ad path. The static payFlows flag decides whether a flow pays, and ownedPurchases
 * both seeds and records what the account holds, so tests read the bought Purchase from it.
 * Outcomes are read from ShadowActivity's result code and the PURCHASE_SUCCESS and REWARD_SUCCESS
 * extras, and dialogs from ShadowDialog's latest dialog and its header.
 */
package com.obmetra.globle.tracesketch.rp.inAppSubscriptions;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 11: the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * EUGeneralHelper.is_from_reward is static and two tests set it, so it is cleared before and
     * after each test.
     */
    @Before
    public void store() {
        resetStore();
        EUGeneralHelper.is_from_reward = false;
        AppConstants.lastClickTime = 0;
        // The lifetime product is the only INAPP offer, priced $19.99 with offer token t0. The
        // stub matches a query on both product id and type.
        BillingClient.offeredProducts.add(new ProductDetails(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID,
                BillingClient.ProductType.INAPP, new ProductDetails.OneTimePurchaseOfferDetails("$19.99", "t0"), null));
        plan(EUGeneralHelper.WEEKLY_ITEM_SKU, "$0.99", "P1W");
        plan(EUGeneralHelper.MONTHLY_ITEM_SKU, "$2.99", "P1M");
        plan(EUGeneralHelper.YEARLY_ITEM_SKU, "$9.99", "P1Y");
    }

    @After
    public void empty() {
        resetStore();
        EUGeneralHelper.is_from_reward = false;
    }

    /**
     * Each plan has a free three-day phase followed by the paid phase. The screen must show the
     * paid one, so weekly reads $0.99, not $0.00.
     */
    private static void plan(String sku, String price, String period) {
        BillingClient.offeredProducts.add(new ProductDetails(sku, BillingClient.ProductType.SUBS, null,
                List.of(new ProductDetails.SubscriptionOfferDetails("base", sku + "-offer", new ProductDetails.PricingPhases(
                        List.of(new ProductDetails.PricingPhase("$0.00", "P3D"), new ProductDetails.PricingPhase(price, period)))))));
    }

    /** Opened as the home screen opens it, after the splash has run. */
    private SubscriptionActivity open() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Each idle(1) gives the answers the stub store posts to the main looper a chance to
        // arrive before prices are read.
        idle(1);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String header(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString();
    }

    @Test
    public void pricesSelectionAndSubscriptionPurchase() {
        SubscriptionActivity screen = open();
        assertEquals("$0.99", text(screen, R.id.subs_txt_weekly_price));
        assertEquals("$2.99", text(screen, R.id.subs_txt_monthly_price));
        assertEquals("$9.99", text(screen, R.id.subs_txt_yearly_price));
        assertEquals("$19.99", text(screen, R.id.subs_txt_one_time_price));
        assertEquals(View.GONE, screen.findViewById(R.id.subs_lin_reward_part).getVisibility());
        // Yearly is the plan already selected when the screen opens.
        assertEquals(screen.getString(R.string.lbl_continue_with_yearly), text(screen, R.id.subs_txt_purchase));
        click(screen, R.id.subs_rel_weekly_plan);
        assertEquals(screen.getString(R.string.lbl_continue_with_weekly), text(screen, R.id.subs_txt_purchase));
        click(screen, R.id.subs_rel_one_time_plan);
        assertEquals(screen.getString(R.string.lbl_continue_with_lifetime), text(screen, R.id.subs_txt_purchase));

        click(screen, R.id.subs_rel_monthly_plan);
        assertEquals(screen.getString(R.string.lbl_continue_with_monthly), text(screen, R.id.subs_txt_purchase));
        // payFlows is still false, so the stub posts USER_CANCELED and buys nothing: the screen
        // stays open and no ad purchase is recorded.
        click(screen, R.id.subs_rel_purchase);
        idle(1);
        assertFalse("unpaid flow", screen.isFinishing());
        assertFalse(FireBaseInitializeApp.IsAdPurchased());

        // Now the stub adds an unacknowledged purchase of the monthly SKU to ownedPurchases. It
        // reads as acknowledged below only if the screen called acknowledgePurchase with its
        // token.
        BillingClient.payFlows = true;
        click(screen, R.id.subs_rel_purchase);
        idle(1);
        Purchase bought = BillingClient.ownedPurchases.get(0);
        assertEquals(List.of(EUGeneralHelper.MONTHLY_ITEM_SKU), bought.getProducts());
        assertTrue(bought.isAcknowledged());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("PURCHASE_SUCCESS", false));
        // A paid purchase sets REWARD_SUCCESS as well as PURCHASE_SUCCESS.
        assertTrue(shadow.getResultIntent().getBooleanExtra("REWARD_SUCCESS", false));
    }

    @Test
    public void lifetimePurchase() {
        BillingClient.payFlows = true;
        SubscriptionActivity screen = open();
        click(screen, R.id.subs_rel_one_time_plan);
        click(screen, R.id.subs_rel_purchase);
        idle(1);
        Purchase bought = BillingClient.ownedPurchases.get(0);
        assertEquals(List.of(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID), bought.getProducts());
        assertTrue(bought.isAcknowledged());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("PURCHASE_SUCCESS", false));

        // ownedPurchases still holds the lifetime purchase, so the stub answers ITEM_ALREADY_OWNED
        // and adds nothing. The screen must still report success.
        screen = open();
        click(screen, R.id.subs_rel_one_time_plan);
        click(screen, R.id.subs_rel_purchase);
        idle(1);
        assertEquals(1, BillingClient.ownedPurchases.size());
        assertTrue("already owned", shadowOf(screen).getResultIntent().getBooleanExtra("PURCHASE_SUCCESS", false));
    }

    @Test
    public void watchAdRetriesOnceThenRewards() {
        playInstall(true);
        // With is_from_reward set, the reward row is shown and its text comes from
        // selected_reward_feature.
        EUGeneralHelper.is_from_reward = true;
        EUGeneralHelper.selected_reward_feature = "Unlock this sketch";
        SubscriptionActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subs_lin_reward_part).getVisibility());
        assertEquals("Unlock this sketch", text(screen, R.id.subs_txt_watch_ad_info));

        click(screen, R.id.subs_lin_watch_ad);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.lbl_retry_dialog_header), header(retry));
        assertFalse(screen.isFinishing());
        // The first watch-ad click opens a retry dialog instead of rewarding. Accepting it leads
        // to the reward once idle(1) has run.
        retry.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle(1);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(result.getBooleanExtra("REWARD_SUCCESS", false));
        // The default here is true, so false means the extra was put and set to false.
        assertFalse(result.getBooleanExtra("PURCHASE_SUCCESS", true));
    }

    @Test
    public void watchAdGatesAndClose() {
        EUGeneralHelper.is_from_reward = true;
        playInstall(false);
        SubscriptionActivity screen = open();
        click(screen, R.id.subs_lin_watch_ad);
        // With playInstall(false), the watch-ad click stops at the valid-store dialog.
        assertEquals(screen.getString(R.string.lbl_valid_store_header), header(ShadowDialog.getLatestDialog()));

        online(false);
        // Reset before the second click on the same row, as in @Before.
        AppConstants.lastClickTime = 0;
        click(screen, R.id.subs_lin_watch_ad);
        assertEquals(screen.getString(R.string.lbl_no_internet_header), header(ShadowDialog.getLatestDialog()));
        assertFalse(screen.isFinishing());

        click(screen, R.id.subscription_rel_close);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(EUGeneralHelper.is_show_open_ad);

        online(true);
        adsRemoved(true);
        // This screen is built with create() only, not setup(). With ads removed, the watch-ad
        // click itself yields REWARD_SUCCESS.
        screen = Robolectric.buildActivity(SubscriptionActivity.class).create().get();
        click(screen, R.id.subs_lin_watch_ad);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("REWARD_SUCCESS", false));
    }

    @Test
    public void pendingPurchaseRemovesNoAds() {
        // Both purchases are PENDING and must not count as paid, so no ad purchase is recorded and
        // the screen stays open. The stub's isOwned also skips them.
        BillingClient.ownedPurchases.add(new Purchase(BillingClient.ProductType.INAPP,
                List.of(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID), Purchase.PurchaseState.PENDING, "p-1", false));
        BillingClient.ownedPurchases.add(new Purchase(BillingClient.ProductType.SUBS,
                List.of(EUGeneralHelper.WEEKLY_ITEM_SKU), Purchase.PurchaseState.PENDING, "p-2", false));
        SubscriptionActivity screen = open();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertFalse(screen.isFinishing());
    }
}
