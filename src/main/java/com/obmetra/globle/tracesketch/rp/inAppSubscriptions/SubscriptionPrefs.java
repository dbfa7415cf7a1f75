/*
 * Keeps the formatted price of the one-time product in the private "APP_SETTINGS" preferences
 * file; reads return "N/A" until a price has been saved.
 */
package com.obmetra.globle.tracesketch.rp.inAppSubscriptions;

import android.content.Context;
import android.content.SharedPreferences;

public class SubscriptionPrefs {

    static String APP_SETTINGS = "APP_SETTINGS";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
    }

    // One time purchase
    static String ONE_TIME_PRICE_KEY = "one_time_price";
    public static String GetOneTimeInAppPrice(Context context) {
        return getSharedPreferences(context).getString(ONE_TIME_PRICE_KEY, "N/A");
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after
     * this sees the new price.
     */
    public static void SetOneTimeInAppPrice(Context context,String price) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(ONE_TIME_PRICE_KEY, price);
        editor.apply();
    }
}
