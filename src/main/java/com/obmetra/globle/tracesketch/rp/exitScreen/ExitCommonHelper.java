/*
 * An Application subclass that only holds static flags, an ad id and a context shared across the
 * app.
 */
package com.obmetra.globle.tracesketch.rp.exitScreen;

import android.app.Application;
import android.content.Context;

public class ExitCommonHelper extends Application {

    public static boolean is_hide_ad = false;
    public static boolean is_play_store_install = false;
    public static String ad_id = "";
    public static Context mActivity;

}
