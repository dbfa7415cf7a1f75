/*
 * Shows a five-page help guide in which the next button steps through paired image and text arrays
 * and wraps from the last page to the first. Each resume picks a rectangle or normal banner by
 * measuring the free height once layout is done. It also loads an interstitial into a field when
 * the shared is_help_from_splash flag is set. Back only finishes the screen with no animation, and
 * onCreate sets is_show_open_ad to true.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;

public class SketchHelpActivity extends AppCompatActivity {

    RelativeLayout rel_main, rel_header, rel_main_layout, ad_layout, rel_banner, rel_rect_banner;
    TextView txt_header, text_help;
    Button btn_next;
    ImageView img_help, img_back;
    AdRequest interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    /**
     * Current help page, from 0 to 4, shared by both arrays.
     */
    int selected_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        EUGeneralHelper.is_show_open_ad=true;
        rel_main = (RelativeLayout) findViewById(R.id.app_rel_main);
        rel_header = (RelativeLayout) findViewById(R.id.app_rel_header);
        rel_main_layout = (RelativeLayout) findViewById(R.id.app_main_layout);
        ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        rel_banner = (RelativeLayout) findViewById(R.id.rel_banner);
        rel_rect_banner = (RelativeLayout) findViewById(R.id.rel_rect_banner);
        text_help= (TextView) findViewById(R.id.txt_help);
        img_help= (ImageView) findViewById(R.id.ic_help);
        btn_next=(Button)findViewById(R.id.btn_next);
        txt_header = (TextView) findViewById(R.id.info_lbl_header);
        txt_header.setText(getResources().getString(R.string.lbl_header_sketch_help));
        img_back = (ImageView) findViewById(R.id.img_tool_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Read at the same index as helpSuggestion, so both arrays must keep the same length; the
        // bound check below uses only this array's length.
        final int[] helpImages = {R.drawable.h1, R.drawable.h2,R.drawable.h3, R.drawable.h4,R.drawable.h5};

        final int[] helpSuggestion = {R.string.help1, R.string.help2,R.string.help3, R.string.help4,R.string.help5};

        img_help.setImageResource(helpImages[0]);
        text_help.setText(helpSuggestion[0]);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward until the last index and then wraps: on page 4 of 0 to 4 the next
                // tap shows page 0.
                if (selected_position < helpImages.length-1){
                    ++selected_position;
                }else{
                    selected_position = 0;
                }
                img_help.setImageResource(helpImages[selected_position]);
                text_help.setText(helpSuggestion[selected_position]);
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        AdsProcess();
        // The interstitial loads only when the shared flag says help was opened from the splash
        // screen.
        if (EUGeneralHelper.is_help_from_splash) {
            LoadAdMobInterstitialAd();
        }

    }

    private void AdsProcess() {

        // Play users get a banner sized to the free space, and other users have the whole ad area
        // hidden.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner(){

        // View heights are still 0 before layout, so measuring waits for a global layout pass; the
        // listener removes itself so it runs once, and each resume adds a new one.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int totalheight = rel_main.getHeight();
                int mainheight = rel_main_layout.getHeight();
                // Free height is the root minus content, padding and header; for example 1800 -
                // 1200 - 16 - 150 = 434 px.
                int height = totalheight - mainheight - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight();

                // Only a strictly larger free height picks the rectangle ad and hides the
                // small-banner slot; an equal or smaller height loads the small banner and hides
                // the rectangle slot.
                if (height > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);

                } else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);

                }
            }
        });
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(this, ad_layout);
    }

    private void HideViews() {
        // Uses the field set in onCreate, so the whole ad container disappears, including both
        // banner slots.
        ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobInterstitialAd() {
        // Exceptions thrown while starting the load are printed and ignored, while load failures
        // arrive later through onAdFailedToLoad, which clears the field.
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {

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



    private void BackProcess() {
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

}
