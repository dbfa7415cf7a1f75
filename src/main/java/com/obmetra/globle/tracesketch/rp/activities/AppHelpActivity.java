/*
 * Shows a help screen with two independent carousels, sketch and trace, each stepping through
 * paired image and text arrays when its next arrow is tapped. Continue and back both go through
 * SkipProcess, which saves the "do not show" checkbox choice and then opens StartActivity, either
 * directly or behind an interstitial ad. The ad is requested in onResume only when the shared flag
 * is_help_from_splash is set. It is shown only if no splash interstitial was shown, ads are not
 * purchased, a stored flag is true, the ad has loaded and the process is at least started.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.StoredPreferencesData;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;

public class AppHelpActivity extends AppCompatActivity {

    /**
     * Static reference set in onCreate so other screens can reach this instance; nothing in this
     * class clears it.
     */
    public static Activity app_help_activity;

    /**
     * Null until onAdLoaded fires, after a load failure, and once the ad has shown; a null value
     * sends navigation straight to StartActivity.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    RelativeLayout rel_do_not_show;
    CheckBox chk_do_not_show;

    RelativeLayout rel_continue;
    TextView txt_continue;

    ImageView img_help_sketch;
    TextView text_help_sketch;
    ImageView img_next_sketch;

    ImageView img_help_trace;
    TextView text_help_trace;
    ImageView img_next_trace;

    /**
     * Indexes into the matching image and text arrays; both start at 0 to agree with the first
     * entries set in onCreate.
     */
    int selectedPositionSketch = 0;
    int selectedPositionTrace = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);

        app_help_activity = this;

        // Shared flag set true on each creation and set back to false in DisplayInterstitialAd
        // right after the interstitial is shown.
        EUGeneralHelper.is_show_open_ad = true;

        rel_do_not_show = (RelativeLayout) findViewById(R.id.help_rel_do_not_show);
        chk_do_not_show = (CheckBox) findViewById(R.id.help_check_do_not_show);

        rel_continue = (RelativeLayout) findViewById(R.id.help_rel_continue);
        txt_continue = (TextView) findViewById(R.id.help_txt_continue);

        img_help_sketch = (ImageView) findViewById(R.id.app_help_img_sketch);
        text_help_sketch = (TextView) findViewById(R.id.app_help_txt_info_sketch);
        img_next_sketch = (ImageView) findViewById(R.id.app_help_img_next_sketch);

        img_help_trace = (ImageView) findViewById(R.id.app_help_img_trace);
        text_help_trace = (TextView) findViewById(R.id.app_help_txt_info_trace);
        img_next_trace = (ImageView) findViewById(R.id.app_help_img_next_trace);

        // Image and text arrays of each carousel are paired by index, so they must keep the same
        // length and order; a shorter text array would throw ArrayIndexOutOfBoundsException when
        // the index reaches its end.
        final int[] sketchHelpImages = {R.drawable.h1,
                R.drawable.h2,
                R.drawable.h3,
                R.drawable.h4,
                R.drawable.h5};
        final int[] sketchHelpSuggestion = {R.string.help1,
                R.string.help2,
                R.string.help3,
                R.string.help4,
                R.string.help5};

        img_help_sketch.setImageResource(sketchHelpImages[0]);
        text_help_sketch.setText(sketchHelpSuggestion[0]);

        final int[] traceHelpImages = {R.drawable.help1,
                R.drawable.help2,
                R.drawable.help3};
        final int[] traceHelpSuggestion = {R.string.help1_1,
                R.string.help1_2,
                R.string.help1_3};

        img_help_trace.setImageResource(traceHelpImages[0]);
        text_help_trace.setText(traceHelpSuggestion[0]);

        img_next_sketch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps around: with five sketch entries the index goes 0, 1, 2, 3, 4 and the next
                // tap from 4 returns to 0.
                if (selectedPositionSketch < sketchHelpImages.length - 1) {
                    selectedPositionSketch++;
                } else {
                    selectedPositionSketch = 0;
                }
                img_help_sketch.setImageResource(sketchHelpImages[selectedPositionSketch]);
                text_help_sketch.setText(sketchHelpSuggestion[selectedPositionSketch]);
            }
        });

        img_next_trace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same wrap for the three trace entries: from index 2 the next tap returns to 0.
                if (selectedPositionTrace < traceHelpImages.length - 1) {
                    selectedPositionTrace++;
                } else {
                    selectedPositionTrace = 0;
                }
                img_help_trace.setImageResource(traceHelpImages[selectedPositionTrace]);
                text_help_trace.setText(traceHelpSuggestion[selectedPositionTrace]);
            }
        });

        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkipProcess();
            }
        });

        // An always-enabled callback replaces the default back behaviour, so back does not just
        // close this screen but leads to StartActivity the same way Continue does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    /**
     * The preference stores the negation of the checkbox: checked saves false, unchecked saves
     * true; StartScreen and StartScreenWithoutFinish write the same value again.
     */
    private void SkipProcess() {
        if (chk_do_not_show.isChecked()) {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, false);
        } else {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, true);
        }
        // Every failed condition falls back to StartScreen; the ad path is tried only when no
        // splash interstitial was shown, ads are not purchased and the stored
        // GOOGLE_PLAY_STORE_USER_ONLY flag is true, which defaults to false when absent.
        if (!EUGeneralHelper.is_splash_interstitial_show) {
            if (!FireBaseInitializeApp.IsAdPurchased()) {
                boolean isGooglePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                if (isGooglePlayStoreUserOnly) {
                    ShowInterstitialAd();
                } else {
                    StartScreen();
                }
            } else {
                StartScreen();
            }
        } else {
            StartScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen starts another load and the result
        // replaces ad_mob_interstitial.
        AdMobConsent();
    }

    private void AdMobConsent() {
        if (EUGeneralHelper.is_help_from_splash) {
            LoadAdMobInterstitialAd();
        }
    }

    /**
     * Loading is asynchronous and the field is filled later by the callback, so a Continue tap
     * before loading completes finds it null and skips the ad; exceptions from starting the load
     * are printed and the field is left as it was.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id_splash, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Checks the whole app process, not just this activity; when the app is in the
            // background the ad is skipped and navigation continues directly.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // StartActivity is opened under the ad so that dismissing the ad reveals it; this
                // screen finishes when the ad is dismissed or fails to show.
                StartScreenWithoutFinish();
                DisplayInterstitialAd();
                overridePendingTransition(0, 0);
            } else {
                StartScreen();
            }
        } else {
            StartScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is attached before show so that both dismissal and a failure to show
            // finish this screen.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    // Ends this screen once the ad is closed.
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    finish();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clears the reference once the ad is on screen so the same ad object is not
                    // shown again; a new one is loaded on the next resume.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        // Callers reach this only after ShowInterstitialAd has checked that the field is non-null.
        ad_mob_interstitial.show(AppHelpActivity.this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Leaves this activity running; it must be followed by DisplayInterstitialAd, whose callbacks
     * do the finishing, or this screen stays in the back stack under StartActivity.
     */
    private void StartScreenWithoutFinish() {
        if (chk_do_not_show.isChecked()) {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, false);
        } else {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, true);
        }
        Intent i = new Intent(AppHelpActivity.this, StartActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    private void StartScreen() {
        if (chk_do_not_show.isChecked()) {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, false);
        } else {
            StoredPreferencesData.SetIsShowHelpScreen(AppHelpActivity.this, true);
        }
        Intent i = new Intent(AppHelpActivity.this, StartActivity.class);
        startActivity(i);
        // Removing this screen means back from StartActivity does not return to the help pages.
        finish();
    }

    /**
     * Finishes an open SubscriptionActivity through its static reference before continuing like
     * Continue, so that screen is not left behind StartActivity.
     */
    private void BackProcess() {
        if (SubscriptionActivity.subscription_activity != null) {
            SubscriptionActivity.subscription_activity.finish();
        }
        SkipProcess();
    }
}
