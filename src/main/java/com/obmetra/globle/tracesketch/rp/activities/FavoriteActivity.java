/*
 * Shows the stored favorite drawings in a two-column grid. From the grid the user can open a
 * drawing in the camera or paper tracing screen, remove one favorite after confirming, or clear
 * them all. loadFavorites rereads the list from FavoritesManager and rebuilds the adapter and the
 * empty state. It runs at creation, on every resume and after each removal. onResume also picks
 * the ad: a banner when favorites exist, a native ad when the list is empty, and nothing when ads
 * are purchased, the device is offline or the user is not a Google Play user.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.adapters.GridImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import java.util.List;

public class FavoriteActivity extends AppCompatActivity {
    private RecyclerView rvFavorites;
    private ImageView ivBack, ivClearAll;
    private LinearLayout llEmptyState;
    private FavoritesManager favoritesManager;
    /**
     * Holds the list from the last loadFavorites call and stays null until the first one, which is
     * why showClearAllDialog checks for null.
     */
    private List<DrawingImage> favoriteImages;
    private GridImageAdapter gridAdapter;
    RelativeLayout rel_main, ad_layout, rel_banner, rel_clearall;
    FrameLayout frame_native_layout;
    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Set by onFavoriteClick just before the confirm dialog opens; the dialog's yes button reads
     * it, so it must be assigned first.
     */
    DrawingImage selectedImageData;
    /**
     * Both grid actions set this to "Assets" before launching a screen, and it is sent as the
     * "ImageFolder" extra.
     */
    String selectedImageFolder = "";
    String selectedImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // The interstitial manager is built before the back callback is registered, so BackProcess
        // finds it non-null.
        LoadInterstitialAd();

        initViews();
        setupListeners();
        loadFavorites();
        // The callback is created enabled, so the system back gesture always goes through
        // BackProcess instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    private void initViews() {
        rvFavorites = findViewById(R.id.rvFavorites);
        ivBack = findViewById(R.id.img_tool_back);
        rel_clearall = findViewById(R.id.rel_clear);
        ivClearAll = findViewById(R.id.ivClearAll);
        llEmptyState = findViewById(R.id.llEmptyState);
        rel_main = findViewById(R.id.app_rel_main);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        frame_native_layout = findViewById(R.id.native_ad_layout);

        favoritesManager = FavoritesManager.getInstance(this);

        // Span count 2 gives two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvFavorites.setLayoutManager(layoutManager);
    }

    private void setupListeners() {
        // The toolbar arrow dispatches through the same dispatcher, so it takes the same
        // BackProcess path as system back.
        ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        rel_clearall.setOnClickListener(v -> showClearAllDialog());
    }

    private void loadFavorites() {
        // The list is reread on each call, so removals made here or elsewhere appear when this
        // runs again.
        favoriteImages = favoritesManager.getFavoriteImages();

        // When the list is empty, only the RecyclerView is hidden; it is not given an empty
        // adapter, and the Clear All row is hidden too.
        if (favoriteImages.isEmpty()) {
            rel_clearall.setVisibility(View.GONE);
            llEmptyState.setVisibility(View.VISIBLE);
            rvFavorites.setVisibility(View.GONE);
        } else {
            rel_clearall.setVisibility(View.VISIBLE);
            llEmptyState.setVisibility(View.GONE);
            rvFavorites.setVisibility(View.VISIBLE);

            // A new adapter is built on each load, so the click listener below must be attached
            // again every time.
            gridAdapter = new GridImageAdapter(this, favoriteImages, true);
            rvFavorites.setAdapter(gridAdapter);

            gridAdapter.setOnBtnItemClickListener(new GridImageAdapter.OnItemBtnClickListener() {
                @Override
                public void onSketchClick(DrawingImage sketch) {
                    selectedImageFolder = "Assets";
                    selectedImagePath = sketch.getImagePath();
                    TraceDrawingScreen();
                }

                @Override
                public void onTraceClick(DrawingImage sketch) {
                    selectedImageFolder = "Assets";
                    selectedImagePath = sketch.getImagePath();
                    TracePaperScreen();
                }

                @Override
                public void onFavoriteClick(DrawingImage sketch) {
                    selectedImageData = sketch;
                    ConformUnfavouriteDialog();
                }
            });
        }
    }

    public void ConformUnfavouriteDialog() {
        // Ignore repeated taps within one second
        long now_click_time = System.currentTimeMillis();
        // The last click time is a shared static, so a tap anywhere that updated it also blocks
        // this. For example, last 10,000 ms and now 10,600 ms gives 600, which is under 1000, so
        // the method returns.
        if (now_click_time - AppConstants.lastClickTime < 1000) {
            return;
        }
        AppConstants.lastClickTime = now_click_time;
        // Reuses the rate dialog layout and replaces its header, message and button labels with
        // the unfavorite strings.
        final Dialog conform_dialog = new Dialog(FavoriteActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button dialog_yes_btn = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialog_no_btn = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView tv_Header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView tv_Message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String str_header_msg = FavoriteActivity.this.getResources().getString(R.string.lbl_unfavourite_header);
        String str_dialog_msg = FavoriteActivity.this.getResources().getString(R.string.lbl_unfavourite_message);

        tv_Header.setText(str_header_msg);
        tv_Message.setText(str_dialog_msg);
        dialog_yes_btn.setText(FavoriteActivity.this.getResources().getString(R.string.lbl_unfavourite));
        dialog_no_btn.setText(FavoriteActivity.this.getResources().getString(R.string.lbl_cancel));
        dialog_yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by image path, then reloads so the grid and empty state match storage
                // before the dialog closes.
                favoritesManager.removeFavorite(selectedImageData.getImagePath());
                Toast.makeText(FavoriteActivity.this, "Removed from favorites", Toast.LENGTH_SHORT).show();

                loadFavorites();

                conform_dialog.dismiss();
            }
        });
        dialog_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();

    }

    private void TracePaperScreen() {
        // Opened by the trace action; the target reads the path and folder from these extras.
        Intent intent = new Intent(FavoriteActivity.this, TracePaperActivity.class);
        intent.putExtra("ImagePath", selectedImagePath);
        intent.putExtra("ImageFolder", selectedImageFolder);
        startActivity(intent);
    }

    private void TraceDrawingScreen() {
        // Opened by the sketch action; it carries the same two extras as the paper screen.
        Intent intent = new Intent(FavoriteActivity.this, CameraActivity.class);
        intent.putExtra("ImagePath", selectedImagePath);
        intent.putExtra("ImageFolder", selectedImageFolder);
        startActivity(intent);
    }

    private void showClearAllDialog() {
        // Mostly reached before the first load, because the Clear All row is hidden while the list
        // is empty.
        if (favoriteImages == null || favoriteImages.isEmpty()) {
            Toast.makeText(this, "No favorites to clear", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Clear All Favorites")
                .setMessage("Are you sure you want to remove all favorites? This action cannot be undone.")
                .setPositiveButton("Clear All", (dialog, which) -> {
                    // Clearing storage is followed by a reload, so the empty state appears at
                    // once.
                    favoritesManager.clearAllFavorites();
                    loadFavorites();
                    Toast.makeText(this, "All favorites cleared", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFavorites();
        // Ads are re-evaluated on each resume, so a purchase or a connectivity change is picked up
        // on returning here.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The ad area is hidden when ads are purchased or the device is offline; otherwise
        // AdsProcess decides.
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            if (EUGeneralClass.isOnline(FavoriteActivity.this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrNativeAd();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrNativeAd() {
        // A non-empty grid gets a banner and its native frame is hidden. An empty grid gets a
        // native ad and its banner container is hidden.
        if (!favoriteImages.isEmpty()) {
            LoadBannerAd();
            frame_native_layout.setVisibility(View.GONE);
        } else {
            LoadNativeAd();
            rel_banner.setVisibility(View.GONE);
        }
    }

    private void HideViews() {
        // Hides the whole container, which holds both the banner and the native ad views.
        ad_layout.setVisibility(View.GONE);
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(FavoriteActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadNativeAd() {
        RelativeLayout native_lay = findViewById(R.id.ad_layout);
        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
        // Inflated with no parent; ShowNativeAd receives it together with the frame and the outer
        // container.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(
                R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(FavoriteActivity.this, frameLayout, native_lay, adView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Native ad state is kept by the static AdNetworkClass, so it is paused and destroyed from
        // this screen's lifecycle.
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(FavoriteActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                // A successful interstitial calls BackScreen, so finish runs again after
                // BackProcess has already called it; a failed one does nothing.
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }

    private void BackProcess() {
        if (interstitialAdManager != null) {
            // Finishing is requested before the interstitial is shown, so the screen closes
            // whether or not the ad appears.
            BackScreen();
            interstitialAdManager.ShowInterstitialAd(FavoriteActivity.this);
        } else {
            BackScreen();
        }
        // Passing zero resources turns off the transition animation for leaving this screen.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared is_show_open_ad flag on every exit from this screen before finishing.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
