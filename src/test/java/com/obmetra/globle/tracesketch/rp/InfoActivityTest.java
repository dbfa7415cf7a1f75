/*
 * Drives the info screen in Robolectric and checks what each row starts or changes: the version
 * label, the privacy and subscription screens, the share chooser, the store rating link and the
 * consent reset dialog. Each test sets the device state first with the shared helpers (installer,
 * network, saved flags) and only then opens a fresh screen, because row visibility is checked as
 * the screen comes up. Clicks go through click(), which idles the main looper so posted work lands
 * before the assertions. nextStarted() takes started intents off a queue in order, so each click's
 * intent is read before the next click.
 */
package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the info screen, as the home screen's info icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() {
        // Clears the billing client's static product and purchase lists, which would otherwise
        // carry over from an earlier test.
        resetStore();
        // Zeroed before each test, and again before the second consent click below, so a click
        // time left by an earlier click cannot hold back the next one.
        AppConstants.lastClickTime = 0;
    }

    /**
     * setup() runs create, start and resume, so the rows already have the visibility they get when
     * the screen first shows.
     */
    private InfoActivity open() {
        return Robolectric.buildActivity(InfoActivity.class, new Intent(app(), InfoActivity.class)).setup().get();
    }

    /**
     * Only VISIBLE counts, so a row that is GONE and a row that is INVISIBLE both read as not
     * shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsVersionOpensPrivacyPolicyAndBackCloses() {
        InfoActivity info = open();
        assertEquals("1.17", ((TextView) info.findViewById(R.id.setting_txt_version)).getText().toString());

        click(info, R.id.setting_rel_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStartedClass());

        // Set false first, so the assertion after the back click proves that leaving the screen
        // turns it back on.
        EUGeneralHelper.is_show_open_ad = false;
        click(info, R.id.img_tool_back);
        assertTrue(info.isFinishing());
        assertTrue(EUGeneralHelper.is_show_open_ad);
    }

    @Test
    public void removeAdsOpensSubscriptionAndOnlyAPurchaseHidesTheRow() {
        // A Play install while online makes the remove-ads row visible. The reward flag starts
        // true so the click can be seen to clear it.
        playInstall(true);
        online(true);
        EUGeneralHelper.is_from_reward = true;
        InfoActivity info = open();
        assertTrue(shown(info, R.id.setting_rel_ad_free));
        // No EEA flag is saved in this test, so the consent row stays hidden even though the
        // device is online.
        assertFalse(shown(info, R.id.setting_rel_user_consent));

        click(info, R.id.setting_rel_ad_free);
        Intent subscription = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        assertFalse(EUGeneralHelper.is_show_open_ad);
        assertFalse(EUGeneralHelper.is_from_reward);
        assertEquals(info.getString(R.string.lbl_subs_watch_ad_info), EUGeneralHelper.selected_reward_feature);

        // A result that reports a reward but no purchase must leave the row showing. Only the
        // second result, with PURCHASE_SUCCESS true, hides it.
        shadowOf(info).receiveResult(subscription, Activity.RESULT_OK,
                new Intent().putExtra("REWARD_SUCCESS", true).putExtra("PURCHASE_SUCCESS", false));
        assertTrue(shown(info, R.id.setting_rel_ad_free));
        click(info, R.id.setting_rel_ad_free);
        shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("REWARD_SUCCESS", true).putExtra("PURCHASE_SUCCESS", true));
        assertFalse(shown(info, R.id.setting_rel_ad_free));
    }

    @Test
    public void adFreeAndConsentRowsHiddenWhenPaidOfflineOrNotPlay() {
        // The EEA flag is saved up front, so the last case shows that a paid user loses the
        // consent row as well as the ad-free row.
        FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true);
        online(true);
        // Online but not installed from Play: the ad-free row is hidden.
        playInstall(false);
        assertFalse(shown(open(), R.id.setting_rel_ad_free));

        playInstall(true);
        // Installed from Play but offline: the row is still hidden, so both conditions are needed.
        online(false);
        assertFalse(shown(open(), R.id.setting_rel_ad_free));

        online(true);
        adsRemoved(true);
        InfoActivity paid = open();
        assertFalse(shown(paid, R.id.setting_rel_ad_free));
        assertFalse(shown(paid, R.id.setting_rel_user_consent));
    }

    @Test
    public void eeaUserResetsConsentAfterConfirming() {
        playInstall(true);
        online(true);
        FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true);
        // The consent flag starts true so the test can see the No button keep it and the Yes
        // button clear it.
        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);
        InfoActivity info = open();
        assertTrue(shown(info, R.id.setting_rel_user_consent));

        click(info, R.id.setting_rel_user_consent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.lbl_reset_gdpr_header),
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // No closes the dialog and leaves the saved consent untouched.
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false));

        AppConstants.lastClickTime = 0;
        click(info, R.id.setting_rel_user_consent);
        dialog = ShadowDialog.getLatestDialog();
        // Yes clears the saved consent and reports it with a toast.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true));
        assertEquals("GDPR Consent reset successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheStoreLinkThroughAChooser() {
        InfoActivity info = open();
        click(info, R.id.setting_rel_share_app);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT. That inner intent holds the
        // plain-text store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + info.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        InfoActivity info = open();
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded, so the screen's fallback path actually runs.
        shadowOf(info.getApplication()).checkActivities(true);
        String pkg = info.getPackageName();
        // Only https has a handler at first, so the market link cannot start and the rate row must
        // fall back to the web page.
        handles("https", new ComponentName("browser", "Browser"));

        click(info, R.id.setting_rel_rate_us);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg), nextStarted().getData());

        // Once a market handler exists, the same click opens the market URI directly.
        handles("market", new ComponentName("store", "Store"));
        click(info, R.id.setting_rel_rate_us);
        assertEquals(Uri.parse("market://details?id=" + pkg), nextStarted().getData());
    }

    /**
     * Registers an activity with an ACTION_VIEW filter for the given scheme. CATEGORY_DEFAULT is
     * needed because implicit intents passed to startActivity are resolved only against filters
     * that include it.
     */
    private static void handles(String scheme, ComponentName component) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
