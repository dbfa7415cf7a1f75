/*
 * Covers the category grid screen in both trace modes. `open` sets the static mode, builds the
 * screen on a given category and tab, and lets its work run. `tap` clicks a view inside a grid
 * cell, and it reuses `assertTrace` and `dialogHeader` from the drawing-list tests. The first test
 * checks the tabs, the column count, the item count, the trace and help targets and toggling a
 * favourite. The second walks a locked item through the offline, non-Play-install and Play-install
 * paths, ending with a purchase result that unlocks it and applies the favourite that was asked
 * for.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static com.obmetra.globle.tracesketch.rp.activities.DrawingListActivityTest.assertTrace;
import static com.obmetra.globle.tracesketch.rp.activities.DrawingListActivityTest.dialogHeader;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 4: the category screen, opened by a drawing list's "see more". */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

    /**
     * Obtained from `FavoritesManager.getInstance`, and cleared before every test so that each
     * test starts with no favourites.
     */
    FavoritesManager favourites;

    @Before
    public void setUp() {
        // A static click time that outlives activities. It is reset here and again inside a test
        // before a second tap on the same screen.
        AppConstants.lastClickTime = 0;
        favourites = FavoritesManager.getInstance(app());
        favourites.clearAllFavorites();
    }

    /**
     * The mode must be written to the static before the activity is built. Which trace screen a
     * cell opens follows this mode.
     */
    static CategoryDetailActivity open(String mode, String category, int tab) {
        AppConstants.selected_id = mode;
        Intent intent = new Intent(app(), CategoryDetailActivity.class)
                .putExtra("category", category).putExtra("selectedTab", tab);
        CategoryDetailActivity screen = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        idle(1);
        return screen;
    }

    /**
     * Runs pending work first so the grid has bound its cells. A position that is not bound yields
     * no holder, and the lookup then throws.
     */
    static void tap(Activity activity, int position, int viewId) {
        idle(1);
        RecyclerView grid = activity.findViewById(R.id.rvGrid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle(0);
    }

    @Test
    public void opensOnItsTabInTwoColumnsAndOpensTraceScreens() throws Exception {
        CategoryDetailActivity screen = open(AppConstants.TraceDirect, "Creative", 13);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        RecyclerView grid = screen.findViewById(R.id.rvGrid);
        // There are 15 tabs in all, and "Creative" with tab 13 must open on tab 13.
        assertEquals(15, tabs.getTabCount());
        assertEquals(13, tabs.getSelectedTabPosition());
        // The grid shows 2 columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid shows one item for each file in the "Creative_fun" asset folder.
        assertEquals(app().getAssets().list("Creative_fun").length, grid.getAdapter().getItemCount());
        // Positions count from 0 and file names count from 1, so position 1 opens
        // "Creative_fun/2.png".
        tap(screen, 1, R.id.row_images_rel_main);
        assertTrace(CameraActivity.class, "Creative_fun/2.png", "Assets");
        // The per-item sketch and trace buttons stay hidden on this screen.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_layout).getVisibility());
        click(screen, R.id.rel_help);
        assertEquals(SketchHelpActivity.class.getName(), nextStartedClass());

        // Tapping the star twice adds the favourite and then removes it again.
        tap(screen, 0, R.id.ivFavorite);
        assertTrue(favourites.isFavorite("Creative_fun/1.png"));
        tap(screen, 0, R.id.ivFavorite);
        assertFalse(favourites.isFavorite("Creative_fun/1.png"));

        CategoryDetailActivity paper = open(AppConstants.TracePaper, "Birds_insects", 0);
        tabs = paper.findViewById(R.id.tabLayout);
        // Selecting tab 1 switches the grid to the "Animal" folder, so position 0 opens
        // "Animal/1.png" in the paper mode's trace screen.
        tabs.getTabAt(1).select();
        tap(paper, 0, R.id.row_images_rel_main);
        assertTrace(TracePaperActivity.class, "Animal/1.png", "Assets");
        click(paper, R.id.rel_help);
        assertEquals(TraceHelpActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void lockedItemAsksByInstallThenPurchaseUnlocksIt() {
        SQLiteRewardQueries rewards = new SQLiteRewardQueries(app()).openDatabase();
        // Offline, a tap on the locked item at position 2 only shows the no-internet dialog.
        online(false);
        CategoryDetailActivity screen = open(AppConstants.TraceDirect, "Vehicles", 9);
        tap(screen, 2, R.id.row_images_rel_main);
        assertEquals(screen.getString(R.string.lbl_no_internet_header), dialogHeader());

        online(true);
        AppConstants.lastClickTime = 0;
        // Online but not a Play install, a star tap shows the store dialog, adds no favourite and
        // starts nothing.
        tap(screen, 2, R.id.ivFavorite);
        assertEquals(screen.getString(R.string.lbl_valid_store_header), dialogHeader());
        assertFalse(favourites.isFavorite("Vehicles/3.png"));
        assertNull(nextStarted());

        playInstall(true);
        tap(screen, 2, R.id.ivFavorite);
        // On a Play install, the star tap opens the subscription screen for a result instead of
        // starring.
        IntentForResult subscription = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), subscription.intent.getComponent().getClassName());
        // Drains the same launch from the plain started-activity list, so that the later
        // `assertTrace` reads the trace launch rather than this one.
        nextStarted();
        shadowOf(screen).receiveResult(subscription.intent, Activity.RESULT_OK,
                new Intent().putExtra("REWARD_SUCCESS", true).putExtra("PURCHASE_SUCCESS", true));
        // The reward row is keyed by folder and by the zero-based position ("sketch_2"), while the
        // file is "3.png". The favourite that was asked for is added once the result comes back.
        assertTrue(rewards.CheckImageExist("Vehicles", "sketch_2"));
        assertTrue(favourites.isFavorite("Vehicles/3.png"));
        // After a purchase result the ad area is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_layout).getVisibility());
        tap(screen, 2, R.id.row_images_rel_main);
        assertTrace(CameraActivity.class, "Vehicles/3.png", "Assets");
    }
}
