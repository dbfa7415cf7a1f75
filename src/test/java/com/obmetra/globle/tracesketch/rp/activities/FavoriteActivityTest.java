/*
 * Covers the favourites grid, seeded in `setUp` with two asset paths in a known manager. The first
 * test reads the first favourite's path from the manager and checks that the grid's first cell
 * opens both trace screens with it. It then checks that unstarring goes through a confirm dialog
 * that can keep or remove the favourite. The second test clears everything through an alert dialog
 * and checks the empty-state layout and the toast.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static com.obmetra.globle.tracesketch.rp.activities.DrawingListActivityTest.assertTrace;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * The favourites singleton, reset to the same two entries before every test.
     */
    FavoritesManager favourites;

    @Before
    public void setUp() {
        AppConstants.lastClickTime = 0;
        favourites = FavoritesManager.getInstance(app());
        favourites.clearAllFavorites();
        favourites.addFavorite("Animal/1.png");
        favourites.addFavorite("Flower/3.png");
    }

    /**
     * Runs pending work first so the grid has bound the cell at the given position.
     */
    static View item(FavoriteActivity screen, int position, int viewId) {
        idle(1);
        RecyclerView grid = screen.findViewById(R.id.rvFavorites);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    @Test
    public void sketchTraceAndUnfavouriteWithConfirm() {
        // Read from the manager before the screen opens, because the grid's position 0 follows the
        // manager's order rather than the order the entries were added in.
        String first = favourites.getFavoriteImages().get(0).getImagePath();
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rvFavorites);
        assertEquals(2, grid.getAdapter().getItemCount());
        // On this screen each cell shows its own sketch and trace buttons.
        assertEquals(View.VISIBLE, item(screen, 0, R.id.btn_layout).getVisibility());
        item(screen, 0, R.id.btn_sketch).performClick();
        // Favourites are asset paths, so both screens receive the folder "Assets".
        assertTrace(CameraActivity.class, first, "Assets");
        item(screen, 0, R.id.btn_trace).performClick();
        assertTrace(TracePaperActivity.class, first, "Assets");

        item(screen, 0, R.id.ivFavorite).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.lbl_unfavourite_header),
                ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // "No" on the unfavourite dialog keeps the favourite.
        confirm.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertTrue(favourites.isFavorite(first));

        // The click time is reset so the second star tap is not treated as coming too soon after
        // the first.
        AppConstants.lastClickTime = 0;
        item(screen, 0, R.id.ivFavorite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(favourites.isFavorite(first));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        // Removing an entry refreshes the grid from 2 items to 1.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rvFavorites)).getAdapter().getItemCount());
    }

    @Test
    public void clearAllEmptiesTheListAndShowsTheEmptyState() {
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.llEmptyState).getVisibility());
        click(screen, R.id.rel_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, and both favourites stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, favourites.getFavoritesCount());

        click(screen, R.id.rel_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending work runs before the empty-state layout and the toast are checked.
        idle(0);
        assertEquals(0, favourites.getFavoritesCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyState).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvFavorites).getVisibility());
        // Once the list is empty, the clear button is hidden along with the grid.
        assertEquals(View.GONE, screen.findViewById(R.id.rel_clear).getVisibility());
        assertEquals("All favorites cleared", ShadowToast.getTextOfLatestToast());
    }
}
