/*
 * Shows the user's favorite drawings in a two-column grid, read from the FavoritesManager
 * singleton. From the grid the user can open a drawing in the camera sketch screen or the trace
 * paper screen, remove one favorite, or clear them all. loadFavorites rebuilds the list on create,
 * on every resume, and after each removal or clear, and each rebuild switches the clear button,
 * the empty-state view and the grid on or off. On resume the ad logic runs after the list reload,
 * because whether a banner or a native ad is shown depends on whether any favorites exist.
 */
package com.obmetra.globle.tracesketch.rp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.obmetra.globle.tracesketch.rp.activities.CameraActivity;
import com.obmetra.globle.tracesketch.rp.activities.TracePaperActivity;
import com.obmetra.globle.tracesketch.rp.adapters.GridImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import java.util.List;

public class FavoriteActivity extends AppCompatActivity {

    private RecyclerView rvFavorites;
    private ImageView ivBack,ivClearAll;
    private LinearLayout llEmptyState;
    private FavoritesManager favoritesManager;
    private GridImageAdapter gridAdapter;
    /**
     * Snapshot of the favorites from the last loadFavorites call. The clear-all guard and the
     * banner-or-native choice both read it, so it is stale until the next reload.
     */
    private List<DrawingImage> favoriteImages;
    /**
     * Both are set just before a tracing screen opens and are passed on as the ImageFolder and
     * ImagePath extras; the folder is always "Assets" in this activity.
     */
    String SelectedImageFolder,SelectedImagePath;
    RelativeLayout rel_clearall, rel_main, ad_layout, rel_banner;
    FrameLayout frame_native_layout;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        initViews();
        setupListeners();
        // loadFavorites runs here and again in onResume, so on first launch the list is loaded and
        // an adapter is built twice.
        loadFavorites();
        LoadInterstitialAd();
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

        // Setup RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        rvFavorites.setLayoutManager(layoutManager);
    }

    private void setupListeners() {

        ivBack.setOnClickListener(v -> onBackPressed());

        rel_clearall.setOnClickListener(v -> showClearAllDialog());
    }



    /**
     * Each call builds a new adapter and listener set instead of updating the old one, so a
     * removal just calls this method again. With an empty list only the empty-state layout is
     * visible.
     */
    private void loadFavorites() {
        favoriteImages = favoritesManager.getFavoriteImages();

        if (favoriteImages.isEmpty()) {
            rel_clearall.setVisibility(View.GONE);
            llEmptyState.setVisibility(View.VISIBLE);
            rvFavorites.setVisibility(View.GONE);
        } else {
            rel_clearall.setVisibility(View.VISIBLE);
            llEmptyState.setVisibility(View.GONE);
            rvFavorites.setVisibility(View.VISIBLE);

            gridAdapter = new GridImageAdapter(this,favoriteImages, true);
            rvFavorites.setAdapter(gridAdapter);

            // Set listeners for adapter
            gridAdapter.setOnBtnItemClickListener(new GridImageAdapter.OnItemBtnClickListener() {
                @Override
                public void onSketchClick(DrawingImage image) {
                    // The sketch and trace buttons set the same fields; only the target differs,
                    // with sketch going to CameraActivity and trace to TracePaperActivity.
                    SelectedImageFolder = "Assets";
                    SelectedImagePath = image.getImagePath();
                    TraceDrawingScreen();
                }

                @Override
                public void onTraceClick(DrawingImage image) {
                    SelectedImageFolder = "Assets";
                    SelectedImagePath = image.getImagePath();
                    TracePaperScreen();
                }

                @Override
                public void onFavoriteClick(DrawingImage image) {
                    // Remove from favorites
                    favoritesManager.removeFavorite(image.getImagePath());
                    Toast.makeText(FavoriteActivity.this, "Removed from favorites", Toast.LENGTH_SHORT).show();
                    // The reload rebuilds the grid; removing the last favorite switches the screen
                    // to the empty state and hides the clear button.
                    loadFavorites();
                }
            });
        }
    }

    private void TracePaperScreen() {
        Intent intent = new Intent(FavoriteActivity.this, TracePaperActivity.class);
        intent.putExtra("ImagePath", SelectedImagePath);
        intent.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(intent);
    }

    private void TraceDrawingScreen() {
        Intent intent = new Intent(FavoriteActivity.this, CameraActivity.class);
        intent.putExtra("ImagePath", SelectedImagePath);
        intent.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(intent);
    }

    private void showClearAllDialog() {
        // The clear button is already hidden when the list is empty, but this guard also covers a
        // null list and shows a toast instead of opening the dialog.
        if (favoriteImages == null || favoriteImages.isEmpty()) {
            Toast.makeText(this, "No favorites to clear", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Clear All Favorites")
                .setMessage("Are you sure you want to remove all favorites? This action cannot be undone.")
                .setPositiveButton("Clear All", (dialog, which) -> {
                    favoritesManager.clearAllFavorites();
                    // Reloading after the clear switches the screen to the empty state before the
                    // confirmation toast appears.
                    loadFavorites();
                    Toast.makeText(this, "All favorites cleared", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh favorites when returning to this activity
        loadFavorites();
        // This must come after loadFavorites, because LoadBannerOrNativeAd reads
        // favoriteImages.size().
        AdMobConsent();
    }

    /**
     * Ads load only when no ad purchase is recorded and the device is online; otherwise the whole
     * ad_layout is hidden.
     */
    private void AdMobConsent() {
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            if (EUGeneralClass.isOnline(this)) {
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
            // Users who are not Google Play users also get ad_layout hidden.
            HideViews();
        }
    }

    private void LoadBannerOrNativeAd() {
        // Three favorites, for example, give a banner and hide the native frame; zero favorites
        // give an inflated native ad and hide the banner container.
        if (favoriteImages.size() > 0) {
            LoadBannerAd();
            frame_native_layout.setVisibility(View.GONE);
        } else {
            LoadNativeAd();
            rel_banner.setVisibility(View.GONE);
        }
    }

    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
    }

    private void LoadBannerAd() {
        RelativeLayout layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, layout);
    }

    private void LoadNativeAd() {
        RelativeLayout layout = findViewById(R.id.ad_layout);
        FrameLayout fl_adplaceholder = findViewById(R.id.native_ad_layout);
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(this, fl_adplaceholder, layout, adView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The native ad is paused and destroyed to match this activity's onPause and onDestroy.
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    // Interstitial
    private void LoadInterstitialAd() {
        // Success and failure both finish through BackScreen.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, the screen finishes only from the ad's callbacks.
        if (interstitialAdManager != null && MyInterstitialAdsManager.mInterstitialAd != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // Zero animation resources turn off the exit transition; BackScreen applies the same call
        // again.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // The shared EUGeneralHelper.is_show_open_ad flag is set before finishing on every exit
        // path, including both interstitial callbacks.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
