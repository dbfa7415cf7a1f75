/*
 * Shows a five-step help carousel of paired images and texts, where the Next button steps forward
 * and wraps back to the first step, and decides on every resume whether to show ads. onCreate
 * binds the views and the carousel. onResume runs AdMobConsent, which reaches AdsProcess only when
 * ads are not removed, the device is online, and either the user is not marked as an EEA user or
 * both the consent and store-user flags are set. AdsProcess either picks a banner size once layout
 * is done or hides the ad area. An interstitial is preloaded only when
 * EUGeneralHelper.is_help_from_splash is set, and back navigation finishes the screen without a
 * transition animation.
 */
package com.obmetra.globle.tracesketch.rp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;

public class SketchHelpActivity extends AppCompatActivity {
    /**
     * Index of the step on screen, used for both helpImages and helpSuggestion; the click handler
     * keeps it between 0 and the last index.
     */
    int selected_position = 0;
    AdRequest interstitial_adRequest;
    /**
     * Set by the load callback when an interstitial arrives and cleared to null when loading
     * fails.
     */
    InterstitialAd ad_mob_interstitial;
    RelativeLayout rel_main, rel_header, rel_main_layout, ad_layout, rel_banner, rel_rect_banner;

    ImageView img_help, img_back;
    TextView text_help, txt_header;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Sets the shared open-ad flag that StartActivity clears in its own onCreate.
        EUGeneralHelper.is_show_open_ad = true;
        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);
        text_help = findViewById(R.id.txt_help);
        img_help = findViewById(R.id.ic_help);
        btn_next = findViewById(R.id.btn_next);

        txt_header = findViewById(R.id.info_lbl_header);
        txt_header.setText(getResources().getString(R.string.lbl_header_sketch_help));

        img_back = findViewById(R.id.img_tool_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // One index selects from both arrays, so they must keep the same length and order for each
        // image to match its text.
        final int[] helpImages = {R.drawable.h1, R.drawable.h2, R.drawable.h3, R.drawable.h4, R.drawable.h5};
        final int[] helpSuggestion = {R.string.help1, R.string.help2, R.string.help3, R.string.help4, R.string.help5};

        // Shows step 0 before any click, matching the initial selected_position.
        img_help.setImageResource(helpImages[0]);
        text_help.setText(helpSuggestion[0]);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With five entries the last index is 4: positions 0 to 3 step forward by one, and
                // at 4 the test fails and the position resets to 0.
                if (selected_position < helpImages.length - 1) {
                    selected_position++;
                } else {
                    selected_position = 0;
                }
                img_help.setImageResource(helpImages[selected_position]);
                text_help.setText(helpSuggestion[selected_position]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen repeats the consent checks and the
        // ad requests.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Each preference is read with a default of false, so with nothing saved yet the flow
        // counts as ads allowed and non-EEA, and it reaches AdsProcess whenever the device is
        // online.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    // For an EEA user, both ADS_CONSENT_SET and GOOGLE_PLAY_STORE_USER_ONLY must
                    // be true; otherwise no ad is loaded and ad_layout keeps its layout
                    // visibility.
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                            AdsProcess();
                            if (EUGeneralHelper.is_help_from_splash) {
                                LoadAdMobInterstitialAd();
                            }
                        }
                    }
                } else {
                    AdsProcess();
                    if (EUGeneralHelper.is_help_from_splash) {
                        LoadAdMobInterstitialAd();
                    }
                }
            }
        }
    }

    private void AdsProcess() {
        // Users who are not Play users get the ad container hidden instead of loaded.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {
        // View heights are zero until layout has run, so the size decision waits for the first
        // global layout pass.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the decision run once; without it every later
                // layout pass would load another ad.
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int mainLayoutHeight = rel_main.getHeight();
                int contentLayoutHeight = rel_main_layout.getHeight();
                int bottomHeight = getResources().getDimensionPixelSize(R.dimen.normalPadding);
                int headerHeight = rel_header.getHeight();
                int adRectangleHeight = getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height);

                // Free space is the main height minus content, bottom padding and header, and the
                // rectangle is used only if it is strictly larger; for example 1800 - 1000 - 32 -
                // 150 = 618 is more than 500, so the rectangle loads and the plain banner slot is
                // hidden.
                if ((mainLayoutHeight - contentLayoutHeight - bottomHeight - headerHeight) > adRectangleHeight) {
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);
                }
            }
        });
    }

    /*AdMob Banner Or Rectangle Ad*/
    private void LoadBannerAd() {
        // Both banner helpers fill the same ad_layout container; only the AdNetworkClass method
        // that is called decides the ad size.
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, relativeLayout);
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(this, relativeLayout);
    }

    /* Hide Views*/
    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            // Create the interstitial_adRequest and use the interstitial_adRequest to load the interstitial.
            interstitial_adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous: this returns at once, and the result arrives later in one
            // of the two callbacks.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The ad_mob_interstitial reference will be null until
                    // an ad is loaded.
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception ex) {
            // Any exception while building or starting the request is printed, and the screen
            // carries on without an interstitial.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // Passing 0 for both animations makes the screen close with no transition.
        overridePendingTransition(0, 0);
    }
}
