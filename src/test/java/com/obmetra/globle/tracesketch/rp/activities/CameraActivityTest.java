/*
 * Drives the camera trace screen under Robolectric with native graphics, so that real bitmaps and
 * image matrices can be checked. The first test loads a 4×2 gallery picture and starts the preview
 * by hand. It then walks the sketch controls in order: drag, fade, flip, lock, torch and pause.
 * Later asserts depend on state that earlier steps leave behind. The second test drives the
 * back-press flow in level mode and in free mode, using the same intent.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/** Job 5: Trace Direct, the sketch over the camera picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * Returns the sketch's 3×3 image matrix as nine floats in row-major order, so
     * `Matrix.MTRANS_Y` picks out the vertical translation that the drag checks compare.
     */
    static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Sends a down, move and up sequence that starts at (10, 10) and ends offset by (dx, dy). All
     * three events share one timestamp, so only the distance moved matters to the view.
     */
    static void drag(ImageView view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /** A picture whose left and right differ, saved as a gallery pick leaves it. */
    static File galleryPicture() throws Exception {
        // Only pixel (0, 0) is set to red, and the other seven pixels stay at 0. A horizontal flip
        // can therefore be detected by where the red pixel ends up. PNG is lossless, so the exact
        // colour survives the round trip through the file.
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.RED);
        // The same cache file name is used on every call, so each call overwrites the picture
        // saved before it.
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Casts without checking, so this throws if the view is showing anything other than a
     * `BitmapDrawable`.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void sketchOverPreviewMovesFadesFlipsLocksAndLightsTorch() throws Exception {
        // The screen reads the picture path from "ImagePath", and "Gallery" tells it that the path
        // is a file rather than an asset.
        Intent intent = new Intent(app(), CameraActivity.class)
                .putExtra("ImagePath", galleryPicture().getPath()).putExtra("ImageFolder", "Gallery");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        ImageView sketch = activity.findViewById(R.id.objImage);
        assertEquals(Color.RED, shown(sketch).getPixel(0, 0));
        // The sketch starts 600 pixels down. The later drag expectations of 640 and 740 are this
        // value plus each vertical drag.
        assertEquals(600f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);

        // The preview runs on the surface once it exists, turned for the portrait screen.
        Camera camera = activity.camera;
        ShadowCamera shadowCamera = shadowOf(camera);
        // The camera is already open after setup, but it must not be previewing until a surface
        // exists.
        assertFalse(shadowCamera.isPreviewing());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        // The fake holder does not create a surface by itself, so `surfaceCreated` is called on
        // every registered callback to stand in for the system.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowCamera.isPreviewing());
        assertSame(holder, shadowCamera.getPreviewDisplay());
        assertEquals(90, shadowCamera.getDisplayOrientation());

        // A drag of (30, 40) moves the translation from 600 to 640. Only the vertical part is
        // asserted.
        drag(sketch, 30, 40);
        assertEquals(640f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);

        ((SeekBar) activity.findViewById(R.id.alpha_seek)).setProgress(3);
        // Seek-bar progress 3 must leave the sketch at alpha 0.7.
        assertEquals(0.7f, sketch.getAlpha(), 0.001);

        // Flipping mirrors the 4-pixel-wide picture, so the red pixel moves from x = 0 to x = 4 −
        // 1 − 0 = 3. The transparent pixel from x = 3 lands at x = 0.
        click(activity, R.id.rel_flip);
        assertEquals(Color.RED, shown(sketch).getPixel(3, 0));
        assertEquals(0, shown(sketch).getPixel(0, 0));

        // While the sketch is locked, a 100-pixel drag leaves it at 640. After unlocking, the same
        // drag takes it to 740, which shows that the lock is a toggle.
        click(activity, R.id.rel_lock);
        drag(sketch, 0, 100);
        assertEquals(640f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);
        click(activity, R.id.rel_lock);
        drag(sketch, 0, 100);
        assertEquals(740f, matrix(sketch)[Matrix.MTRANS_Y], 0.01);

        // Each flash tap flips the camera's flash mode between torch and off.
        click(activity, R.id.rel_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(activity, R.id.rel_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        controller.pause();
        // Pausing the activity must release the camera.
        assertTrue(shadowCamera.isReleased());
    }

    /**
     * Returns the latest dialog that has ever been shown. If back opened no dialog, this is
     * whatever dialog was shown before, which the free-mode check below relies on.
     */
    static Dialog back(CameraActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backInLevelModeAsksWhetherTheLevelIsCleared() {
        // The "level_number" and "mode" extras put the screen in level mode, and "Assets" makes
        // "ImagePath" an asset path.
        Intent intent = new Intent(app(), CameraActivity.class).putExtra("level_number", 4).putExtra("mode", "Learn_Sketch")
                .putExtra("ImagePath", "Learn_Sketch/4.png").putExtra("ImageFolder", "Assets");
        // Reads completion through its own preference manager, so it sees what the activity's
        // buttons write.
        AppPreferenceManager levels = new AppPreferenceManager(app());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.objImage)).getDrawable());

        Dialog dialog = back(activity);
        assertTrue(dialog.isShowing());
        // The dialog title is built from the level number, so level 4 shows "Level 4".
        assertEquals("Level 4", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        // "No" only dismisses the dialog, and the activity stays open.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // "Yes" marks level 4 completed and finishes the activity.
        back(activity).findViewById(R.id.btnYes).performClick();
        assertTrue(levels.isLevelCompleted(4));
        assertTrue(activity.isFinishing());

        // A new activity is needed because the previous one is finishing.
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        back(activity).findViewById(R.id.btnGoBack).performClick();
        // "Go back" leaves level 4 reading as not completed, even though "Yes" had marked it just
        // before, and it still finishes the activity.
        assertFalse(levels.isLevelCompleted(4));
        assertTrue(activity.isFinishing());

        // Free tracing (no mode) leaves at once.
        intent.removeExtra("mode");
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The latest dialog is captured before back is pressed. If the same instance is still the
        // latest afterwards, back opened no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
