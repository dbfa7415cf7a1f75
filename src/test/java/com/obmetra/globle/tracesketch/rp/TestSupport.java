package com.obmetra.globle.tracesketch.rp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.appizona.yehiahd.fastsave.FastSave;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/** What the tests share: the device's state (installer, network), the store, started screens. */
public final class TestSupport {

    private TestSupport() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the app from the Play Store (or not) and starts the Application again, as a new launch. */
    public static void playInstall(boolean play) {
        String installer = play ? "com.android.vending" : null;
        shadowOf(app().getPackageManager()).setInstallSourceInfo(app().getPackageName(), installer, installer);
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The remove-ads state the app keeps, as a purchase leaves it. */
    public static void adsRemoved(boolean removed) {
        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, removed);
    }

    /** Empties the stand-in store: no products, no purchases, flows unpaid. */
    public static void resetStore() {
        BillingClient.offeredProducts.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.payFlows = false;
    }

    public static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextStartedClass() {
        Intent intent = nextStarted();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
