/*
 * Opens the privacy policy exactly as the info screen's row starts it, then checks the web view
 * and the back button.
 */
package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the privacy policy, as the info screen's privacy row opens it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsThePolicyPageAndBackCloses() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        click(info, R.id.setting_rel_privacy);
        // The recorded intent is passed on unchanged, so the policy screen gets exactly what the
        // info screen sent.
        Intent intent = nextStarted();

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.privacy_web_view);
        assertEquals(EUGeneralHelper.privacy_policy_url, shadowOf(web).getLastLoadedUrl());
        // A WebViewClient is set, so links in the policy page load inside the same web view.
        assertNotNull(shadowOf(web).getWebViewClient());

        click(policy, R.id.img_tool_back);
        assertTrue(policy.isFinishing());
    }
}
