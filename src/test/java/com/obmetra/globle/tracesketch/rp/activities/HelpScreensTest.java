/*
 * Checks the sketch and trace help screens and the combined app help screen. The shared `pages`
 * helper taps "next" through every page and once more, and each expected image and string must
 * match at every step. The app help test also covers the "do not show" box and both ways of
 * leaving, continue and back, which must open home and finish. The splash interstitial flag is a
 * static that the test changes, so it is restored after each test.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.StoredPreferencesData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the three help screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * These are the expected pages in order. Each image array runs parallel to the text array of
     * the same screen.
     */
    static final int[] SKETCH_IMAGES = {R.drawable.h1, R.drawable.h2, R.drawable.h3, R.drawable.h4, R.drawable.h5};
    static final int[] SKETCH_TEXTS = {R.string.help1, R.string.help2, R.string.help3, R.string.help4, R.string.help5};
    static final int[] TRACE_IMAGES = {R.drawable.help1, R.drawable.help2, R.drawable.help3};
    static final int[] TRACE_TEXTS = {R.string.help1_1, R.string.help1_2, R.string.help1_3};

    /** Taps next through every page and once more, checking each page and the wrap to the first. */
    static void pages(Activity activity, int next, int image, int text, int[] images, int[] texts) {
        for (int tap = 0; tap <= images.length; tap++) {
            int page = tap % images.length;
            assertEquals(images[page], shadowOf(((ImageView) activity.findViewById(image)).getDrawable()).getCreatedFromResId());
            assertEquals(activity.getString(texts[page]), ((TextView) activity.findViewById(text)).getText().toString());
            click(activity, next);
        }
    }

    @After
    public void splashDefaults() {
        // This static outlives the test, so it is put back to true for the tests that follow.
        EUGeneralHelper.is_splash_interstitial_show = true;
    }

    @Test
    public void sketchAndTraceHelpCycleTheirPagesAndGoBack() {
        // Without a Play install the sketch help screen hides its ad area.
        playInstall(false);
        Activity sketch = Robolectric.buildActivity(SketchHelpActivity.class).setup().get();
        assertEquals(sketch.getString(R.string.lbl_header_sketch_help),
                ((TextView) sketch.findViewById(R.id.info_lbl_header)).getText().toString());
        assertEquals(View.GONE, sketch.findViewById(R.id.ad_layout).getVisibility());
        pages(sketch, R.id.btn_next, R.id.ic_help, R.id.txt_help, SKETCH_IMAGES, SKETCH_TEXTS);
        click(sketch, R.id.img_tool_back);
        assertTrue(sketch.isFinishing());

        Activity trace = Robolectric.buildActivity(TraceHelpActivity.class).setup().get();
        assertEquals(trace.getString(R.string.lbl_header_trace_help),
                ((TextView) trace.findViewById(R.id.info_lbl_header)).getText().toString());
        pages(trace, R.id.btn_next, R.id.ic_help, R.id.txt_help, TRACE_IMAGES, TRACE_TEXTS);
        click(trace, R.id.img_tool_back);
        assertTrue(trace.isFinishing());
    }

    @Test
    public void appHelpShowsBothCarouselsAndContinuesHome() {
        EUGeneralHelper.is_splash_interstitial_show = true;
        AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
        pages(help, R.id.app_help_img_next_sketch, R.id.app_help_img_sketch, R.id.app_help_txt_info_sketch,
                SKETCH_IMAGES, SKETCH_TEXTS);
        pages(help, R.id.app_help_img_next_trace, R.id.app_help_img_trace, R.id.app_help_txt_info_trace,
                TRACE_IMAGES, TRACE_TEXTS);

        ((CheckBox) help.findViewById(R.id.help_check_do_not_show)).setChecked(true);
        click(help, R.id.help_rel_continue);
        // With "do not show" checked, continue turns the help screen off and opens home.
        assertFalse(StoredPreferencesData.GetIsShowHelpScreen(help));
        assertEquals(StartActivity.class.getName(), nextStartedClass());
        assertTrue(help.isFinishing());

        // Back, unchecked, on a Play install with no interstitial at the splash: the ad finds no
        // fill, and home opens all the same.
        EUGeneralHelper.is_splash_interstitial_show = false;
        playInstall(true);
        help = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
        idle(5);
        help.getOnBackPressedDispatcher().onBackPressed();
        idle(1);
        // Leaving by back with the box unchecked keeps the help screen on.
        assertTrue(StoredPreferencesData.GetIsShowHelpScreen(help));
        assertEquals(StartActivity.class.getName(), nextStartedClass());
        assertTrue(help.isFinishing());
    }
}
