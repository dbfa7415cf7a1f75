/*
 * Runs one check under four settings of Play install, ads removed and network. In each, it
 * verifies the banner area on the home and drawing list screens, the native ad area, and which
 * interstitial callback fires. The settings are static TestSupport state, so each change carries
 * into the screens built after it until it is set back. Traced: online unpaid Play install shows
 * ads with no callback; removed ads and a non-Play install hide them with one success; offline
 * hides them with no callback.
 */
package com.obmetra.globle.tracesketch.rp.appads;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.activities.DrawingListActivity;
import com.obmetra.globle.tracesketch.rp.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: ads only for unpaid online Play installs, else the ad area is hidden. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkClassTest {

    @Test
    public void adsOnlyForUnpaidOnlinePlayInstall() {
        playInstall(true);
        assertAds(true, 0);
        adsRemoved(true);
        assertAds(false, 1);
        adsRemoved(false);
        playInstall(false);
        assertAds(false, 1);
        playInstall(true);
        online(false);
        assertAds(false, 0);
    }

    /** An interstitial that can't show reports success only where no ad was due (paid, not Play). */
    private void assertAds(boolean shown, int successes) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertArea(home, shown);
        // DrawingListActivity reads selected_id when it is set up, so the mode is fixed before the
        // screen is built.
        AppConstants.selected_id = AppConstants.TraceDirect;
        assertArea(Robolectric.buildActivity(DrawingListActivity.class).setup().get(), shown);

        RelativeLayout area = new RelativeLayout(home);
        NativeAdView nativeView = (NativeAdView) home.getLayoutInflater().inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(home, new FrameLayout(home), area, nativeView);
        assertEquals(shown ? View.VISIBLE : View.GONE, area.getVisibility());

        // A success adds 1 and a failure adds 10, so a single total shows which callback ran and
        // how often. For example, 1 means one success and no failure.
        int[] done = {0};
        MyInterstitialAdsManager interstitial = new MyInterstitialAdsManager(home) {
            @Override
            public void onSuccessInterstitialAd() {
                done[0]++;
            }

            @Override
            public void onFailedInterstitialAd() {
                done[0] += 10;
            }
        };
        interstitial.ShowInterstitialAd(home);
        assertEquals(successes, done[0]);
    }

    private static void assertArea(Activity screen, boolean shown) {
        RelativeLayout area = screen.findViewById(R.id.ad_layout);
        assertEquals(shown ? View.VISIBLE : View.GONE, area.getVisibility());
        // A banner counts as shown only when the area's last child is an AdView, so an empty
        // visible area fails the check.
        assertEquals(shown, area.getChildCount() > 0 && area.getChildAt(area.getChildCount() - 1) instanceof AdView);
    }
}
