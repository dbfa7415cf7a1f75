/*
 * Runs the launch screen: it wipes stored reward data, waits five seconds, then decides whether
 * the user reaches StartActivity directly or behind an interstitial ad. Users who have the
 * purchase, are offline or are not Play users take ContinueWithoutAdsProcess, a fixed three-second
 * delay. Everyone else goes through the UMP consent check, and its form when required, then
 * ContinueAdsProcess, which initializes AdMob and loads an interstitial. The Ad_Show flag is
 * shared by the ad load callback and a 15-second fallback, so whichever acts first disables the
 * other. When an ad is shown, StartActivity is started first and the splash finishes only once the
 * ad is dismissed or fails to show.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.BillingInitializer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";

    /**
     * Delay for the no-ad path, in seconds; the default of 3 gives a 3000 ms wait before
     * HomeScreen.
     */
    int waiting_second = 3;

    SQLiteRewardQueries sqlite_reward_queries;
    AdRequest interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    /**
     * Public and static, so it outlives this activity; every run of onCreate replaces it with a
     * new instance.
     */
    public static BillingInitializer billingInitializer;
    /**
     * True from the start of an interstitial load until something takes over: the load callback, a
     * load failure or HomeScreen clears it. Both the 15-second fallback and onAdLoaded act only
     * while it is still true.
     */
    boolean Ad_Show = false;

    /**
     * Purchase state read once in SetView and used by the delayed decision; ErrorProcess reads it
     * afresh instead.
     */
    boolean in_app_check = false;

    ConsentInformation mConsentInformation;
    ConsentForm mConsentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // App-open ads stay off while the splash is up; the interstitial callbacks turn them back
        // on once the splash closes.
        EUGeneralHelper.is_show_open_ad = false;

        billingInitializer =  new BillingInitializer(SplashActivity.this);

        sqlite_reward_queries = new SQLiteRewardQueries(SplashActivity.this);
        sqlite_reward_queries.openDatabase();
        // All reward rows are deleted on every launch, so no reward data survives from an earlier
        // run.
        sqlite_reward_queries.DeleteAllRewardData();

        SetView();
        // Back on the splash does not return anywhere; it ends the whole app through ExitApp.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });

    }

    private void SetView() {

        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        // After a fixed 5000 ms pause the path is chosen. A user with the purchase goes without
        // ads. A user without it goes without ads when offline or not a Play user, and otherwise
        // goes to consent. For example, an online Play user without the purchase reaches
        // DoConsentProcess after about 5 s.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (in_app_check) {
                    ContinueWithoutAdsProcess();
                } else {
                    if (EUGeneralClass.isOnline(SplashActivity.this)) {
                        boolean is_play_user_check = FireBaseInitializeApp.IsGooglePlayUser();
                        if (is_play_user_check) {
                            DoConsentProcess();
                        } else {
                            ContinueWithoutAdsProcess();
                        }
                    } else {
                        ContinueWithoutAdsProcess();
                    }

                }
            }
        }, 5000);
    }

    private void DoConsentProcess() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(SplashActivity.this);


        // Both listeners run asynchronously. The success path leads to the consent form or to
        // ContinueAdsProcess. The failure path goes through ErrorProcess.
        mConsentInformation.requestConsentInfoUpdate(
                SplashActivity.this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        int consentStatus = mConsentInformation.getConsentStatus();

                        // EEA_USER is stored false only for NOT_REQUIRED; REQUIRED, OBTAINED and
                        // UNKNOWN all store true.
                        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            FastSave.getInstance().saveBoolean("EEA_USER", false);
                            Log.e(TAG, "User Consent not required!");
                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            Log.e(TAG, "User Consent required or obtained!");
                        }

                        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                            Log.e(TAG, "Consent Form required!");
                            LoadConsentForm();
                        } else {
                            Log.e(TAG, "Consent Form not required or already obtained!");

                            // ADS_CONSENT_SET is recorded here only for OBTAINED; an UNKNOWN
                            // status still continues to the ad path without setting it.
                            if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                            }

                            ContinueAdsProcess();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        ErrorProcess();
                    }
                });
    }

    /**
     * Prevents a second form from opening while one is on screen; it is cleared when the form is
     * dismissed.
     */
    private boolean isConsentFormShowing = false;

    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                SplashActivity.this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;

                        // The status is checked again because loading is asynchronous; if it is no
                        // longer REQUIRED or a form is already showing, nothing is shown here.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && !isConsentFormShowing) {
                            isConsentFormShowing = true;

                            consentForm.show(SplashActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    isConsentFormShowing = false;

                                    // After dismissal the status is read again. If it is still
                                    // REQUIRED, consent was not completed and ads are skipped; any
                                    // other status is saved as ADS_CONSENT_SET and the ad path
                                    // continues.
                                    if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                        Log.e(TAG, "Consent Form dismissed but consent still required.");
                                        // The dismissal can arrive while the activity is already
                                        // closing; the delayed navigation is not started in that
                                        // case.
                                        if (!isFinishing() && !isDestroyed()) {
                                            ContinueWithoutAdsProcess();
                                        }
                                    } else {
                                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                        ContinueAdsProcess();
                                    }
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        ErrorProcess();
                    }
                }
        );
    }

    /**
     * On any consent error, a user without the purchase still takes the ad path.
     * ContinueAdsProcess then falls back to no ads for a non-Play user.
     */
    private void ErrorProcess() {
        boolean app_check = FireBaseInitializeApp.IsAdPurchased();

        if (!app_check) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Returns the MD5 digest of s as lowercase hex, two characters per byte, so 32 characters for
     * the 16-byte digest.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte to 0–255 before formatting, e.g. -1 → 255
                // → "ff". Values below 16 give one digit, which the loop pads, e.g. 10 → "a" →
                // "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable; the caller then gets an empty string
        // instead of an exception.
        return "";
    }

    private void ContinueAdsProcess() {

        Log.e("SplashScreen", "Continue Ads process call!");

        // Play status is checked again here because ErrorProcess can reach this method without the
        // check SetView made.
        boolean is_play_user_check = FireBaseInitializeApp.IsGooglePlayUser();
        if(is_play_user_check) {

            MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.e(TAG,"AdMob initialized...");
                }
            });

            // Fallback: if Ad_Show is still true after 15 s, no ad has taken the user on, so
            // StartActivity opens directly. This also covers an ad that loaded while the app was
            // in the background.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Ad_Show) {
                        HomeScreen();
                    }
                }
            }, 15 * 1000);

            // The load starts after the fallback is posted; Ad_Show becomes true inside it, well
            // before the 15 s check runs.
            LoadAdMobInterstitialAd();
        }
        else {
            ContinueWithoutAdsProcess();
        }

    }

    private void ContinueWithoutAdsProcess() {
        EUGeneralHelper.is_ad_closed = true;

        // Waits waiting_second × 1000 ms, 3000 ms by default, then opens StartActivity and
        // finishes the splash.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();
        Ad_Show = true;

        InterstitialAd.load(SplashActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id_splash, interstitial_adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitial_Ad) {
                        // ad_mob_interstitial stays null until an ad is loaded.
                        ad_mob_interstitial = interstitial_Ad;
                        if(Ad_Show) {

                            // The ad is shown only when the app process is at least STARTED.
                            // Otherwise Ad_Show stays true and the 15 s fallback opens
                            // StartActivity instead.
                            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {

                                // app in foreground
                                HomeScreenWithoutFinish();
                                Ad_Show = false;
                                DisplayInterstitialAd();

                                // Suppresses the transition animation for the StartActivity launch
                                // that sits under the ad.
                                overridePendingTransition(0, 0);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        ad_mob_interstitial = null;
                        Ad_Show = false;
                        ContinueWithoutAdsProcess();
                    }
                });
    }

    private void DisplayInterstitialAd() {
        //-----------Display Ad-------------//

        if (ad_mob_interstitial != null) {

            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // The reference is dropped once the ad is on screen, so the shown ad object is
                    // not kept.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    EUGeneralHelper.is_ad_closed = true;
                    // StartActivity is already underneath, so the splash closes as on dismissal.
                    SplashActivity.this.finish();
                    // App-open ads are enabled again only after the splash has closed.
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");

                    EUGeneralHelper.is_ad_closed = true;
                    // The splash is finished once the ad is dismissed. StartActivity is
                    // already underneath it.
                    SplashActivity.this.finish();
                    overridePendingTransition(0, 0);
                    EUGeneralHelper.is_show_open_ad = true;
                }
            });

            ad_mob_interstitial.show(SplashActivity.this);
        }

        // This runs straight after show() returns. The dismissal or failure callback runs later
        // and sets the flag back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Used when an ad will cover the screen: StartActivity opens, but the splash stays until an ad
     * callback finishes it.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;

        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
    }

    private void HomeScreen() {
        // An ad that loads after this has no screen to open.
        Ad_Show = false;
        EUGeneralHelper.is_show_open_ad = false;
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in StartActivity does
        // not return here.
        finish();
        overridePendingTransition(0, 0);

    }

    private void BackProcess() {
        ExitApp();
    }

    /**
     * Ends the app outright. It moves the task to the background, finishes this task's activities,
     * then kills the process and exits the VM.
     */
    private void ExitApp() {
        this.moveTaskToBack(true);
        this.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
