/*
 * Loads one AdMob interstitial into a static slot when a subclass is constructed, shows it on
 * request, and reports the outcome through the two abstract callbacks. Construction loads only if
 * there is no ad removal, the user is a Google Play user and the device is online. Showing also
 * requires the process to be at least STARTED. Once an ad is on screen the slot is cleared and the
 * next ad is requested, with the showing activity as context.
 */
package com.obmetra.globle.tracesketch.rp.appads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;

public abstract class MyInterstitialAdsManager {

    /**
     * Static, so every subclass instance shares the one loaded ad; a later load from any instance
     * replaces it, and a failed load clears it.
     */
    public static InterstitialAd mInterstitialAd;

    public MyInterstitialAdsManager(Context context)
    {
        if(!FireBaseInitializeApp.IsAdPurchased())
        {
            if(FireBaseInitializeApp.IsGooglePlayUser())
            {
                if(EUGeneralClass.isOnline(context))
                {
                    LoadInterstitialAd(context);
                }
            }
        }
    }

    /**
     * ALL INTERSTITIAL AD METHODS
     */
    private void LoadInterstitialAd(Context context)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous, so the callback fills or clears the shared slot later, and a
        // show call made before that finds it null.
        InterstitialAd.load(context, EUGeneralHelper.ad_mob_interstitial_ad_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                Log.e("InterstitialAdsManager", "Interstitial Ad Loaded!");
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                mInterstitialAd = null;
            }
        });
    }

    public void ShowInterstitialAd(Activity activity)
    {
        if(!FireBaseInitializeApp.IsAdPurchased())
        {
            if(FireBaseInitializeApp.IsGooglePlayUser())
            {
                if(mInterstitialAd!=null)
                {
                    // When the app process is not at least STARTED, the ad is not shown and the
                    // flow continues through onSuccessInterstitialAd.
                    if(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                        DisplayInterstitialAd(activity);
                    else
                        onSuccessInterstitialAd();
                }
            }
            else {
                onSuccessInterstitialAd();
            }
        }
        else {
            onSuccessInterstitialAd();
        }
    }

    private void DisplayInterstitialAd(Activity activity)
    {
        if (mInterstitialAd != null) {
            // Set by the manager that shows the ad, so its own screen gets the dismiss or failure.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    onSuccessInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    onFailedInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.e("TAG", "The ad was shown.");
                    // Cleared as soon as the ad is on screen so it cannot be shown twice, and a
                    // replacement then loads with the activity as context.
                    mInterstitialAd = null;

                    LoadInterstitialAd(activity);
                }
            });

            mInterstitialAd.show(activity);
        }

        // Runs whether or not an ad was present, immediately after show is called rather than
        // after dismissal.
        EUGeneralHelper.is_show_open_ad = false;
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
