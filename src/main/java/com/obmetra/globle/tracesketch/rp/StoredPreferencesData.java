/*
 * Wraps one private SharedPreferences file with a getter and setter for each of three settings:
 * whether the help screen shows, whether the premium screen shows, and a saved in-app price text.
 * Each call opens the file by name, so no state is cached in this class. Setters write with
 * apply(), which updates the in-memory values at once and saves to disk in the background.
 */
package com.obmetra.globle.tracesketch.rp;

import android.content.Context;
import android.content.SharedPreferences;

public class StoredPreferencesData {

    /**
     * Every method looks up the file by this name on each call.
     */
    static String PREF_NAME = "TraceDrawAndSketch";
    public static final String IS_SHOW_HELP_KEY = "show_help";
    public static final String IN_APP_PRICE_KEY = "in_app_price";
    public static final String IS_SHOW_IN_APP_KEY = "show_in_app";

    public static boolean GetIsShowHelpScreen(Context context) {
        // True when nothing is stored yet, so the help screen shows until false is saved.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_SHOW_HELP_KEY, true);  // default: true
    }

    public static void SetIsShowHelpScreen(Context context, boolean is_show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SHOW_HELP_KEY, is_show);
        // apply() gives no success result; a later read in this process already sees the new
        // value.
        editor.apply();
    }

    public static boolean GetIsShowPremiumScreen(Context context) {
        // Also defaults to true when the key was never written.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_SHOW_IN_APP_KEY, true);  // default: true
    }

    public static void SetIsShowPremiumScreen(Context context, boolean is_show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SHOW_IN_APP_KEY, is_show);
        editor.apply();
    }

    public static String GetInAppPrice(Context context) {
        // An empty string means no price has been saved.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(IN_APP_PRICE_KEY, "");
    }

    public static void SetInAppPrice(Context context, String price) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(IN_APP_PRICE_KEY, price);
        editor.apply();
    }

}
