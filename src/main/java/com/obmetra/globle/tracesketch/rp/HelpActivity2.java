/*
 * Shows a three-step help walkthrough that cycles through its own set of pictures and captions,
 * using the same activity_help layout as HelpActivity. onCreate binds views, draws step 0 and sets
 * the next button to step forward, wrapping to the first step after the third. On each resume the
 * ad path either hides the ad area or waits for layout. After layout it chooses a rectangle or
 * standard banner from the height left over beneath the content.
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

public class HelpActivity2 extends AppCompatActivity {


    TextView text_help;
    ImageView img_help;

    Button btn_next;

    /**
     * Current step shared by the picture and caption arrays; 0 matches the step shown first in
     * onCreate.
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


        // One animation instance reused for every press of the next button.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // Same shared open-ad flag that LicenseActivity turns off while it is open.
        EUGeneralHelper.is_show_open_ad = true;


        rel_main = (RelativeLayout) findViewById(R.id.app_rel_main);
        rel_header = (RelativeLayout) findViewById(R.id.app_rel_header);
        rel_main_layout = (RelativeLayout) findViewById(R.id.app_main_layout);

        ad_layout = (RelativeLayout)findViewById(R.id.ad_layout);
        rel_banner = (RelativeLayout)findViewById(R.id.rel_banner);
        rel_rect_banner = (RelativeLayout)findViewById(R.id.rel_rect_banner);


        text_help=(TextView)findViewById(R.id.txt_help);
        img_help=(ImageView)findViewById(R.id.ic_help);

        btn_next=(Button)findViewById(R.id.btn_next);

        // Both arrays are indexed together, so their lengths must agree; only helpimg.length
        // bounds the index.
        final int[] helpimg={R.drawable.help1,R.drawable.help2,R.drawable.help3};
        final int[] helpsuggestion={R.string.help1_1,R.string.help1_2,R.string.help1_3};

        img_help.setImageResource(helpimg[0]);
        text_help.setText(helpsuggestion[0]);



        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(pushanim);

                // With 3 steps, index 2 is the last; the next tap resets it to 0 instead of
                // running past the array.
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

        AdMobConsent();
    }

    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        // Only this branch requests an ad; otherwise the container is simply hidden.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {

        // View heights are 0 until the first layout pass, so the measurement waits for a global
        // layout callback.
        rel_main.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // Unregistering first keeps this check to a single run; each
                                // resume registers a fresh listener.
                                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // Room left = root height − content height − normal padding −
                                // header height; a rectangle is used only when that room is
                                // strictly larger than the rectangle ad height, and a tie falls
                                // back to the standard banner.
                                if ((rel_main.getHeight() - rel_main_layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight()) >

                                        getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {


                                    //RECTANGLE BANNER AD
                                    LoadBannerRectangleAd();

                                    rel_banner.setVisibility(View.GONE);

                                } else {

                                    //BANNER AD
                                    LoadBannerAd();

                                    // Hides the slot that was not picked, so only one banner area
                                    // takes space.
                                    rel_rect_banner.setVisibility(View.GONE);

                                }

                            }
                        });

    }

    private void LoadBannerAd() {

        AdNetworkClass.ShowBannerAd(this, (RelativeLayout) findViewById(R.id.ad_layout));

     }

    private void LoadBannerRectangleAd() {

        // Both loaders target the same outer ad_layout view; the choice between them only changes
        // which banner kind is requested.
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
     * Ends the screen without an exit animation by passing 0 for both transitions.
     */
    private void BackScreen(){
        finish();
        overridePendingTransition(0, 0);
    }

}
