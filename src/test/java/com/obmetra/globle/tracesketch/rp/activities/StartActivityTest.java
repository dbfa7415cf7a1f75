/*
 * Robolectric tests of the home screen. They cover the tiles that set AppConstants.selected_id and
 * open their screens, the camera permission flow through grant, plain denial and permanent denial,
 * and the ad-free icon. The icon's visibility depends on install source, network and a purchase
 * result, and is recomputed on resume. Tests read static fields in AppConstants and
 * EUGeneralHelper after a click, so those fields carry the outcome between the activity and the
 * asserts.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.InfoActivity;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the home screen's tiles, permission, icons. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The same single-permission array is used to check what was requested and to deliver the
     * answer, so both sides agree on the permission order.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * The answer is fed straight into onRequestPermissionsResult with request code 101 for the
     * camera. Idling afterwards lets any work the handler posts run before the asserts.
     */
    private void answer(StartActivity home, int result) {
        home.onRequestPermissionsResult(101, CAMERA, new int[]{result});
        idle(0);
    }

    @Test
    public void tilesSetModeAndOpenScreensOncePermitted() {
        StartActivity home = start();
        // Without the camera permission, the learn tile sets LearnToDraw and requests the camera.
        // Robolectric surfaces the request as an ACTION_REQUEST_PERMISSIONS intent.
        click(home, R.id.rel_learn);
        assertEquals(AppConstants.LearnToDraw, AppConstants.selected_id);
        assertArrayEquals(CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // The grant is recorded in the shadow before the answer arrives. A later permission check
        // then agrees with the result, and the learn screen opens.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertEquals(LearnLevelActivity.class.getName(), nextStartedClass());

        // With the permission now held, both trace tiles open DrawingListActivity directly and
        // make no new request.
        click(home, R.id.rel_start_trace);
        assertEquals(AppConstants.TraceDirect, AppConstants.selected_id);
        assertEquals(DrawingListActivity.class.getName(), nextStartedClass());
        click(home, R.id.rel_trace_paper);
        assertEquals(AppConstants.TracePaper, AppConstants.selected_id);
        assertEquals(DrawingListActivity.class.getName(), nextStartedClass());

        click(home, R.id.rel_favorite);
        assertEquals(FavoriteActivity.class.getName(), nextStartedClass());
        click(home, R.id.icon_info);
        assertEquals(InfoActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void denialWithoutRationaleOffersSettings() {
        StartActivity home = start();
        click(home, R.id.rel_trace_paper);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // When the rationale may still be shown, a denial brings up no dialog and starts nothing.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(home, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());

        // When no rationale is allowed, the denial counts as permanent and a dialog headed
        // lbl_permission_denied appears. Its yes button opens this package's app details settings
        // and dismisses the dialog.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(home, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.lbl_permission_denied),
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adFreeIconOnlyForOnlineUnpaidPlayInstallAndOpensSubscription() {
        // As a Play install, the home screen shows the ad-free icon after setup.
        playInstall(true);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity home = controller.get();
        View icon = home.findViewById(R.id.icon_ad);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The flag is set first so the assert below can show that tapping the icon clears it. The
        // tap also sets the reward feature text before opening SubscriptionActivity.
        EUGeneralHelper.is_from_reward = true;
        click(home, R.id.icon_ad);
        Intent subscription = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        assertFalse(EUGeneralHelper.is_from_reward);
        assertEquals(home.getString(R.string.lbl_subs_watch_ad_info), EUGeneralHelper.selected_reward_feature);
        // A RESULT_OK with PURCHASE_SUCCESS true hides both the icon and the ad area at once.
        shadowOf(home).receiveResult(subscription, Activity.RESULT_OK, new Intent().putExtra("PURCHASE_SUCCESS", true));
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());

        // A pause and resume shows the icon again, so resume recomputes it. The next two rounds
        // show it hidden when offline and again when not a Play install.
        controller.pause().resume();
        assertEquals(View.VISIBLE, icon.getVisibility());
        online(false);
        controller.pause().resume();
        assertEquals(View.GONE, icon.getVisibility());
        online(true);
        playInstall(false);
        controller.pause().resume();
        assertEquals(View.GONE, icon.getVisibility());
    }
}
