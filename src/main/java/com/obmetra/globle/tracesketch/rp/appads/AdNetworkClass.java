/*
 * Shows AdMob banner, medium-rectangle and native ads inside layouts the caller passes in, and
 * hides those layouts when the user bought ad removal, is not a Google Play user or is offline.
 * Every public Show method runs these three checks in that order and sends each negative outcome
 * to HideAdLayout. Exceptions are caught and printed, not thrown. Native requests load
 * asynchronously, and their callback fills the caller's NativeAdView and swaps it into the frame.
 * Static fields hold the last banner view and the last native ad, which the Destroy methods act
 * on.
 */
package com.obmetra.globle.tracesketch.rp.appads;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;

/**
 * All members are static, so this state is shared process-wide by every screen that calls these
 * methods.
 */
public class AdNetworkClass extends Application {
    /**
     * Holds the last native ad loaded by either the native or the native banner path, since both
     * populate methods overwrite it, so either Destroy method acts on whichever ad loaded most
     * recently.
     */
    private static NativeAd mNativeAd;
    /**
     * Replaced on each banner or rectangle call, so only the newest view is referenced here, while
     * earlier ones stay in the layouts they were added to.
     */
    private static AdView mBannerAdView;
    private static RelativeLayout.LayoutParams mLayoutParams;

    //** ********************************************* Banner Ad ********************************************* */

    public static void ShowBannerAd(Context context, RelativeLayout layout)
    {
        try {
            // Gate order is the ad-removal purchase first, then the Google Play check, then
            // connectivity, and any failing check hides the layout so no empty space is left for
            // an ad.
            if(!FireBaseInitializeApp.IsAdPurchased())
            {
                if(FireBaseInitializeApp.IsGooglePlayUser())
                {
                    if(EUGeneralClass.isOnline(context))
                    {
                        // A new AdView is created per call with the passed Context.
                        mBannerAdView = new AdView(context);
                        // Size and unit id must both be set before loadAd, because the Mobile Ads
                        // SDK refuses to load an AdView without them.
                        mBannerAdView.setAdSize(AdMobBannerAdSize(context));

                        mBannerAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
                        mBannerAdView.loadAd(GetAdRequest());

                        // Full width and a height taken from the ad's content, so the layout grows
                        // to the height the adaptive banner chooses.
                        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // The layout is made visible again because an earlier call may have set it
                        // GONE; the view is attached right away and fills in when the asynchronous
                        // load completes.
                        layout.setVisibility(View.VISIBLE);
                        layout.addView(mBannerAdView, mLayoutParams);
                    }
                    else
                    {
                        AdNetworkClass.HideAdLayout(layout);
                    }
                }
                else
                {
                    AdNetworkClass.HideAdLayout(layout);
                }
            }
            else
            {
                AdNetworkClass.HideAdLayout(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adaptive Ad Size
     */
    private static AdSize AdMobBannerAdSize(Context context) {
        // Width in dp comes from the current configuration: for example, screenWidthDp 411
        // requests a large anchored adaptive banner 411 dp wide whose height the SDK picks, and a
        // rotation only takes effect on a later call.
        return AdSize.getLargeAnchoredAdaptiveBannerAdSize(context, context.getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Same gate and attach steps as ShowBannerAd, and it reuses mBannerAdView, so whichever banner
     * call runs last owns that field.
     */
    public static void ShowBannerRectangleAd(Context context, RelativeLayout layout)
    {
        try {
            if(!FireBaseInitializeApp.IsAdPurchased())
            {
                if(FireBaseInitializeApp.IsGooglePlayUser())
                {
                    if(EUGeneralClass.isOnline(context))
                    {
                        mBannerAdView = new AdView(context);
                        // Fixed 300x250 dp size with its own unit id instead of the adaptive
                        // width.
                        mBannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                        mBannerAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                        mBannerAdView.loadAd(GetAdRequest());

                        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layout.setVisibility(View.VISIBLE);
                        layout.addView(mBannerAdView, mLayoutParams);
                    }
                    else
                    {
                        AdNetworkClass.HideAdLayout(layout);
                    }
                }
                else
                {
                    AdNetworkClass.HideAdLayout(layout);
                }
            }
            else
            {
                AdNetworkClass.HideAdLayout(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //** ********************************************* Native Ad ********************************************* */

    public static void ShowNativeAd(Context context, FrameLayout frameAdLayout, RelativeLayout layout, NativeAdView adView)
    {
        try {
            if(!FireBaseInitializeApp.IsAdPurchased())
            {
                if(FireBaseInitializeApp.IsGooglePlayUser())
                {
                    if(EUGeneralClass.isOnline(context))
                    {
                        // The listener registered below runs only after a successful load, so
                        // frameAdLayout is untouched until an ad actually arrives.
                        AdLoader.Builder builder = new AdLoader.Builder(context, EUGeneralHelper.ad_mob_native_ad_id);

                        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {

                                // The ad is populated before it is attached, so the assets are
                                // bound when it appears; the frame is then cleared so it holds
                                // only this ad view.
                                AdNetworkClass.PopulateNativeAdView(nativeAd, adView);

                                frameAdLayout.removeAllViews();
                                frameAdLayout.addView(adView);
                            }
                        });

                        // Video assets start muted.
                        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                        builder.withNativeAdOptions(adOptions);


                        AdLoader adLoader = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                            }
                        }).build();

                        // On this path the layout argument is never touched, so its visibility
                        // stays whatever it was before the call.
                        adLoader.loadAd(GetAdRequest());
                    }
                    else
                    {
                        AdNetworkClass.HideAdLayout(layout);
                    }
                }
                else
                {
                    AdNetworkClass.HideAdLayout(layout);
                }
            }
            else
            {
                AdNetworkClass.HideAdLayout(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view of the given NativeAdView by resource id, fills the text, icon,
     * price, store, rating and advertiser fields with null checks, then calls setNativeAd last,
     * after the asset views are registered.
     */
    private static void PopulateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Stored before any view work, so DestroyNativeAd can reach the ad even if the binding
            // below throws.
            mNativeAd = nativeAd;

            // The inflated layout must contain every id looked up here; a missing one yields null,
            // and the casts or calls below then throw, so the catch skips setNativeAd.
            View iconView = adView.findViewById(R.id.ad_app_icon);
            View headlineView = adView.findViewById(R.id.ad_headline);
            View bodyView = adView.findViewById(R.id.ad_body);
            View starRatingView = adView.findViewById(R.id.ad_stars);
            View ad_price = adView.findViewById(R.id.ad_price);
            View ad_store = adView.findViewById(R.id.ad_store);
            View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
            View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

            adView.setIconView(iconView);
            adView.setHeadlineView(headlineView);
            adView.setBodyView(bodyView);
            adView.setStarRatingView(starRatingView);
            adView.setPriceView(ad_price);
            adView.setStoreView(ad_store);
            adView.setAdvertiserView(ad_advertiser);
            adView.setCallToActionView(ad_call_to_action);
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            ((TextView) headlineView).setText(nativeAd.getHeadline());
            ((TextView) bodyView).setText(nativeAd.getBody());
            ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

            // Body and call-to-action use INVISIBLE, which keeps their space, while icon, price
            // and store use GONE, which collapses it.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            // getStarRating returns a Double, and floatValue converts it for the RatingBar; for
            // example 4.5 becomes 4.5f.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // These settings override the per-field choices above: body and store always end GONE,
            // and stars and advertiser always end VISIBLE, even when the ad has no rating or
            // advertiser.
            bodyView.setVisibility(View.GONE);
            starRatingView.setVisibility(View.VISIBLE);
            ad_advertiser.setVisibility(View.VISIBLE);
            ad_store.setVisibility(View.GONE);

            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Destroys the shared mNativeAd, which may have come from the native banner path as well.
     */
    public static void DestroyNativeAd()
    {
        if(mNativeAd!=null)
            mNativeAd.destroy();
    }

    public static void PauseNativeAd()
    {
        if(mNativeAd!=null)
            mNativeAd.destroy();
    }

    //** ********************************************* Native Banner Ad ********************************************* */

    public static void ShowNativeBannerAd(Context context, FrameLayout frameAdLayout, RelativeLayout layout, NativeAdView adView)
    {
        try {
            if(!FireBaseInitializeApp.IsAdPurchased())
            {
                if(FireBaseInitializeApp.IsGooglePlayUser())
                {
                    if(EUGeneralClass.isOnline(context))
                    {
                        // Uses the same native unit id as ShowNativeAd; only the populate method
                        // called on load differs.
                        AdLoader.Builder builder = new AdLoader.Builder(context, EUGeneralHelper.ad_mob_native_ad_id);

                        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {

                                AdNetworkClass.PopulateNativeBannerAdView(nativeAd, adView);

                                frameAdLayout.removeAllViews();
                                frameAdLayout.addView(adView);
                            }
                        });

                        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                        builder.withNativeAdOptions(adOptions);


                        AdLoader adLoader = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                            }
                        }).build();

                        adLoader.loadAd(GetAdRequest());
                    }
                    else
                    {
                        AdNetworkClass.HideAdLayout(layout);
                    }
                }
                else
                {
                    AdNetworkClass.HideAdLayout(layout);
                }
            }
            else
            {
                AdNetworkClass.HideAdLayout(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same binding as PopulateNativeAdView, but it works on the found views directly and also
     * hides price at the end. The banner therefore shows the headline, the icon when present,
     * stars, advertiser, the call-to-action button and the media view.
     */
    private static void PopulateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            mNativeAd = nativeAd;

            View ad_app_icon = adView.findViewById(R.id.ad_app_icon);
            View ad_headline = adView.findViewById(R.id.ad_headline);
            View ad_body = adView.findViewById(R.id.ad_body);
            View ad_stars = adView.findViewById(R.id.ad_stars);
            View ad_price = adView.findViewById(R.id.ad_price);
            View ad_store = adView.findViewById(R.id.ad_store);
            View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
            View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

            adView.setIconView(ad_app_icon);
            adView.setHeadlineView(ad_headline);
            adView.setBodyView(ad_body);
            adView.setStarRatingView(ad_stars);
            adView.setPriceView(ad_price);
            adView.setStoreView(ad_store);
            adView.setAdvertiserView(ad_advertiser);
            adView.setCallToActionView(ad_call_to_action);
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            ((TextView) ad_headline).setText(nativeAd.getHeadline());
            ((TextView) ad_body).setText(nativeAd.getBody());
            ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

            if (nativeAd.getIcon() == null) {
                ad_app_icon.setVisibility(View.GONE);
            } else {
                ((ImageView) ad_app_icon).setImageDrawable(nativeAd.getIcon().getDrawable());
                ad_app_icon.setVisibility(View.VISIBLE);
            }

            // Price and store use INVISIBLE here, but the lines after the checks set both GONE in
            // every case.
            if (nativeAd.getPrice() == null) {
                ad_price.setVisibility(View.INVISIBLE);
            } else {
                ad_price.setVisibility(View.VISIBLE);
                ((TextView) ad_price).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                ad_store.setVisibility(View.INVISIBLE);
            } else {
                ad_store.setVisibility(View.VISIBLE);
                ((TextView) ad_store).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                ad_stars.setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
                ad_stars.setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                ad_advertiser.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
                ad_advertiser.setVisibility(View.VISIBLE);
            }

            ad_body.setVisibility(View.GONE);
            ad_stars.setVisibility(View.VISIBLE);
            ad_advertiser.setVisibility(View.VISIBLE);
            ad_store.setVisibility(View.GONE);
            ad_price.setVisibility(View.GONE);

            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts on the same shared mNativeAd as DestroyNativeAd.
     */
    public static void DestroyNativeBannerAd()
    {
        if(mNativeAd!=null)
            mNativeAd.destroy();
    }

    public static void PauseNativeBannerAd()
    {
        if(mNativeAd!=null)
            mNativeAd.destroy();
    }

    /**
     * Builds a fresh default request with no extras for each load, and every load path in this
     * class uses it.
     */
    private static AdRequest GetAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    /**
     * GONE removes the layout from measurement, so surrounding views close the gap; a null
     * argument throws inside the try and is only printed.
     */
    public static void HideAdLayout(RelativeLayout relativeLayout)
    {
        try {
            relativeLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
