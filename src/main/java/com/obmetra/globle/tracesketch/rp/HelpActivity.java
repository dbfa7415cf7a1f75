/*
 * Shows a five-step help walkthrough of picture and caption pairs and adds an ad below it when the
 * ad path allows. onCreate binds the views, shows step 0 and wires the next button. Each tap moves
 * one shared index forward and wraps it back to 0 after the last step. Every onResume runs
 * AdMobConsent, then AdsProcess, which either hides the ad container or waits for the first layout
 * pass. After that pass it measures the spare height to choose between a rectangle banner and a
 * standard banner.
 */
package com.obmetra.globle.tracesketch.rp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;

public class HelpActivity extends AppCompatActivity {

    TextView text_help;
    ImageView img_help;

    Button btn_next;

    /**
     * Index into both helpimg and helpsuggestion, so the picture and caption always show the same
     * step; it starts at 0 to match the first step drawn in onCreate.
     */
    int selectedpos=0;

    Animation pushanim;

    RelativeLayout rel_main, rel_header, rel_main_layout;

    RelativeLayout ad_layout;
    RelativeLayout rel_banner, rel_rect_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Sets the shared open-ad flag that LicenseActivity clears while it is on screen and sets
        // again when it closes.
        EUGeneralHelper.is_show_open_ad = true;


        // Loaded once and replayed on the button for every tap.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        rel_main = (RelativeLayout) findViewById(R.id.app_rel_main);
        rel_header = (RelativeLayout) findViewById(R.id.app_rel_header);
        rel_main_layout = (RelativeLayout) findViewById(R.id.app_main_layout);

        ad_layout = (RelativeLayout)findViewById(R.id.ad_layout);
        rel_banner = (RelativeLayout)findViewById(R.id.rel_banner);
        rel_rect_banner = (RelativeLayout)findViewById(R.id.rel_rect_banner);

        text_help=(TextView)findViewById(R.id.txt_help);
        img_help=(ImageView)findViewById(R.id.ic_help);

        btn_next=(Button)findViewById(R.id.btn_next);

        // Parallel arrays: helpsuggestion must have at least as many entries as helpimg, because
        // the click handler bounds the index by helpimg.length only.
        final int[] helpimg={R.drawable.h1,R.drawable.h2,R.drawable.h3,R.drawable.h4,R.drawable.h5};
        final int[] helpsuggestion={R.string.help1,R.string.help2,R.string.help3,R.string.help4,R.string.help5};

        img_help.setImageResource(helpimg[0]);
        text_help.setText(helpsuggestion[0]);



        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(pushanim);

                // The index wraps at the end: with 5 steps, a tap at index 3 moves to 4, and a tap
                // at index 4 returns to 0.
                if(selectedpos <  helpimg.length-1){

                    selectedpos++;

                }
                else{
                    selectedpos = 0;
                }

                img_help.setImageResource(helpimg[selectedpos]);
                text_help.setText(helpsuggestion[selectedpos]);


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the ad choice is made again each time the screen returns to the
        // front.
        AdMobConsent();
       
    }

    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        // When this check fails, no ad is requested and the whole ad container is hidden.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {

        rel_main.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // Removing the listener right away makes the measurement run once
                                // per call; later layout passes would otherwise request the ad
                                // again.
                                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // Compares the space left under the header and content with the
                                // rectangle ad height. For example, 1800 px total minus 1000
                                // content, 32 padding and 150 header leaves 618 px, which beats a
                                // 500 px rectangle and selects it.
                                if ((rel_main.getHeight() - rel_main_layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight()) >

                                        getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {


                                    //RECTANGLE BANNER AD
                                    LoadBannerRectangleAd();

                                    // Only one of the two banner slots stays visible, so the one
                                    // not chosen is removed from the layout.
                                    rel_banner.setVisibility(View.GONE);

                                } else {

                                    //BANNER AD
                                    LoadBannerAd();

                                    rel_rect_banner.setVisibility(View.GONE);

                                }

                            }
                        });

    }

    private void LoadBannerAd() {

        // The ad is handed the outer ad_layout container, not either inner slot.
        AdNetworkClass.ShowBannerAd(this, (RelativeLayout) findViewById(R.id.ad_layout));

    }

    private void LoadBannerRectangleAd() {

        AdNetworkClass.ShowBannerRectangleAd(this, (RelativeLayout) findViewById(R.id.ad_layout));

    }


    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();//BACK SCREEN...
    }

    /**
     * Passing 0 for both animations closes the screen with no transition.
     */
    private void BackScreen(){
        finish();
        overridePendingTransition(0, 0);
    }

}
