package com.obmetra.globle.tracesketch.rp.exitScreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obmetra.globle.tracesketch.rp.R;

/**
 * The full-screen exit view of the home screen. It shows a rectangle banner only for an unpaid
 * Play Store install that is online; yes closes the app, no (or back) returns to it.
 */
public class MyExitView {

    /**
     * Keeps the home screen, which the exit view is shown over and closes on yes.
     */
    public static void init(Activity activity) {
        ExitCommonHelper.mActivity = activity;
        new ExitCommonClass(activity);
    }

    public static void OpenExitScreen(boolean is_ad_free, boolean is_play_store_install, String ad_id) {
        ExitCommonHelper.is_hide_ad = is_ad_free;
        ExitCommonHelper.is_play_store_install = is_play_store_install;
        ExitCommonHelper.ad_id = ad_id;

        final Activity activity = (Activity) ExitCommonHelper.mActivity;
        final Dialog exit_dialog = new Dialog(activity, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.exit_layout);

        Window window = exit_dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        RelativeLayout ad_layout = exit_dialog.findViewById(R.id.exit_ad_layout);
        if (!ExitCommonHelper.is_hide_ad && ExitCommonHelper.is_play_store_install && ExitCommonClass.isOnline(activity)) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(ExitCommonHelper.ad_id);
            adView.loadAd(new AdRequest.Builder().build());
            ad_layout.addView(adView);
            ad_layout.setVisibility(View.VISIBLE);
        } else {
            ad_layout.setVisibility(View.GONE);
        }

        exit_dialog.findViewById(R.id.app_exit_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
                activity.finishAffinity();
            }
        });

        exit_dialog.findViewById(R.id.app_exit_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }
}
