package com.obmetra.globle.tracesketch.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * App-wide helpers: the network check, the plain exit dialog, and sharing and rating the app.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Continue closes every screen of the app; cancel only closes the dialog.
     */
    public static void ExitDialog(Context context, Activity activity) {
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_exit);

        View rel_continue = exit_dialog.findViewById(R.id.dialog_exit_rel_continue);
        View rel_cancel = exit_dialog.findViewById(R.id.dialog_exit_rel_cancel);

        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
                activity.finishAffinity();
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }

    public static void ShareApp(Context context) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        share_intent.putExtra(Intent.EXTRA_TEXT, EUGeneralHelper.rate_url + context.getPackageName());
        context.startActivity(Intent.createChooser(share_intent, context.getResources().getString(R.string.share_app)));
    }

    /**
     * Opens the store app's page; where no app handles market links, the web page instead.
     */
    public static void RateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EUGeneralHelper.rate_url + context.getPackageName())));
        }
    }
}
