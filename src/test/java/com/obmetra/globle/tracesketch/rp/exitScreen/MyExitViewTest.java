/*
 * Robolectric tests of what pressing back on StartActivity shows. With only playInstall(true) set,
 * back opens an exit screen whose ad container holds one child and which has yes and no buttons.
 * The other online, install and adsRemoved mixes give a dialog without the yes button, using
 * continue and cancel rows instead. In both kinds, one button only closes the dialog and the other
 * also finishes the activity.
 */
package com.obmetra.globle.tracesketch.rp.exitScreen;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 15: back on the home screen, the exit screen and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyExitViewTest {

    /**
     * Reads ShadowDialog's latest dialog after the press, so a second press on the same activity
     * gets the newly opened dialog rather than the dismissed one.
     */
    private Dialog back(StartActivity home) {
        home.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlineUnpaidPlayInstallGetsExitScreenWithAd() {
        playInstall(true);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog exit = back(home);
        ViewGroup ad = exit.findViewById(R.id.exit_ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        exit.findViewById(R.id.app_exit_btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        exit = back(home);
        exit.findViewById(R.id.app_exit_btn_yes).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherwiseExitDialogContinueClosesCancelStays() {
        // Three cases: offline and unpaid, online without playInstall, and online with playInstall
        // but paid. Each must give the plain dialog.
        online(false);
        playInstall(true);
        assertExitDialog(false);
        online(true);
        playInstall(false);
        assertExitDialog(false);
        playInstall(true);
        assertExitDialog(true);
    }

    private void assertExitDialog(boolean paid) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        adsRemoved(paid);
        Dialog exit = back(home);
        // A null yes button marks the plain dialog rather than the exit screen with the ad.
        assertNull(exit.findViewById(R.id.app_exit_btn_yes));
        exit.findViewById(R.id.dialog_exit_rel_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        exit = back(home);
        exit.findViewById(R.id.dialog_exit_rel_continue).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }
}
