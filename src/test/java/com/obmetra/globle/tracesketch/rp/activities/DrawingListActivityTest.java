/*
 * Covers the drawing list in both trace modes. It checks that each horizontal row holds its asset
 * folder and that item, help and "see more" taps open the right screens. It also covers the
 * favourite star and the locked-item flow, where offline, non-Play-install, cancelled and rewarded
 * outcomes each lead somewhere different. A final test drives gallery and camera picks through the
 * cropper and checks that the cropped bytes reach the trace screen as a file. The static helpers
 * `assertTrace`, `dialogHeader` and `crop` are also used by the category tests, and each of them
 * consumes the launches it checks.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 3: the drawing list, reached from home in either trace mode. */
@RunWith(RobolectricTestRunner.class)
public class DrawingListActivityTest {

    /**
     * This array runs parallel to `FOLDERS`: the row at index i must list the assets of
     * `FOLDERS[i]`, so the two arrays must keep the same order and length.
     */
    static final int[] ROWS = {R.id.rvBirds, R.id.rvAnimal, R.id.rvNatures, R.id.rvplant, R.id.rvflower,
            R.id.rvemogi, R.id.rvcartoon, R.id.rvhand, R.id.rvmandala, R.id.rvvehicles, R.id.rvObject,
            R.id.rvhouse, R.id.rvPeople, R.id.rvCreative, R.id.rvAdvance};
    /**
     * These are asset folder names, not display names. Index 13, "Creative_fun", is the tab that
     * "see more" on the creative row asks for.
     */
    static final String[] FOLDERS = {"Birds_insects", "Animal", "Natures", "Plant_leaves", "Flower", "Emogi_anim",
            "Cartoon", "Handgesture", "Mandala", "Vehicles", "Utils", "House_furniture", "People_pets",
            "Creative_fun", "Advance_sketch"};

    /**
     * The favourites singleton, cleared in `setUp` so each test starts with none.
     */
    FavoritesManager favourites;

    @Before
    public void setUp() {
        AppConstants.lastClickTime = 0;
        favourites = FavoritesManager.getInstance(app());
        favourites.clearAllFavorites();
    }

    /**
     * The static mode has to be set before setup, because it decides which trace and help screens
     * the list opens.
     */
    static DrawingListActivity open(String mode) {
        AppConstants.selected_id = mode;
        return Robolectric.buildActivity(DrawingListActivity.class).setup().get();
    }

    /**
     * Pending work runs between finding the row and asking for a holder, so that the row has bound
     * its items.
     */
    static View item(Activity activity, int row, int position, int viewId) {
        RecyclerView rv = activity.findViewById(row);
        idle(1);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    static void tap(Activity activity, int row, int position, int viewId) {
        item(activity, row, position, viewId).performClick();
        idle(0);
    }

    /**
     * Consumes the next started intent and checks its class together with the "ImagePath" and
     * "ImageFolder" extras. Several test classes share it.
     */
    static void assertTrace(Class<?> screen, String path, String folder) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("ImagePath"));
        assertEquals(folder, next.getStringExtra("ImageFolder"));
    }

    /**
     * Asserts that the latest dialog is showing and dismisses it before returning its header text,
     * so the next dialog check starts clean.
     */
    static String dialogHeader() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString();
    }

    @Test
    public void rowsFreeItemsSeeMoreAndHelpFollowTheMode() throws Exception {
        DrawingListActivity list = open(AppConstants.TraceDirect);
        for (int i = 0; i < ROWS.length; i++) {
            RecyclerView rv = list.findViewById(ROWS[i]);
            // The folder name is the failure message, which names the row whose count does not
            // match its asset folder.
            assertEquals(FOLDERS[i], app().getAssets().list(FOLDERS[i]).length, rv.getAdapter().getItemCount());
        }
        assertEquals(list.getString(R.string.lbl_header_sketch_drawing),
                ((TextView) list.findViewById(R.id.sketches_lbl_header)).getText().toString());
        // Position 1 in the animal row opens "Animal/2.png" from assets in the camera screen.
        tap(list, R.id.rvAnimal, 1, R.id.horizontal_rel_main);
        assertTrace(CameraActivity.class, "Animal/2.png", "Assets");
        click(list, R.id.rel_help);
        assertEquals(SketchHelpActivity.class.getName(), nextStartedClass());
        click(list, R.id.tvSeeMoreCreative);
        Intent seeMore = nextStarted();
        assertEquals(CategoryDetailActivity.class.getName(), seeMore.getComponent().getClassName());
        // "See more" on the creative row passes tab 13, the index of "Creative_fun" in `FOLDERS`.
        assertEquals(13, seeMore.getIntExtra("selectedTab", -1));

        DrawingListActivity paper = open(AppConstants.TracePaper);
        // In paper mode the same kind of tap opens the paper trace screen and its own help.
        tap(paper, R.id.rvAdvance, 0, R.id.horizontal_rel_main);
        assertTrace(TracePaperActivity.class, "Advance_sketch/1.png", "Assets");
        click(paper, R.id.rel_help);
        assertEquals(TraceHelpActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void starAddsAndRemovesAFavourite() {
        DrawingListActivity list = open(AppConstants.TraceDirect);
        tap(list, R.id.rvBirds, 0, R.id.ivFavorite);
        assertTrue(favourites.isFavorite("Birds_insects/1.png"));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        tap(list, R.id.rvBirds, 0, R.id.ivFavorite);
        assertFalse(favourites.isFavorite("Birds_insects/1.png"));
        // Starring shows a toast and never opens a trace screen.
        assertNull(nextStarted());
    }

    @Test
    public void lockedItemAsksByInstallThenRewardUnlocksIt() {
        SQLiteRewardQueries rewards = new SQLiteRewardQueries(app()).openDatabase();
        online(false);
        DrawingListActivity list = open(AppConstants.TraceDirect);
        // Position 1 is free and position 2 shows the premium badge.
        assertEquals(View.GONE, item(list, R.id.rvAnimal, 1, R.id.row_horizontal_img_premium).getVisibility());
        assertEquals(View.VISIBLE, item(list, R.id.rvAnimal, 2, R.id.row_horizontal_img_premium).getVisibility());
        tap(list, R.id.rvAnimal, 2, R.id.horizontal_rel_main);
        assertEquals(list.getString(R.string.lbl_no_internet_header), dialogHeader());

        online(true);
        // The click time is reset so the star tap is not treated as coming too soon after the
        // previous tap.
        AppConstants.lastClickTime = 0;
        tap(list, R.id.rvAnimal, 2, R.id.ivFavorite);
        // A Play install is needed to unlock an item. Without one, the star shows the store dialog
        // and neither stars the item nor starts anything.
        assertEquals(list.getString(R.string.lbl_valid_store_header), dialogHeader());
        assertFalse(favourites.isFavorite("Animal/3.png"));
        assertNull(nextStarted());

        playInstall(true);
        tap(list, R.id.rvAnimal, 2, R.id.horizontal_rel_main);
        IntentForResult subscription = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), subscription.intent.getComponent().getClassName());
        nextStarted();
        // A cancelled subscription result stores no reward and opens nothing.
        shadowOf(list).receiveResult(subscription.intent, Activity.RESULT_CANCELED, null);
        assertFalse(rewards.CheckImageExist("Animal", "sketch_2"));
        assertNull(nextStarted());

        tap(list, R.id.rvAnimal, 2, R.id.horizontal_rel_main);
        subscription = shadowOf(list).getNextStartedActivityForResult();
        nextStarted();
        // A reward result stores the unlock under the folder "Animal" and position key "sketch_2",
        // then goes straight on to trace "Animal/3.png".
        shadowOf(list).receiveResult(subscription.intent, Activity.RESULT_OK, new Intent().putExtra("REWARD_SUCCESS", true));
        assertTrue(rewards.CheckImageExist("Animal", "sketch_2"));
        assertTrace(CameraActivity.class, "Animal/3.png", "Assets");
        // Once unlocked, the item's badge is hidden and its star works directly.
        assertEquals(View.GONE, item(list, R.id.rvAnimal, 2, R.id.row_horizontal_img_premium).getVisibility());
        tap(list, R.id.rvAnimal, 2, R.id.ivFavorite);
        assertTrue(favourites.isFavorite("Animal/3.png"));
        // The unlock is stored per folder and is not written under another category's name.
        assertFalse(rewards.CheckImageExist("Birds & Insects", "sketch_2"));
    }

    /** Answers the cropper with a crop at the given content uri, whose bytes the app can read. */
    static void crop(Activity activity, Uri source, byte[] bytes) {
        IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
        nextStarted();
        assertEquals(CropImageActivity.class.getName(), cropper.intent.getComponent().getClassName());
        assertEquals(source, cropper.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)
                .getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        Uri cropped = Uri.parse("content://com.obmetra.globle.tracesketch.rp.cropper.fileprovider/cropped.jpg");
        shadowOf(activity.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent().putExtra(
                CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, cropped, null, new float[8], new Rect(), 0, new Rect(), 1)));
    }

    @Test
    public void galleryAndCameraGoThroughTheCropperToTheTraceScreen() throws Exception {
        DrawingListActivity list = open(AppConstants.TracePaper);
        click(list, R.id.cardGallery);
        IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        nextStarted();
        // The gallery card launches the system photo picker for a result.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/picker/0/images/7");
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked uri must be handed to the cropper unchanged, and bytes {1, 2, 3} stand for
        // the cropped image.
        crop(list, picked, new byte[]{1, 2, 3});
        Intent trace = nextStarted();
        assertEquals(TracePaperActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals("Gallery", trace.getStringExtra("ImageFolder"));
        // The app copies the cropped bytes to a file and passes its path, so reading that file
        // must give back exactly {1, 2, 3}.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(trace.getStringExtra("ImagePath"))));

        // The mode static is changed without reopening the list. The trace screen is chosen when
        // the crop result arrives, so this camera pick ends in the camera screen.
        AppConstants.selected_id = AppConstants.TraceDirect;
        click(list, R.id.cardCamera);
        IntentForResult camera = shadowOf(list).getNextStartedActivityForResult();
        nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture writes to a uri served by the app's own ".provider" authority, and that same
        // uri becomes the cropper's source.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app().getPackageName() + ".provider", output.getAuthority());
        // A capture result carries no data, because the picture is expected at the output uri.
        shadowOf(list).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(list, output, new byte[]{4, 5});
        trace = nextStarted();
        assertEquals(CameraActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals("Camera", trace.getStringExtra("ImageFolder"));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(Paths.get(trace.getStringExtra("ImagePath"))));
    }
}
