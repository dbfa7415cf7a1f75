/*
 * Shows a looping three-page help screen, pairing one drawable with one string per page, plus an
 * ad area chosen by the space left on screen. onCreate binds the views, shows the first page and
 * wires the next and back controls. Each onResume runs AdsProcess, which either hides the ad
 * container or waits for a layout pass to measure free height and pick a rectangle or standard
 * banner. Back presses from the toolbar arrow and from the system both end in BackScreen.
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
import androidx.appcompat.app.AppCompatActivity;

import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;

public class TraceHelpActivity extends AppCompatActivity {

    RelativeLayout rel_main,rel_header,rel_main_layout,ad_layout,rel_banner,rel_rect_banner;
    ImageView img_back,img_help;
    TextView txt_header,text_help;
    Button btn_next;
    /**
     * Index shared by both resource arrays; it stays within 0..length-1 because the next button
     * wraps it back to 0.
     */
    int selected_position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        EUGeneralHelper.is_show_open_ad = true;

        rel_main=findViewById(R.id.app_rel_main);
        rel_header=findViewById(R.id.app_rel_header);
        rel_main_layout=findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);

        text_help=findViewById(R.id.txt_help);
        img_help=findViewById(R.id.ic_help);

        btn_next=findViewById(R.id.btn_next);

        txt_header=findViewById(R.id.info_lbl_header);
        txt_header.setText(getResources().getString(R.string.lbl_header_trace_help));

        img_back=findViewById(R.id.img_tool_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through the dispatcher so the callback registered below handles it,
                // giving the toolbar arrow the same exit as the system back key.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Both arrays are read with the same index, so they must keep the same length and order:
        // page i shows image_resource[i] with text_resource[i].
        final int[] image_resource = {R.drawable.help1,R.drawable.help2,R.drawable.help3};
        final int[] text_resource = {R.string.help1_1,R.string.help1_2,R.string.help1_3};

        img_help.setImageResource(image_resource[0]);
        text_help.setText(text_resource[0]);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances and wraps; with three pages the position goes 0, 1, 2, then back to 0.
                if (selected_position<image_resource.length-1)
                {
                    selected_position++;
                }
                else
                {
                    selected_position=0;
                }

                img_help.setImageResource(image_resource[selected_position]);
                text_help.setText(text_resource[selected_position]);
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
        // Runs on every resume, so the ad choice is made again each time the screen comes back.
        AdMobConsent();
    }


    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        // When IsGooglePlayUser returns false, no ad is requested and the whole ad container is
        // hidden instead.
        if (FireBaseInitializeApp.IsGooglePlayUser())
        {
            LoadBannerOrRectBanner();
        }
        else
        {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {
        // View heights are zero before layout, so the measurement waits for a global layout pass;
        // the listener removes itself first so it runs only once per registration.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int mainLayoutHeight = rel_main.getHeight();
                        int mainPhotoHeight = rel_main_layout.getHeight();
                        int spaceBetweenLayout = getResources().getDimensionPixelSize(R.dimen.normalPadding);
                        // Free height is the root height minus content, header and one
                        // normalPadding; e.g. 1800 - 1200 - 32 - 150 = 418 px, which picks the
                        // rectangle ad only if ad_rectangle_height is below 418 px.
                        int remainingSpace = mainLayoutHeight - mainPhotoHeight - spaceBetweenLayout - rel_header.getHeight();
                        if (remainingSpace > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height))
                        {
                            LoadBannerRectangleAd();
                            // Only the placeholder of the format not used is hidden; both loaders
                            // are handed the same ad_layout container.
                            rel_banner.setVisibility(View.GONE);
                        } else
                        {
                            LoadBannerAd();
                            rel_rect_banner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(TraceHelpActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(TraceHelpActivity.this, findViewById(R.id.ad_layout));
    }

    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
    }

    private void BackProcess() {
        BackScreen();
    }

    private void BackScreen() {
        // Zero resources suppress the exit transition.
        finish();
        overridePendingTransition(0, 0);
    }
}
