/*
 * Settings screen offering ad removal, a GDPR consent reset, sharing, rating and the privacy
 * policy, and showing the installed version name. onCreate builds the views and registers a
 * purchase listener with the app-wide billing manager, and onDestroy removes it again. Each
 * onResume re-checks purchase state, connectivity and store origin, and hides the ad-free and
 * consent rows unless an unpurchased, online Google Play user is viewing. A purchase reported
 * either by the listener or by the subscription screen's result hides the same rows. Static flags
 * in EUGeneralHelper are set here to steer app-open ads and the premium screen.
 */
package com.obmetra.globle.tracesketch.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.obmetra.globle.tracesketch.rp.appads.GlobalBillingManager;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;

public class InfoActivity extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, assigned in SetView.
     */
    public static Activity info_activity;
    ConsentInformation mConsentInformation;
    ImageView iv_back;
    RelativeLayout rel_ad_free, rel_user_consent, rel_share_app, rel_rate_us, rel_privacy;
    View view_below_ad_free, view_below_user_consent;
    boolean is_eea_user = false;
    TextView txt_version_name;
    private GlobalBillingManager billingManager;
    /**
     * Both callbacks post their work with runOnUiThread, so views and toasts are touched only on
     * the main thread whichever thread the billing manager calls from.
     */
    private final GlobalBillingManager.PurchaseUpdateListener purchaseListener = new GlobalBillingManager.PurchaseUpdateListener() {
        @Override
        public void onRemoveAdsActivated() {
            runOnUiThread(() -> {
                Toast.makeText(InfoActivity.this, "✓ Ads Removed Successfully!", Toast.LENGTH_LONG).show();
                HideViews();
            });
        }

        @Override
        public void onPurchaseFailed(String error) {
            runOnUiThread(() -> Toast.makeText(InfoActivity.this, error, Toast.LENGTH_SHORT).show());
        }
    };
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. A purchase counts only with RESULT_OK and a PURCHASE_SUCCESS
     * extra of true; a null intent or a missing extra is treated as no purchase.
     */
    private final ActivityResultLauncher<Intent> subscriptionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    boolean purchaseSuccess = data != null && data.getBooleanExtra("PURCHASE_SUCCESS", false);

                    if (purchaseSuccess) {
                        HideViews();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        try {
            // All setup sits in one try block, so any exception here is only printed and the
            // fields after the failing step stay null.
            setContentView(R.layout.activity_info);
            info_activity = this;

            billingManager = GlobalBillingManager.getInstance(getApplication());
            billingManager.addListener(purchaseListener);

            // Entering this screen allows app-open ads again; the ad-free click turns them off
            // before leaving for the subscription screen, and BackScreen turns them back on.
            EUGeneralHelper.is_show_open_ad = true;

            iv_back = (ImageView) findViewById(R.id.img_tool_back);
            rel_ad_free = (RelativeLayout) findViewById(R.id.setting_rel_ad_free);
            rel_user_consent = (RelativeLayout) findViewById(R.id.setting_rel_user_consent);
            rel_share_app = (RelativeLayout) findViewById(R.id.setting_rel_share_app);
            rel_rate_us = (RelativeLayout) findViewById(R.id.setting_rel_rate_us);
            rel_privacy = (RelativeLayout) findViewById(R.id.setting_rel_privacy);

            view_below_ad_free = findViewById(R.id.setting_view_2);
            view_below_user_consent = findViewById(R.id.setting_view_3);
            txt_version_name = (TextView) findViewById(R.id.setting_txt_version);
            // getPackageInfo throws a checked NameNotFoundException, which the surrounding catch
            // absorbs.
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_version_name.setText(currentVersion);
            // Must run after the consent row and its divider are looked up, since it sets their
            // visibility.
            CheckUMPUser();

            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the toolbar arrow through the dispatcher so it reaches the same
                    // callback as the system back gesture, the one registered below.
                    getOnBackPressedDispatcher().onBackPressed();
                }
            });

            rel_ad_free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralHelper.is_show_open_ad = false;
                    // A user who has already purchased gets no screen from this click, although
                    // app-open ads have still been switched off above.
                    if (!FireBaseInitializeApp.IsAdPurchased()) {
                        // Not a reward unlock, so is_from_reward must be false
                        EUGeneralHelper.is_from_reward = false;
                        EUGeneralHelper.selected_reward_feature = getResources().getString(R.string.lbl_subs_watch_ad_info);
                        SubscriptionScreen();
                    }
                }
            });
            rel_user_consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConformResetDialog();
                }
            });

            rel_share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EUGeneralClass.ShareApp(InfoActivity.this);
                }
            });

            rel_rate_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EUGeneralClass.RateApp(InfoActivity.this);
                }
            });

            rel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyPolicyScreen();
                }
            });
            // Bound to this activity's lifecycle and enabled from the start, so it takes over back
            // handling and leaves through BackScreen.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    BackProcess();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The EEA flag comes from FastSave and defaults to false, so when it was never stored the
     * consent row and its divider are hidden. The consent information kept here is what
     * ConformResetDialog resets later.
     */
    private void CheckUMPUser() {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        is_eea_user = FastSave.getInstance().getBoolean(EUGeneralHelper.EEA_USER_KEY, false);
        if (is_eea_user == false) {
            rel_user_consent.setVisibility(View.GONE);
            view_below_user_consent.setVisibility(View.GONE);
            return;
        } else {
            rel_user_consent.setVisibility(View.VISIBLE);
            view_below_user_consent.setVisibility(View.VISIBLE);
        }
    }

    public void ConformResetDialog() {
        // Taps closer than one second to the last recorded click are ignored. With a last click at
        // 5000 ms, a tap at 5600 gives 600 and returns; a tap at 6200 gives 1200, opens the dialog
        // and stores 6200.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - AppConstants.lastClickTime;
        if (elapsedTime < 1000L) return;
        else AppConstants.lastClickTime = currentClickTime;

        // Reuses the dialog_rate layout and overwrites its header, message and button labels with
        // the reset texts.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        // Window.FEATURE_NO_TITLE must be requested before setContentView.
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String txt_header = getResources().getString(R.string.lbl_reset_gdpr_header);
        String txt_message = getResources().getString(R.string.lbl_reset_gdpr_message);

        header.setText(txt_header);
        message.setText(txt_message);
        btn_yes.setText(getResources().getString(R.string.lbl_reset));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset clears the UMP consent state, and the stored ADS_CONSENT_SET flag is
                // cleared with it; when no consent information exists the dialog only closes.
                if (mConsentInformation != null) {
                    mConsentInformation.reset();
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false);
                    Toast.makeText(InfoActivity.this, "GDPR Consent reset successfully!", Toast.LENGTH_SHORT).show();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    private void PrivacyPolicyScreen() {
        Intent int_privacy = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
        startActivity(int_privacy);
    }

    private void SubscriptionScreen() {
        // Manual subscription flow is NOT from reward - ensure flag is false
        EUGeneralHelper.is_from_reward = false;

        Intent intent = new Intent(this, SubscriptionActivity.class);
        // Started through the launcher so the outcome comes back to subscriptionLauncher's
        // callback.
        subscriptionLauncher.launch(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the subscription screen or going offline updates
        // the rows.
        AdMobConsent();
    }

    /**
     * The billing manager lives as long as the app, so this screen's listener leaves it here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.removeListener(purchaseListener);
    }

    private void AdMobConsent() {
        // Rows stay as they are only when all three hold: not purchased, online, and a Google Play
        // user; a purchase, no connection or another store origin each hides them.
        if (FireBaseInitializeApp.IsAdPurchased() == false) {
            if (EUGeneralClass.isOnline(InfoActivity.this)) {
                if (FireBaseInitializeApp.IsGooglePlayUser()) {
                    return;
                } else {
                    HideViews();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Only ever hides; nothing here shows the rows again, so they stay hidden until the activity
     * is recreated.
     */
    private void HideViews() {
        rel_ad_free.setVisibility(View.GONE);
        view_below_ad_free.setVisibility(View.GONE);
        rel_user_consent.setVisibility(View.GONE);
        view_below_user_consent.setVisibility(View.GONE);
    }

    private void BackProcess() {
        BackScreen();
    }

    private void BackScreen() {
        // Restores app-open ads before leaving; overridePendingTransition(0, 0) after finish
        // removes the exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


}
