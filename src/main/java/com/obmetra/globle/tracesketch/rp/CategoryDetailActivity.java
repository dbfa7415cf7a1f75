/*
 * Shows the bundled drawing images in a two-column grid split across fifteen category tabs, and
 * sends a tapped image to either the camera tracing screen or the paper tracing screen. onCreate
 * fills one list per asset folder, builds the tabs, then gives the first list to the grid adapter.
 * Each tab selection swaps the adapter's list by tab position, so the tab order and the switch in
 * updateGridView must stay aligned. The shared AppConstants.selected_id decides both where a
 * tapped image goes and which help screen opens. Leaving goes through onBackPressed, which may
 * show an interstitial ad whose callbacks finish the activity.
 */
package com.obmetra.globle.tracesketch.rp;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.tabs.TabLayout;
import com.obmetra.globle.tracesketch.rp.activities.CameraActivity;
import com.obmetra.globle.tracesketch.rp.activities.TraceHelpActivity;
import com.obmetra.globle.tracesketch.rp.activities.TracePaperActivity;
import com.obmetra.globle.tracesketch.rp.adapters.GridImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private RecyclerView rvGrid;
    private ImageView ivBack;
    private GridImageAdapter gridAdapter;
    /**
     * Both are set together on an item tap and passed as the ImageFolder and ImagePath extras. The
     * folder is always the literal Assets for images from this grid.
     */
    String SelectedImageFolder,SelectedImagePath;
    RelativeLayout rel_help;
    TextView sketches_type;
    MyInterstitialAdsManager interstitialAdManager;
    /**
     * action_name holds the pending action: TraceDirect or TracePaper after a tap, or the
     * BACK_SCREEN sentinel once back is pressed. NextScreen checks for the sentinel first.
     */
    String action_name= AppConstants.TraceDirect,BACK_SCREEN = "back";

    /**
     * There is one list per category, each filled once in loadImagesFromAssets and handed to the
     * grid by reference. Their declaration order does not matter; only the mapping in
     * updateGridView does.
     */
    private List<DrawingImage> BirdsList = new ArrayList<>();
    private List<DrawingImage> NatureList = new ArrayList<>();
    private List<DrawingImage> AnimalList = new ArrayList<>();
    private List<DrawingImage> PlantList = new ArrayList<>();
    private List<DrawingImage> FlowerList = new ArrayList<>();
    private List<DrawingImage> EmogiList = new ArrayList<>();
    private List<DrawingImage> CartoonList = new ArrayList<>();
    private List<DrawingImage> HandList = new ArrayList<>();
    private List<DrawingImage> MandalaList = new ArrayList<>();
    private List<DrawingImage> vehicleList = new ArrayList<>();
    private List<DrawingImage> ObjectList = new ArrayList<>();
    private List<DrawingImage> HouseList = new ArrayList<>();
    private List<DrawingImage> PeopleList = new ArrayList<>();
    private List<DrawingImage> CreativeList = new ArrayList<>();
    private List<DrawingImage> AdvanceList = new ArrayList<>();
    private FavoritesManager favoritesManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        // Order matters here: views must be bound before the tabs and grid use them, and the lists
        // must be filled before setupRecyclerView hands BirdsList to the adapter. The first tab is
        // selected as it is added, before the tab listener exists, so the grid's first content
        // comes from setupRecyclerView.
        initViews();
        loadImagesFromAssets();
        setupTabLayout();
        setupRecyclerView();
        LoadInterstitialAd();
        //selected tab
        int selectedTabPosition = getIntent().getIntExtra("selectedTab", 0);
        // The requested tab index defaults to 0 (Birds). Selection is posted so it runs after the
        // tab strip is laid out, letting setScrollPosition scroll the strip to that tab. For
        // example, index 3 fires onTabSelected and loads PlantList. An index past the last tab
        // gives a null tab and leaves Birds shown.
        tabLayout.post(() -> {
            tabLayout.setScrollPosition(selectedTabPosition,0f,true);
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
            if(tab!=null)
            {
                // Selecting tab 0 here counts as a reselect, which the listener ignores; the grid
                // already holds BirdsList.
                tab.select();
            }
        });
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        rvGrid = findViewById(R.id.rvGrid);
        ivBack = findViewById(R.id.img_tool_back);
        rel_help = findViewById(R.id.rel_help);
        sketches_type = findViewById(R.id.sketches_type);
        favoritesManager = FavoritesManager.getInstance(this);
    }

    /**
     * Lists each category folder in the APK assets and wraps every entry as a DrawingImage whose
     * path is the folder name, a slash and the file name, plus a category label. A null listing
     * leaves that list empty. One try block covers all folders, so an IOException stops loading at
     * that folder: the lists before it stay filled, that list and all later ones stay empty, and a
     * single toast is shown.
     */
    private void loadImagesFromAssets() {
        AssetManager assetManager = getAssets();

        try {
            // Load bird images
            String[] birdFiles = assetManager.list("Birds_insects");
            if (birdFiles != null) {
                for (String fileName : birdFiles) {
                    BirdsList.add(new DrawingImage("Birds_insects/" + fileName, "Birds & Insects"));
                }
            }
            // Load Animal images
            String[] animalFiles = assetManager.list("Animal");
            if (animalFiles != null) {
                for (String fileName : animalFiles) {
                    AnimalList.add(new DrawingImage("Animal/" + fileName, "Animal"));
                }
            }
            // Load Nature images
            String[] natureFiles = assetManager.list("Natures");
            if (natureFiles != null) {
                for (String fileName : natureFiles) {
                    NatureList.add(new DrawingImage("Natures/" + fileName, "Natures"));
                }
            }
            // Load Plant images
            String[] plantFiles = assetManager.list("Plant_leaves");
            if (plantFiles != null) {
                for (String fileName : plantFiles) {
                    PlantList.add(new DrawingImage("Plant_leaves/" + fileName, "Plant & Tree & Leaves"));
                }
            }
            // Load Flower images
            String[] flowerFiles = assetManager.list("Flower");
            if (flowerFiles != null) {
                for (String fileName : flowerFiles) {
                    FlowerList.add(new DrawingImage("Flower/" + fileName, "Flower"));
                }
            }
            // Load Emogi images
            String[] emogiFiles = assetManager.list("Emogi_anim");
            if (emogiFiles != null) {
                for (String fileName : emogiFiles) {
                    EmogiList.add(new DrawingImage("Emogi_anim/" + fileName, "Emogi & anime"));
                }
            }
            // Load Cartoon images
            String[] cartoonFiles = assetManager.list("Cartoon");
            if (cartoonFiles != null) {
                for (String fileName : cartoonFiles) {
                    CartoonList.add(new DrawingImage("Cartoon/" + fileName, "Cartoon"));
                }
            }
            // Load HandGesture images
            String[] handFiles = assetManager.list("Handgesture");
            if (handFiles != null) {
                for (String fileName : handFiles) {
                    HandList.add(new DrawingImage("Handgesture/" + fileName, "Handgesture"));
                }
            }
            // Load Mandala images
            String[] mandalaFiles = assetManager.list("Mandala");
            if (mandalaFiles != null) {
                for (String fileName : mandalaFiles) {
                    MandalaList.add(new DrawingImage("Mandala/" + fileName, "Mandala"));
                }
            }
            // Load Vehicle images
            String[] vehicleFiles = assetManager.list("Vehicles");
            if (vehicleFiles != null) {
                for (String fileName : vehicleFiles) {
                    vehicleList.add(new DrawingImage("Vehicles/" + fileName, "Vehicles"));
                }
            }
            // Load object images
            String[] objectFiles = assetManager.list("Utils");
            if (objectFiles != null) {
                for (String fileName : objectFiles) {
                    ObjectList.add(new DrawingImage("Utils/" + fileName, "Utils"));
                }
            }
            // Load house images
            String[] houseFiles = assetManager.list("House_furniture");
            if (houseFiles != null) {
                for (String fileName : houseFiles) {
                    HouseList.add(new DrawingImage("House_furniture/" + fileName, "House & Furniture"));
                }
            }
            // Load people images
            String[] peopleFiles = assetManager.list("People_pets");
            if (peopleFiles != null) {
                for (String fileName : peopleFiles) {
                    PeopleList.add(new DrawingImage("People_pets/" + fileName, "People & Pets"));
                }
            }
            // Load creative images
            String[] creativeFiles = assetManager.list("Creative_fun");
            if (creativeFiles != null) {
                for (String fileName : creativeFiles) {
                    CreativeList.add(new DrawingImage("Creative_fun/" + fileName, "Creative"));
                }
            }
            // Load advance images
            String[] advanceFiles = assetManager.list("Advance_sketch");
            if (advanceFiles != null) {
                for (String fileName : advanceFiles) {
                    AdvanceList.add(new DrawingImage("Advance_sketch/" + fileName, "Advance_sketch"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading images from assets", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupTabLayout() {
        // Tabs are added in the positions that updateGridView maps to lists, so a new or moved tab
        // needs a matching case there. For example, position 1 (Wild & Sea Animal) shows
        // AnimalList.
        tabLayout.addTab(tabLayout.newTab().setText("Birds & Insects"));
        tabLayout.addTab(tabLayout.newTab().setText("Wild & Sea Animal"));
        tabLayout.addTab(tabLayout.newTab().setText("Natures"));
        tabLayout.addTab(tabLayout.newTab().setText("Plant & Tree & Leaves"));
        tabLayout.addTab(tabLayout.newTab().setText("Flower"));
        tabLayout.addTab(tabLayout.newTab().setText("Emogi & Anime"));
        tabLayout.addTab(tabLayout.newTab().setText("Cartoons"));
        tabLayout.addTab(tabLayout.newTab().setText("Hand Gesture"));
        tabLayout.addTab(tabLayout.newTab().setText("Mandala"));
        tabLayout.addTab(tabLayout.newTab().setText("Vehicles"));
        tabLayout.addTab(tabLayout.newTab().setText("Objects & Daily Life"));
        tabLayout.addTab(tabLayout.newTab().setText("House & Furniture"));
        tabLayout.addTab(tabLayout.newTab().setText("People & Pets"));
        tabLayout.addTab(tabLayout.newTab().setText("Creative & Fun"));
        tabLayout.addTab(tabLayout.newTab().setText("Advanced Sketch"));
        // Only a change of tab swaps the grid's list; reselecting or unselecting a tab does
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateGridView(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        rel_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button follows the same mode value as item taps: TraceDirect opens the
                // sketch help, and any other value opens the trace help.
                if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                    HelpScreen();
                } else {
                    TraceHelpScreen();
                }
            }
        });
    }

    private void HelpScreen()
    {
        // The shared flag is cleared before launching, so it reads false whenever the sketch help
        // is opened from this screen.
        EUGeneralHelper.is_help_from_splash = false;
        startActivity(new Intent(this, SketchHelpActivity.class));
    }

    private void TraceHelpScreen()
    {
        startActivity(new Intent(this, TraceHelpActivity.class));
    }

    private void setupRecyclerView() {
        // Two columns. The adapter starts on BirdsList to match the tab that is selected first.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvGrid.setLayoutManager(layoutManager);
        gridAdapter = new GridImageAdapter(this,BirdsList,false);
        rvGrid.setAdapter(gridAdapter);
        //select image grid
        gridAdapter.setOnItemClickListener((position, image) ->
        {
            // A tap records the image and sets action_name from the back sentinel to the current
            // mode. NextScreen then routes to a tracing screen instead of finishing.
            SelectedImageFolder=  "Assets";
            SelectedImagePath = image.getImagePath();
            action_name = AppConstants.selected_id.equals(AppConstants.TraceDirect)? AppConstants.TraceDirect : AppConstants.TracePaper;
            NextScreen();
        });
        // favorite button clk
        gridAdapter.setOnFavoriteClickListener((position, image)-> {
            // Toggles the favorite state keyed by image path, then calls notifyDataSetChanged so
            // every visible row is rebound with the new state.
            if (favoritesManager.isFavorite(image.getImagePath())) {
                favoritesManager.removeFavorite(image.getImagePath());
                Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show();
            } else {
                favoritesManager.addFavorite(image.getImagePath());
                Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
            }
            gridAdapter.notifyDataSetChanged();
        });
    }

    // tab position
    private void updateGridView(int position) {
        List<DrawingImage> selectedList;

        // Each case must match the tab order built in setupTabLayout. Any unmatched position falls
        // back to BirdsList.
        switch (position) {
            case 0: selectedList = BirdsList; break;
            case 1: selectedList = AnimalList; break;
            case 2: selectedList = NatureList; break;
            case 3: selectedList = PlantList; break;
            case 4: selectedList = FlowerList; break;
            case 5: selectedList = EmogiList; break;
            case 6: selectedList = CartoonList; break;
            case 7: selectedList = HandList; break;
            case 8: selectedList = MandalaList; break;
            case 9: selectedList = vehicleList; break;
            case 10: selectedList = ObjectList; break;
            case 11: selectedList = HouseList; break;
            case 12: selectedList = PeopleList; break;
            case 13: selectedList = CreativeList; break;
            case 14: selectedList = AdvanceList; break;
            default: selectedList = BirdsList;
        }

        // The adapter receives the list object itself, not a copy made here.
        gridAdapter.updateList(selectedList);
    }

    private void NextScreen() {

        // The back sentinel is compared ignoring case and skips routing. Otherwise selected_id
        // picks camera or paper tracing. A value matching neither does nothing, and the activity
        // stays open.
        if (action_name.equalsIgnoreCase(BACK_SCREEN)) {
            BackScreen();
            return;
        }

        if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
            TraceDrawingScreen();
        } else if (AppConstants.selected_id.equals(AppConstants.TracePaper)) {
            TracePaperScreen();
        }

    }

    // TRACE DIRECTLY ON PAPER
    private void TracePaperScreen()
    {
        // Both tracing launches pass the same two extras and then finish this activity, so it is
        // removed from the back stack behind the tracing screen.
        Intent intent = new Intent(CategoryDetailActivity.this,TracePaperActivity.class);
        intent.putExtra("ImagePath",SelectedImagePath);
        intent.putExtra("ImageFolder",SelectedImageFolder);
        startActivity(intent);
        finish();
    }

    // TRACE WITH CAMERA
    private void TraceDrawingScreen()
    {
        Intent i = new Intent(CategoryDetailActivity.this, CameraActivity.class);
        i.putExtra("ImagePath",SelectedImagePath);
        i.putExtra("ImageFolder",SelectedImageFolder);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner check repeats each time the user returns from
        // another screen.
        AdMobConsent();
    }

    // ADMOB - load ads only for online, non-purchased Play Store users
    private void AdMobConsent()
    {
        // The banner loads only when all three conditions hold: no ad purchase, a network
        // connection, and the stored Play Store flag set. The flag reads false when it was never
        // stored.
        if(!FireBaseInitializeApp.IsAdPurchased() && EUGeneralClass.isOnline(this))
        {
            if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
            {
                AdsProcess();
            }
        }
    }

    // ADMOB configured - COMMON PROCESS
    private void AdsProcess()
    {
        LoadBannerAd();
    }

    // ADMOB - BANNER
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this,findViewById(R.id.ad_layout));
    }

    // ADMOB - INTERSTITIAL AD
    private void LoadInterstitialAd()
    {
        // An anonymous subclass supplies the callbacks, and both of them finish the activity, so
        // the user leaves whether the ad shows or fails. On success the shared show flag is also
        // cleared, so a later back press here finishes at once.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }
            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Marks the pending action as leaving before any ad is shown. With an ad ready, the
        // interstitial callbacks then call BackScreen, which finishes this activity.
        action_name = BACK_SCREEN;
        // If the global flag is not set, or no ad is loaded in the static mInterstitialAd slot,
        // the activity finishes immediately. super.onBackPressed is never called; BackScreen's
        // finish does the leaving.
        if(EUGeneralHelper.is_show_interstitial_ad)
        {
            if(interstitialAdManager!=null && MyInterstitialAdsManager.mInterstitialAd!=null)
            {
                interstitialAdManager.ShowInterstitialAd(this);
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
        // Passing 0 for both animations turns off the window transition for this exit.
        overridePendingTransition(0, 0);
    }

    /**
     * The single exit point, used by back handling and by both interstitial callbacks.
     */
    private void BackScreen()
    {
        finish();
    }

}
