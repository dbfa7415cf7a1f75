package com.obmetra.globle.tracesketch.rp;

import android.app.Application;

/**
 * EUGeneralHelper
 * Shared keys, ad ids and app-wide flags.
 * 
 * Reward Ads Support:
 * - is_from_reward: Flag telling whether the Premium screen was opened from the reward flow
 * - selected_reward_feature: Stores the feature text shown for the unlock
 */
public class EUGeneralHelper extends Application {

    /**
     * FastSave keys. EEA_USER_KEY decides whether InfoActivity shows the consent row, and
     * ADS_CONSENT_SET_KEY is stored as false when that consent is reset.
     */
    public static final String GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY";
    public static final String ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET";
    public static final String EEA_USER_KEY = "EEA_USER";
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS";

    //Change with Your Package Name
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
    //Change with Your Privacy Url
    public static final String privacy_policy_url = "https://privacy.example/policy";

    //Change with Your Ad Mob Details
    public static String ad_mob_app_id = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String ad_mob_app_open_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_app_open_ad_id_splash = "ca-app-pub-3940256099942544/9257395921";
    public static String ad_mob_reward_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_interstitial_ad_id_splash = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_native_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_banner_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_banner_ad_id_splash = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_banner_rectangle_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    //Change with Your Ad Mob Publisher Id for UMP SDK
    public static String ad_mob_pub_id = "pub-XXXXXXXXXXXXXXXX";

    //Change with Your Product Id and Plan Details
    public static String REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads";
    public static String MONTHLY_ITEM_SKU = "remove_ads_monthly_subscription";
    public static String YEARLY_ITEM_SKU = "remove_ads_yearly_subscription";
    public static String WEEKLY_ITEM_SKU = "remove_ads_weekly_subscription";

    /**
     * These static flags live for the process and return to these defaults whenever the process
     * restarts. InfoActivity clears is_show_open_ad before opening the subscription screen and
     * sets it again on open and on back.
     */
    public static boolean is_splash_interstitial_show = true;
    public static boolean is_show_interstitial_ad = true;
    public static boolean is_show_open_ad = true;
    public static boolean is_ad_closed = false;
    // Read by PremiumActivity: opened from the settings, and a splash app-open ad showing.
    public static boolean is_premium_from_settings = false;
    public static boolean is_splash_app_open_show = false;

    public static boolean is_help_from_splash = true;
    public static String REWARD_DB_NAME = "reward_sketches_data.db";

    /**
     * Defaults to false. InfoActivity sets it to false before every manual subscription launch,
     * and selected_reward_feature then holds the label text the subscription screen receives.
     */
    public static boolean is_from_reward;
    public static String selected_reward_feature = "";
}
