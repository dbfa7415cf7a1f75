package com.obmetra.globle.tracesketch.rp;

import android.app.Application;
import android.os.Build;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The Application. It sets up FastSave and records whether the Play Store installed the app;
 * the two static checks read the stored flags.
 */
public class FireBaseInitializeApp extends Application {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
        FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, IsInstalledFromPlayStore());
    }

    /**
     * False when the installer is another store, a side load, or can't be read.
     */
    private boolean IsInstalledFromPlayStore() {
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName();
            } else {
                installer = getPackageManager().getInstallerPackageName(getPackageName());
            }
            return PLAY_STORE_PACKAGE.equals(installer);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false);
    }

    public static boolean IsGooglePlayUser() {
        return FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false);
    }
}
