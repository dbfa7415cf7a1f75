/*
 * Robolectric tests, with native graphics so pixels can be read, of the screen that shows a sketch
 * over a plain colour. The first test loads a gallery picture and drives opacity, window
 * brightness, flip, a lock against drags and a colour picker dialog that repaints the background.
 * The second drives back press in level mode, where a dialog records completion through
 * AppPreferenceManager. The helpers galleryPicture, shown, matrix and drag come from
 * CameraActivityTest.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static com.obmetra.globle.tracesketch.rp.activities.CameraActivityTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 6: Trace Paper, the sketch over a colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracePaperActivityTest {

    /**
     * The walk is depth-first and adds each ColorItem it meets. It does not look inside a
     * ColorItem, and leaf views that are not ColorItems are skipped.
     */
    static void colorItems(View view, List<ColorItem> found) {
        if (view instanceof ColorItem) {
            found.add((ColorItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                colorItems(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void sketchOverColourWithOpacityBrightnessFlipLockAndColourDialog() throws Exception {
        Intent intent = new Intent(app(), TracePaperActivity.class)
                .putExtra("ImagePath", galleryPicture().getPath()).putExtra("ImageFolder", "Gallery");
        TracePaperActivity activity = Robolectric.buildActivity(TracePaperActivity.class, intent).setup().get();
        View paper = activity.findViewById(R.id.main_layout);
        ImageView sketch = activity.findViewById(R.id.objImage);
        // The paper starts white, the picture's top-left pixel is red, and the image matrix places
        // the sketch with a y translation of 600.
        assertEquals(Color.WHITE, ((ColorDrawable) paper.getBackground()).getColor());
        assertEquals(Color.RED, shown(sketch).getPixel(0, 0));
        assertEquals(600f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);
        // The animation view shows at start and is gone after idling by 7.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_view).getVisibility());
        idle(7);
        assertEquals(View.GONE, activity.findViewById(R.id.animation_view).getVisibility());

        ((SeekBar) activity.findViewById(R.id.alpha_seek)).setProgress(3);
        // Opacity progress 3 gives the sketch an alpha of 0.7.
        assertEquals(0.7f, sketch.getAlpha(), 0.001);
        SeekBar brightness = activity.findViewById(R.id.brightness_seek);
        // Brightness starts at 1. Progress 102 maps to 102/255 = 0.4, but progress 5 maps to
        // 20/255, so low values are raised to 20.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        brightness.setProgress(5);
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        brightness.setProgress(102);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        // One flip mirrors the picture, moving the red pixel from x 0 to x 3. A second flip brings
        // it back.
        click(activity, R.id.rel_flip);
        assertEquals(Color.RED, shown(sketch).getPixel(3, 0));
        click(activity, R.id.rel_flip);
        assertEquals(Color.RED, shown(sketch).getPixel(0, 0));

        // While locked, a 50 pixel drag leaves the translation at 600. After unlocking, the same
        // drag moves it to 650.
        click(activity, R.id.rel_lock);
        drag(sketch, 0, 50);
        assertEquals(600f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);
        click(activity, R.id.rel_lock);
        drag(sketch, 0, 50);
        assertEquals(650f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);

        click(activity, R.id.rel_edit_round);
        // The picker is a DialogFragment found by its tag "color", so the test reaches its dialog
        // through the fragment manager.
        Dialog colours = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color")).getDialog();
        assertTrue(colours.isShowing());
        List<ColorItem> items = new ArrayList<>();
        colorItems(colours.getWindow().getDecorView(), items);
        // One ColorItem is expected for each entry in demo_colors.
        assertEquals(activity.getResources().getIntArray(R.array.demo_colors).length, items.size());
        items.get(3).performClick();
        // Idling lets the dismissal posted by the colour click run before the dialog is checked.
        idle(1);
        assertFalse(colours.isShowing());
        // Picking item 3 closes the dialog, sets that colour as the paper background and leaves
        // the edit button enabled for another pick.
        assertEquals(0xFFC8E6C9, ((ColorDrawable) paper.getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.rel_edit_round).isEnabled());
    }

    @Test
    public void backInLevelModeAsksWhetherTheLevelIsCleared() {
        // The mode extra puts the screen in level mode, and the sketch is loaded from the asset
        // path for level 9.
        Intent intent = new Intent(app(), TracePaperActivity.class).putExtra("level_number", 9).putExtra("mode", "Learn_Sketch")
                .putExtra("ImagePath", "Learn_Sketch/9.png").putExtra("ImageFolder", "Assets");
        AppPreferenceManager levels = new AppPreferenceManager(app());
        TracePaperActivity activity = Robolectric.buildActivity(TracePaperActivity.class, intent).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.objImage)).getDrawable());

        // In level mode, back opens a dialog titled with the level number. No dismisses it without
        // finishing the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Level 9", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Yes records level 9 as completed and finishes the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(levels.isLevelCompleted(9));
        assertTrue(activity.isFinishing());

        // Go Back finishes the screen and leaves level 9 reading not completed, even though Yes
        // marked it earlier.
        activity = Robolectric.buildActivity(TracePaperActivity.class, intent).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoBack).performClick();
        assertFalse(levels.isLevelCompleted(9));
        assertTrue(activity.isFinishing());

        intent.removeExtra("mode");
        activity = Robolectric.buildActivity(TracePaperActivity.class, intent).setup().get();
        // The latest dialog is kept before back, so assertSame proves that without the mode extra
        // back shows no dialog and just finishes.
        Dialog last = ShadowDialog.getLatestDialog();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
