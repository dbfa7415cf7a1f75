/*
 * Checks whether the device has an active, connected network and returns the answer. It also
 * copies the answer into the static is_online flag for other code to read. The context stored by
 * the constructor is not used by isOnline, which takes its own.
 */
package com.obmetra.globle.tracesketch.rp.exitScreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExitCommonClass {

    private static Context mContext;
    /**
     * Holds only the result of the latest isOnline call; it starts false until that method runs.
     */
    public static boolean is_online = false;

    public ExitCommonClass(Context mAct) {
        mContext = mAct;
    }

    public static boolean isOnline(Context from) {
        ConnectivityManager cm = (ConnectivityManager) from.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which leads to the false branch.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            is_online = true;
            return true;
        } else {
            is_online = false;
            return false;
        }
    }
}
