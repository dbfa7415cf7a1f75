/*
 * Opens each of the package's less-used screens and drives it through its own controls: the start
 * tiles, the drawing list, the category grid, favourites, learn levels, the help pagers, the
 * license page and the premium purchase screen. A test sets shared state first (the selected mode,
 * favourites, store products, network, installer), then opens the screen with open() and checks
 * the intents it starts, the toasts it shows and what it saves. Lists are reached through row(),
 * which scrolls and idles until the item is laid out before a child view is tapped. Because
 * statics such as the store lists and the premium flag outlive a single test, tearDown puts them
 * back afterwards.
 */
package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.obmetra.globle.tracesketch.rp.activities.AppHelpActivity;
import com.obmetra.globle.tracesketch.rp.activities.CameraActivity;
import com.obmetra.globle.tracesketch.rp.activities.TracePaperActivity;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the older and unreached screens of the root package, each through its own controls. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Runs after every test, so the next one starts with an empty store and the settings-premium
     * flag off, whatever this test set.
     */
    @After
    public void tearDown() {
        resetStore();
        EUGeneralHelper.is_premium_from_settings = false;
    }

    /**
     * A null intent means a plain explicit intent for the screen. Tests that need extras pass
     * their own.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /** A view of the row at position, once the list has laid it out. */
    private static View row(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Idling for a second after the click lets work the click posts, such as delayed starts or
     * toasts, run before the asserts.
     */
    private static void tap(View view) {
        view.performClick();
        idle(1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void startTilesOpenTheOlderScreensAndAdFreeOffersThePurchase() {
        // The camera permission is granted up front, so tiles that lead to camera screens proceed
        // without a permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        playInstall(true);
        online(true);
        StartActivity start = open(StartActivity.class, null);

        click(start, R.id.rel_start_trace);
        assertEquals(DrawingListActivity.class.getName(), nextStartedClass());
        // Each trace tile records its mode in AppConstants.selected_id before opening the shared
        // drawing list, so the list knows which flow it is in.
        assertEquals(AppConstants.TraceDirect, AppConstants.selected_id);
        click(start, R.id.rel_trace_paper);
        assertEquals(DrawingListActivity.class.getName(), nextStartedClass());
        assertEquals(AppConstants.TracePaper, AppConstants.selected_id);
        click(start, R.id.rel_learn);
        assertEquals(LearnLevelActivity.class.getName(), nextStartedClass());
        click(start, R.id.rel_favorite);
        assertEquals(FavoriteActivity.class.getName(), nextStartedClass());
        click(start, R.id.icon_info);
        assertEquals(InfoActivity.class.getName(), nextStartedClass());

        assertEquals(View.VISIBLE, start.findViewById(R.id.icon_ad).getVisibility());
        // With an empty store, confirming the purchase dialog closes it and reports "Product not
        // available", and nothing is marked purchased.
        click(start, R.id.icon_ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.dialog_conform_btn_yes));
        assertFalse(dialog.isShowing());
        assertEquals("Product not available", ShadowToast.getTextOfLatestToast());
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void drawingListShowsTheAssetRowsAndOpensTraceCategoryAndHelp() throws Exception {
        AppConstants.selected_id = AppConstants.TraceDirect;
        DrawingListActivity list = open(DrawingListActivity.class, null);
        assertEquals(list.getString(R.string.lbl_header_sketch_drawing), text(list, R.id.sketches_lbl_header));
        // The expected row counts come from the asset folders themselves, so the test follows
        // whatever images ship.
        String[] animals = list.getAssets().list("Animal");
        assertEquals(animals.length, count(list, R.id.rvAnimal));
        assertEquals(list.getAssets().list("Advance_sketch").length, count(list, R.id.rvAdvance));

        tap(row(list, R.id.rvAnimal, 0, R.id.horizontal_rel_main));
        Intent trace = nextStarted();
        assertEquals(CameraActivity.class.getName(), trace.getComponent().getClassName());
        // In direct-trace mode the first animal row opens the camera screen with its asset path
        // and the "Assets" folder marker.
        assertEquals("Animal/" + animals[0], trace.getStringExtra("ImagePath"));
        assertEquals("Assets", trace.getStringExtra("ImageFolder"));

        click(list, R.id.tvSeeMoreanimal);
        Intent category = nextStarted();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        // The animal "see more" link opens the category screen on tab 1.
        assertEquals(1, category.getIntExtra("selectedTab", -1));

        click(list, R.id.rel_help);
        assertEquals(SketchHelpActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void categoryOpensOnItsTabTogglesFavouritesAndOpensPaperTrace() throws Exception {
        FavoritesManager favourites = FavoritesManager.getInstance(app());
        // Favourites are kept by a shared instance, so the test clears them to start from a known
        // empty set.
        favourites.clearAllFavorites();
        AppConstants.selected_id = AppConstants.TracePaper;
        Intent intent = new Intent(app(), CategoryDetailActivity.class).putExtra("category", "Flower").putExtra("selectedTab", 4);
        CategoryDetailActivity category = open(CategoryDetailActivity.class, intent);
        // Idling lets the tab given in "selectedTab" be selected after setup.
        idle(1);
        assertEquals(4, ((TabLayout) category.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        String[] flowers = category.getAssets().list("Flower");
        assertEquals(flowers.length, count(category, R.id.rvGrid));

        // One tap on the heart adds the first flower and shows a toast. A second tap removes it
        // again.
        tap(row(category, R.id.rvGrid, 0, R.id.ivFavorite));
        assertTrue(favourites.isFavorite("Flower/" + flowers[0]));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        tap(row(category, R.id.rvGrid, 0, R.id.ivFavorite));
        assertFalse(favourites.isFavorite("Flower/" + flowers[0]));

        // In paper mode a grid tap opens the paper-trace screen and finishes the category screen.
        tap(row(category, R.id.rvGrid, 0, R.id.row_images_rel_main));
        Intent trace = nextStarted();
        assertEquals(TracePaperActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals("Flower/" + flowers[0], trace.getStringExtra("ImagePath"));
        assertTrue(category.isFinishing());
    }

    @Test
    public void favouritesOpenSketchAndTraceAndClearAllEmptiesTheGrid() {
        FavoritesManager favourites = FavoritesManager.getInstance(app());
        favourites.clearAllFavorites();
        // A single favourite makes one grid row and hides the empty state.
        favourites.addFavorite("Animal/1.png");
        FavoriteActivity screen = open(FavoriteActivity.class, null);
        assertEquals(1, count(screen, R.id.rvFavorites));
        assertEquals(View.GONE, screen.findViewById(R.id.llEmptyState).getVisibility());

        tap(row(screen, R.id.rvFavorites, 0, R.id.btn_sketch));
        Intent sketch = nextStarted();
        assertEquals(CameraActivity.class.getName(), sketch.getComponent().getClassName());
        assertEquals("Animal/1.png", sketch.getStringExtra("ImagePath"));
        tap(row(screen, R.id.rvFavorites, 0, R.id.btn_trace));
        assertEquals(TracePaperActivity.class.getName(), nextStartedClass());

        click(screen, R.id.rel_clear);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the clear empties the saved favourites, shows the empty state and hides the
        // clear button.
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(favourites.getFavoriteImages().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyState).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rel_clear).getVisibility());
    }

    @Test
    public void learnLevelsOpenTheFirstAndALockedOneAfterTheRewardAttempt() {
        online(true);
        LearnLevelActivity levels = open(LearnLevelActivity.class, null);
        assertEquals(25, count(levels, R.id.recycler_levels));

        // Level 1 opens in the camera screen with its level number, the Learn_Sketch mode and that
        // folder's first image.
        tap(row(levels, R.id.recycler_levels, 0, R.id.btn_sketch));
        Intent sketch = nextStarted();
        assertEquals(CameraActivity.class.getName(), sketch.getComponent().getClassName());
        assertEquals(1, sketch.getIntExtra("level_number", 0));
        assertEquals("Learn_Sketch", sketch.getStringExtra("mode"));
        assertEquals("Learn_Sketch/1.png", sketch.getStringExtra("ImagePath"));

        // Level 2 is locked, so its trace button starts the paper-trace screen while the level
        // stays locked and the latest dialog is not showing.
        tap(row(levels, R.id.recycler_levels, 1, R.id.btn_trace));
        Intent trace = nextStarted();
        assertEquals(TracePaperActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(2, trace.getIntExtra("level_number", 0));
        assertFalse(new AppPreferenceManager(app()).isLevelUnlocked(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back with an ad ready leaves once the ad is closed, through the manager that showed it.
        // The app is in front (tests create no startup provider to track that).
        playInstall(true);
        // The process lifecycle is moved to STARTED so the app counts as in front, and it is moved
        // back at the end so later tests do not inherit it.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.STARTED);
        ReadyAd ad = new ReadyAd();
        // Placing a filled ad in the manager's static slot makes the back press show it instead of
        // finishing at once.
        MyInterstitialAdsManager.mInterstitialAd = ad;
        levels.onBackPressed();
        assertFalse(levels.isFinishing());
        // Only the dismissal callback, fired here by hand, lets the screen finish.
        ad.callback.onAdDismissedFullScreenContent();
        assertTrue(levels.isFinishing());
        process.setCurrentState(Lifecycle.State.CREATED);
    }

    /** An interstitial the network has filled: showing it tells the callback the app gave it. */
    private static class ReadyAd extends InterstitialAd {
        /**
         * Holds whatever callback the screen registers, so the test can fire its events.
         */
        FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            callback.onAdShowedFullScreenContent();
        }
    }

    @Test
    public void helpScreensPageRoundAndBackCloses() {
        // Cleared first, so the assertion after opening proves the help screen sets it.
        EUGeneralHelper.is_show_open_ad = false;
        SketchHelpActivity sketchHelp = open(SketchHelpActivity.class, null);
        assertTrue(EUGeneralHelper.is_show_open_ad);
        assertEquals(sketchHelp.getString(R.string.lbl_header_sketch_help), text(sketchHelp, R.id.info_lbl_header));
        pagesRound(sketchHelp, R.string.help1, R.string.help5, 5);
        pagesRound(open(HelpActivity.class, null), R.string.help1, R.string.help5, 5);
        pagesRound(open(HelpActivity2.class, null), R.string.help1_1, R.string.help1_3, 3);
    }

    /**
     * Starting on the first page, pages − 1 clicks of Next reach the last page and one more wraps
     * to the first. With 5 pages, 4 clicks show help5 and the fifth click shows help1 again.
     */
    private static void pagesRound(Activity help, int first, int last, int pages) {
        assertEquals(help.getString(first), text(help, R.id.txt_help));
        for (int i = 1; i < pages; i++) {
            click(help, R.id.btn_next);
        }
        assertEquals(help.getString(last), text(help, R.id.txt_help));
        click(help, R.id.btn_next);
        assertEquals(help.getString(first), text(help, R.id.txt_help));
        assertEquals(View.GONE, help.findViewById(R.id.ad_layout).getVisibility());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void licenseShowsTheNoticesWhileLoadingAndBackCloses() {
        LicenseActivity license = open(LicenseActivity.class, null);
        // The flag is off while the license screen is open and back on once back closes it.
        assertFalse(EUGeneralHelper.is_show_open_ad);
        // The loading dialog is showing right after setup, before the license content is checked.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Fetching License", ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());

        WebView web = license.findViewById(R.id.license_web_view);
        // The notices are loaded as an HTML string through loadDataWithBaseURL, so the test reads
        // that string rather than a URL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Guava"));
        assertTrue(html.contains("Lottie for Android"));

        license.onBackPressed();
        assertTrue(license.isFinishing());
        assertTrue(EUGeneralHelper.is_show_open_ad);
    }

    @Test
    public void premiumWithAnEmptyStoreShowsNoPriceBuysNothingAndMaybeLaterGoesOn() {
        resetStore();
        EUGeneralHelper.is_premium_from_settings = false;
        PremiumActivity premium = open(PremiumActivity.class, null);
        idle(1);
        // With no product offered, the price label keeps its resource text.
        assertEquals(premium.getString(R.string.lbl_price), text(premium, R.id.premium_txt_price));

        click(premium, R.id.premium_rel_purchase);
        idle(1);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // A purchase tap with nothing to buy starts no screen and leaves the premium screen open.
        assertNull(nextStarted());
        assertFalse(premium.isFinishing());

        // Ticking "do not show" before "maybe later" saves the premium screen as off and moves on
        // to the app help screen.
        click(premium, R.id.premium_check_do_not_show);
        click(premium, R.id.premium_txt_may_be_later);
        assertEquals(AppHelpActivity.class.getName(), nextStartedClass());
        assertFalse(StoredPreferencesData.GetIsShowPremiumScreen(premium));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void premiumShowsTheStorePriceAndAPaidPurchaseRemovesAds() {
        // Offers the remove-ads product at "$1.99", and payFlows makes a started purchase flow
        // complete as paid.
        BillingClient.offeredProducts.add(new ProductDetails(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", "offer-token"), null));
        BillingClient.payFlows = true;
        // When premium is opened from settings, the "maybe later" link is hidden.
        EUGeneralHelper.is_premium_from_settings = true;
        PremiumActivity premium = open(PremiumActivity.class, null);
        idle(1);
        assertEquals(View.GONE, premium.findViewById(R.id.premium_txt_may_be_later).getVisibility());
        // The label shows the store price with "/- " appended, and the raw price is saved for
        // later use.
        assertEquals("$1.99/- ", text(premium, R.id.premium_txt_price));
        assertEquals("$1.99", StoredPreferencesData.GetInAppPrice(premium));

        click(premium, R.id.premium_rel_purchase);
        idle(1);
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        // A paid purchase marks ads as removed, acknowledges the owned purchase and closes the
        // screen.
        assertTrue(BillingClient.ownedPurchases.get(0).isAcknowledged());
        assertTrue(premium.isFinishing());
    }
}
