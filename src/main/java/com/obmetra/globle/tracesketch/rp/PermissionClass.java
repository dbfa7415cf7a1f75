package com.obmetra.globle.tracesketch.rp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permission the trace screens need: the camera. Made with the activity that asks;
 * its answer arrives in that activity's onRequestPermissionsResult.
 */
public class PermissionClass {

    private static final int PERMISSION_REQUEST_CODE = 101;
    private static final String PERMISSION = Manifest.permission.CAMERA;

    private static Activity mActivity;

    public PermissionClass(Activity activity) {
        mActivity = activity;
    }

    public static boolean HasPermission() {
        return ContextCompat.checkSelfPermission(mActivity, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void RequestPermissions() {
        ActivityCompat.requestPermissions(mActivity, new String[]{PERMISSION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * False once the user has denied with "don't ask again" (or the system won't ask).
     */
    public static boolean checkRequestPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, PERMISSION);
    }

    /**
     * Explains the denial and offers the app's settings page, where the permission can be granted.
     */
    public static void openSettingDialog() {
        final Dialog setting_dialog = new Dialog(mActivity, R.style.TransparentBackground);
        setting_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setting_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = setting_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = setting_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = setting_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = setting_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText(mActivity.getResources().getString(R.string.lbl_permission_denied));
        txt_message.setText(mActivity.getResources().getString(R.string.lbl_permission_denied_message));
        btn_yes.setText(mActivity.getResources().getString(R.string.lbl_setting));
        btn_no.setText(mActivity.getResources().getString(R.string.lbl_cancel));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting_dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
                mActivity.startActivity(intent);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting_dialog.dismiss();
            }
        });
        setting_dialog.show();
    }
}
