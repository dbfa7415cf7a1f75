/*
 * Shows a tabbed grid of bundled drawing images, grouped by asset folder, and lets the user open
 * one for tracing or mark it as a favourite. onCreate loads each of 15 folders into its own list
 * and builds 15 tabs whose order matches the switch in updateGridView, so a tab change swaps the
 * adapter's list. Items after the first two in each tab are locked. A reward row in SQLite unlocks
 * them; without one, SubscriptionProcess checks connectivity and purchase state and may launch the
 * subscription screen, whose result feeds RewardSuccess. The selected* fields and actionName hold
 * the pending choice across that round trip, so the requested open or favourite step resumes
 * afterwards.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.adapters.GridImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;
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
    private FavoritesManager favoritesManager;
    RelativeLayout rel_help;

    TextView sketches_type;

    /**
     * Sent as the "ImageFolder" and "ImagePath" extras when a trace screen opens. An item click
     * always sets the folder to "Assets" and the path to an asset-relative path such as
     * "Flower/a.png".
     */
    String SelectedImageFolder;
    String SelectedImagePath;
    /**
     * Holds the trace mode chosen at click time (TraceDirect or TracePaper), or BACK_SCREEN once
     * back has been pressed. NextScreen checks for BACK_SCREEN before it routes on the global
     * mode.
     */
    String action_name = AppConstants.TraceDirect;
    String BACK_SCREEN = "back";


    /**
     * One list per asset folder, each filled once in loadImagesFromAssets. The tab index picks
     * which list the grid shows.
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

    /**
     * Together with selectedImagePosition, these describe the last clicked item and form the
     * reward key (category plus name). They must stay unchanged until RewardSuccess runs after the
     * subscription screen returns, so only a new click overwrites them.
     */
    String selectedImageCategory = "";
    String selectedImageName = "";
    /**
     * Records which step to resume once an item is unlocked: SHOW_ACTION opens the item and
     * FAVOURITE_ACTION adds it to favourites. Both are compared case-insensitively.
     */
    String actionName = "";
    String SHOW_ACTION = "show_sketch";
    String FAVOURITE_ACTION = "do_favourite";


    /**
     * Kept so that DoFavouriteProcess can read the image path after the subscription round trip.
     */
    DrawingImage selectedImageData;

    int selectedImagePosition;

    SQLiteRewardQueries sqlite_reward_queries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);


        // The database is opened before any listener is attached, because every click on a locked
        // item queries it through CheckImageExist.
        sqlite_reward_queries = new SQLiteRewardQueries(this);
        sqlite_reward_queries.openDatabase();

        // Initialize views
        initViews();

        // Load images from assets
        loadImagesFromAssets();

        // Setup TabLayout
        setupTabLayout();

        // Setup RecyclerView
        setupRecyclerView();

        // Get selected tab position from intent
        int selectedTab = getIntent().getIntExtra("selectedTab", 0);
        // Deferred with post so the tab strip is laid out before it is scrolled. By then
        // setupRecyclerView has created gridAdapter, which onTabSelected needs. When selectedTab
        // is 0, that tab is already selected, so select() only reselects it and the grid keeps
        // BirdsList. An out-of-range index makes getTabAt return null, and the grid stays on the
        // first tab.
        tabLayout.post(() -> {
            tabLayout.setScrollPosition(selectedTab, 0f, true);
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
            if (tab != null) {
                tab.select();
            }
        });

        // Routes the toolbar arrow through the dispatcher so it reaches the same callback as the
        // system back gesture.
        ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // This callback is enabled, so it handles every back press itself and always ends in
        // BackProcess, which finishes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });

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
     * Turns each folder's file names into folder-prefixed paths with a display label. For example,
     * a file "a.png" in "Flower" becomes "Flower/a.png" labelled "Flower". A null listing leaves
     * that list empty. Every folder sits in one try block, so an IOException from any list call
     * skips all folders after it, leaves those lists empty and shows a toast.
     */
    private void loadImagesFromAssets() {
        AssetManager assetManager = getAssets();

        try {


            String[] Bird_list = assetManager.list("Birds_insects");
            if (Bird_list != null) {
                for (String imageName : Bird_list) {
                    // The label given here is what the click handlers later read back through
                    // getCategory, and it becomes the category half of the reward key.
                    BirdsList.add(new DrawingImage("Birds_insects/" + imageName, "Birds & Insects"));
                }
            }

            String[] Animal_list = assetManager.list("Animal");
            if (Animal_list != null) {
                for (String imageName : Animal_list) {
                    AnimalList.add(new DrawingImage("Animal/" + imageName, "Animal"));
                }
            }

            String[] nature_list = assetManager.list("Natures");
            if (nature_list != null) {
                for (String imageName : nature_list) {
                    NatureList.add(new DrawingImage("Natures/" + imageName, "Natures"));
                }
            }

            String[] plants_tree_leaves = assetManager.list("Plant_leaves");
            if (plants_tree_leaves != null) {
                for (String imageName : plants_tree_leaves) {
                    PlantList.add(new DrawingImage("Plant_leaves/" + imageName, "Plant & Tree & Leaves"));
                }
            }

            String[] flower_list = assetManager.list("Flower");
            if (flower_list != null) {
                for (String imageName : flower_list) {
                    FlowerList.add(new DrawingImage("Flower/" + imageName, "Flower"));
                }
            }


            String[] emogi_list = assetManager.list("Emogi_anim");
            if (emogi_list != null) {
                for (String imageName : emogi_list) {
                    EmogiList.add(new DrawingImage("Emogi_anim/" + imageName, "Emogi & anime"));
                }
            }

            String[] cartoon_list = assetManager.list("Cartoon");
            if (cartoon_list != null) {
                for (String imageName : cartoon_list) {
                    CartoonList.add(new DrawingImage("Cartoon/" + imageName, "Cartoon"));
                }
            }


            String[] hand_list = assetManager.list("Handgesture");
            if (hand_list != null) {
                for (String imageName : hand_list) {
                    HandList.add(new DrawingImage("Handgesture/" + imageName, "Handgesture"));
                }
            }

            String[] mandala_list = assetManager.list("Mandala");
            if (mandala_list != null) {
                for (String imageName : mandala_list) {
                    MandalaList.add(new DrawingImage("Mandala/" + imageName, "Mandala"));
                }
            }

            String[] vehicles_list = assetManager.list("Vehicles");
            if (vehicles_list != null) {
                for (String imageName : vehicles_list) {
                    vehicleList.add(new DrawingImage("Vehicles/" + imageName, "Vehicles"));
                }
            }

            //Utils_list
            String[] obj_list = assetManager.list("Utils");
            // The "Utils" folder feeds the "Objects & Daily Life" tab at index 10.
            if (obj_list != null) {
                for (String imageName : obj_list) {
                    ObjectList.add(new DrawingImage("Utils/" + imageName, "Utils"));
                }
            }

            String[] house_list = assetManager.list("House_furniture");
            if (house_list != null) {
                for (String imageName : house_list) {
                    HouseList.add(new DrawingImage("House_furniture/" + imageName, "House & Furniture"));
                }
            }


            String[] people_list = assetManager.list("People_pets");
            if (people_list != null) {
                for (String imageName : people_list) {
                    PeopleList.add(new DrawingImage("People_pets/" + imageName, "People & Pets"));
                }
            }


            String[] craeate_list = assetManager.list("Creative_fun");
            if (craeate_list != null) {
                for (String imageName : craeate_list) {
                    CreativeList.add(new DrawingImage("Creative_fun/" + imageName, "Creative"));
                }
            }


            //advance sketch
            String[] ADVANCE_SKETCH_NAMES = assetManager.list("Advance_sketch");
            if (ADVANCE_SKETCH_NAMES != null) {
                for (String imageName : ADVANCE_SKETCH_NAMES) {
                    AdvanceList.add(new DrawingImage("Advance_sketch/" + imageName, "Advance_sketch"));
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading images from assets", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order in which tabs are added sets their indices, and updateGridView maps each index to
     * a list. A tab inserted or moved here needs the same change in that switch. The first tab
     * added is selected automatically, but no listener is attached yet, so updateGridView is not
     * called before the adapter exists.
     */
    private void setupTabLayout() {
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


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Uses the tab index to choose which list to show.
                updateGridView(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        rel_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the help screen from the app-wide trace mode in AppConstants.selected_id.
                if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                    HelpScreen();
                } else {
                    TraceHelpScreen();
                }
            }
        });
    }

    private void HelpScreen() {
        // Clears the splash flag so SketchHelpActivity knows it was opened from here.
        EUGeneralHelper.is_help_from_splash = false;
        Intent next = new Intent(this, SketchHelpActivity.class);
        startActivity(next);
    }

    private void TraceHelpScreen() {
        Intent next = new Intent(this, TraceHelpActivity.class);
        startActivity(next);
    }

    private void setupRecyclerView() {
        // Two-column grid. It starts on BirdsList to match tab 0, which is selected by default.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvGrid.setLayoutManager(layoutManager);

        gridAdapter = new GridImageAdapter(this, BirdsList, false);
        rvGrid.setAdapter(gridAdapter);

        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DrawingImage imageData) {

                SelectedImageFolder = "Assets";
                SelectedImagePath = imageData.getImagePath();

                // Captures the app-wide trace mode at click time. Once set, this value is never
                // BACK_SCREEN, so NextScreen goes on to a trace screen.
                if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                    action_name = AppConstants.TraceDirect;
                } else {
                    action_name = AppConstants.TracePaper;
                }

                selectedImageData = imageData;

                selectedImageCategory = imageData.getCategory();
                selectedImagePosition = position;

                // Builds the reward key name from the position. For example, position 5 gives
                // SKETCH_NAME followed by "5". It is paired with the category, so the same
                // position in another tab is a separate key.
                selectedImageName = AppConstants.SKETCH_NAME + position;

                // Positions 0 and 1 always open directly. From position 2 on, the item opens only
                // if a reward row exists for this category and name; otherwise SubscriptionProcess
                // starts the unlock flow.
                if(position > 1) {

                    actionName = SHOW_ACTION;

                    boolean is_exist = sqlite_reward_queries.CheckImageExist(selectedImageCategory, selectedImageName);

                    if (is_exist){
                        NextScreen();
                    }else{
                        SubscriptionProcess();
                    }

                }else{
                    NextScreen();
                }


            }
        });

        gridAdapter.setOnFavoriteClickListener(new GridImageAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position, DrawingImage imageData) {
                actionName = FAVOURITE_ACTION;
                selectedImageData = imageData;
                selectedImageCategory = imageData.getCategory();
                selectedImagePosition = position;

                selectedImageName = AppConstants.SKETCH_NAME + position;

                // Removing a favourite skips the lock check entirely. Only adding one is gated by
                // position and reward state.
                if (favoritesManager.isFavorite(selectedImageData.getImagePath())) {
                    favoritesManager.removeFavorite(selectedImageData.getImagePath());
                    Toast.makeText(CategoryDetailActivity.this, "Removed from favorites!", Toast.LENGTH_SHORT).show();
                    RefreshAdapters();
                } else {
                    // Adding uses the same gate as opening: positions 0 and 1 are free, and later
                    // ones need a reward row or go through SubscriptionProcess.
                    if(position > 1) {

                        boolean is_exist = sqlite_reward_queries.CheckImageExist(selectedImageCategory, selectedImageName);

                        if (is_exist){
                            DoFavouriteProcess();
                        }else{
                            SubscriptionProcess();
                        }

                    }else{
                        DoFavouriteProcess();
                    }

                }
            }
        });
    }

    /**
     * Redraws this grid so favourite and unlock state update, then calls DrawingListActivity's
     * static refresh so that screen's lists also show the change.
     */
    private void RefreshAdapters() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        DrawingListActivity.refreshAllHorizontalAdapters();
    }

    /**
     * Maps a tab index to its list. Any index outside 0 to 14 falls back to BirdsList.
     */
    private void updateGridView(int position) {
        List<DrawingImage> newList;

        switch (position) {
            case 0:
                newList = BirdsList;
                break;
            case 1:
                newList = AnimalList;
                break;
            case 2:
                newList = NatureList;
                break;
            case 3:
                newList = PlantList;
                break;
            case 4:
                newList = FlowerList;
                break;
            case 5:
                newList = EmogiList;
                break;
            case 6:
                newList = CartoonList;
                break;
            case 7:
                newList = HandList;
                break;
            case 8:
                newList = MandalaList;
                break;
            case 9:
                newList = vehicleList;
                break;
            case 10:
                newList = ObjectList;
                break;
            case 11:
                newList = HouseList;
                break;
            case 12:
                newList = PeopleList;
                break;
            case 13:
                newList = CreativeList;
                break;
            case 14:
                newList = AdvanceList;
                break;


            default:
                newList = BirdsList;
                break;
        }

        gridAdapter.updateList(newList);
    }

    /**
     * Decision ladder. Offline shows a no-internet dialog. If an ad-free purchase exists, the item
     * unlocks straight away through RewardSuccess. A Google Play user without a purchase goes to
     * the subscription screen. Anyone else gets a store message.
     */
    private void SubscriptionProcess() {
        if (EUGeneralClass.isOnline(this)) {

            boolean is_purchased = FireBaseInitializeApp.IsAdPurchased();

            if (!is_purchased) {

                boolean is_google_play = FireBaseInitializeApp.IsGooglePlayUser();

                if (is_google_play) {

                    // Sets the feature text the subscription screen displays, based on whether the
                    // pending step is opening or favouriting.
                    if (actionName.equalsIgnoreCase(SHOW_ACTION)) {
                        EUGeneralHelper.selected_reward_feature = getResources().getString(R.string.lbl_subs_sketch_info);
                    } else if (actionName.equalsIgnoreCase(FAVOURITE_ACTION)) {
                        EUGeneralHelper.selected_reward_feature = getResources().getString(R.string.lbl_subs_favourite_info);
                    }


                    SubscriptionScreen();
                } else {
                    ShowInfoDialog(getResources().getString(R.string.lbl_valid_store_header), getResources().getString(R.string.lbl_valid_store_message));
                }
            } else {
                RewardSuccess();
            }
        } else {
            ShowInfoDialog(getResources().getString(R.string.lbl_no_internet_header), getResources().getString(R.string.lbl_no_internet_message));
        }
    }

    /**
     * Shows a one-button message dialog, throttled to one per second.
     */
    private void ShowInfoDialog(String header, String message) {


        long currentTimeMillis = System.currentTimeMillis();

        Dialog conform_dialog;
        TextView txt_header, txt_message;
        Button btn_dialog_no, btn_dialog_yes;

        // Debounce shared through AppConstants.lastClickTime with whatever else updates it. For
        // example, a dialog at t=5000 shows, a call at t=5600 returns silently, and a call at
        // t=6100 shows again.
        if (currentTimeMillis - AppConstants.lastClickTime < 1000) return;
        AppConstants.lastClickTime = currentTimeMillis;


        conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        btn_dialog_yes = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        btn_dialog_no = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        // Only the OK button is visible. The hidden cancel button still gets text and a dismiss
        // listener but cannot be tapped.
        btn_dialog_no.setVisibility(View.GONE);

        //init textview
        txt_header = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        txt_message = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_message);


        //set text
        txt_header.setText(header);
        txt_message.setText(message);


        btn_dialog_yes.setText(getResources().getString(R.string.lbl_okay));
        btn_dialog_no.setText(getResources().getString(R.string.lbl_cancel));


        btn_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        btn_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });


        conform_dialog.show();

    }

    private void SubscriptionScreen() {
        // Set before launching so the subscription screen can tell it was opened to unlock an
        // item.
        EUGeneralHelper.is_from_reward = true;
        Intent next = new Intent(this, SubscriptionActivity.class);
        subscriptionLauncher.launch(next);
    }

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> subscriptionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A non-OK result does nothing. The item stays locked, and the pending
                        // selection fields stay until the next click replaces them.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            boolean rewardSuccess = false;
                            boolean purchaseSuccess = false;

                            if (data != null) {
                                rewardSuccess = data.getBooleanExtra("REWARD_SUCCESS", false);
                                purchaseSuccess = data.getBooleanExtra("PURCHASE_SUCCESS", false);
                            }

                            // A purchase also hides the banner layout before unlocking. A reward
                            // alone only unlocks the current item.
                            if (purchaseSuccess) {
                                HideViews();
                                RewardSuccess();
                            } else {
                                if (rewardSuccess) {
                                    RewardSuccess();
                                }
                            }
                        }
                    });

    private void RewardSuccess() {
        // Stores the current category, name and position, so later CheckImageExist calls for this
        // item return true and it opens without a prompt. This relies on the selected* fields
        // still describing the item whose click started the flow.
        sqlite_reward_queries.InsertRewardData(selectedImageCategory, selectedImageName, selectedImagePosition);
        RefreshAdapters();

        // Resumes whichever step was pending when the unlock began.
        if (actionName.equalsIgnoreCase(SHOW_ACTION)) {
            NextScreen();
        } else if (actionName.equalsIgnoreCase(FAVOURITE_ACTION)) {
            DoFavouriteProcess();
        }
    }

    private void DoFavouriteProcess() {
        // Uses the image path as the favourite key, the same key isFavorite and removeFavorite use
        // in the click handler.
        favoritesManager.addFavorite(selectedImageData.getImagePath());
        Toast.makeText(CategoryDetailActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
        RefreshAdapters();
    }

    private void NextScreen() {
        // action_name equals BACK_SCREEN only after BackProcess has run. Otherwise this routes on
        // the app-wide mode, and if that matches neither TraceDirect nor TracePaper, nothing
        // opens.
        if (action_name.equalsIgnoreCase(BACK_SCREEN)) {
            BackScreen();
        } else {
            if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                TraceDrawingScreen();
            } else if (AppConstants.selected_id.equals(AppConstants.TracePaper)) {
                TracePaperScreen();
            }
        }
    }

    private void TracePaperScreen() {
        Intent next = new Intent(this, TracePaperActivity.class);
        next.putExtra("ImagePath", SelectedImagePath);
        next.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(next);
    }

    private void TraceDrawingScreen() {
        Intent next = new Intent(CategoryDetailActivity.this, CameraActivity.class);
        next.putExtra("ImagePath", SelectedImagePath);
        next.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(next);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the subscription screen, so the banner
        // is requested again each time.
        AdMobConsent();
    }

    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, adLayout);
    }

    private void HideViews() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(adLayout);
    }


    private void BackProcess() {
        // Marks the pending action as back before finishing, so any later NextScreen call finishes
        // the activity instead of opening a trace screen.
        action_name = BACK_SCREEN;
        BackScreen();
    }

    private void BackScreen() {
        // Sets the open-ad flag in EUGeneralHelper before finishing. The zero transition then
        // removes the exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


}
