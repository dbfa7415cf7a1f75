/*
 * Checks the touch handler against exact image-matrix values. Synthetic MotionEvents are fed in,
 * and the scale and translation the handler leaves on the ImageView are compared as a string. The
 * single-finger part shows that each move adds the distance travelled since the previous event,
 * and that moves after the finger lifts are ignored. The two-finger part shows scaling by the
 * change in finger spacing about the pointers' midpoint, and that the matrix is left as it was
 * when the second finger lifts.
 */
package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One finger moves the sketch by the drag; two fingers scale it around their midpoint. */
@RunWith(RobolectricTestRunner.class)
public class MultiTouchTest {

    /**
     * Builds an event with one pointer per (x, y) pair, with pointer ids 0, 1 and so on. An odd
     * trailing value is dropped by the integer division. Times, meta state and flags are zero, and
     * precision is 1.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Scale x, translate x, scale y, translate y of the view's image matrix. */
    static String place(ImageView view) {
        // getValues fills all nine entries. The four read here are joined with their float
        // formatting, so the asserts must spell values as 1.0 and 90.0, not 1 and 90.
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X] + " " + v[Matrix.MTRANS_X] + " " + v[Matrix.MSCALE_Y] + " " + v[Matrix.MTRANS_Y];
    }

    @Test
    public void dragMovesAndPinchScales() {
        ImageView view = new ImageView(app());
        view.setImageBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Gives the view a size before the handler is attached.
        view.layout(0, 0, 1000, 2000);
        MultiTouch touch = new MultiTouch(view, 1, 1, 90, 600);
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        assertEquals("1.0 90.0 1.0 600.0", place(view));

        // Down at (10, 10), then a move to (40, 60), shifts the image by (30, 50): 90 becomes 120
        // and 600 becomes 650. The next move, to (20, 20), shifts by (-20, -40) from the last
        // point, giving 100 and 610.
        touch.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 10));
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, 40, 60));
        assertEquals("1.0 120.0 1.0 650.0", place(view));
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, 20, 20));
        assertEquals("1.0 100.0 1.0 610.0", place(view));
        touch.onTouch(view, event(MotionEvent.ACTION_UP, 20, 20));
        // This move comes after ACTION_UP with no new down, so the matrix must not change.
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, 300, 300));
        assertEquals("1.0 100.0 1.0 610.0", place(view));

        // Fingers 100 px apart around (50, 0) spread to 200 px: twice the size around (50, 0).
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch.onTouch(view, event(MotionEvent.ACTION_DOWN, 0, 0));
        touch.onTouch(view, event(secondDown, 0, 0, 100, 0));
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, -50, 0, 150, 0));
        // The pinch starts from scale 1 and translation (100, 610). Doubling about (50, 0) gives x
        // = 2 × (100 − 50) + 50 = 150 and y = 2 × 610 = 1220.
        assertEquals("2.0 150.0 2.0 1220.0", place(view));
        // Fingers 50 px apart around the same midpoint give a net scale of 50 / 100 = 0.5 from the
        // pinch start. That yields x = 0.5 × (100 − 50) + 50 = 75 and y = 0.5 × 610 = 305.
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, 25, 0, 75, 0));
        assertEquals("0.5 75.0 0.5 305.0", place(view));
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // After the second finger lifts, a single-pointer move without a fresh down leaves the
        // matrix as the pinch left it.
        touch.onTouch(view, event(secondUp, 25, 0, 75, 0));
        touch.onTouch(view, event(MotionEvent.ACTION_MOVE, 0, 0));
        assertEquals("0.5 75.0 0.5 305.0", place(view));
    }
}
