/*
 * Shows the library of traceable sketches as fifteen horizontal category rows built from bundled
 * asset folders, plus gallery and camera entries for the user's own pictures. Assets are listed
 * once in onCreate, wrapped in DrawingImage items, and handed to one HorizontalImageAdapter per
 * row; the adapters are also kept in a static list so any screen can refresh them. Tapping an item
 * or its favourite icon stores the choice in the selectedImage fields, then either proceeds at
 * once (first two positions or already unlocked) or goes through the subscription/reward flow,
 * whose result resumes the stored action. Gallery and camera pictures pass through a crop screen
 * before the chosen trace screen opens.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FileUtils;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.adapters.HorizontalImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Single screen listing every category row; the selection fields below carry state between a tap
 * and the asynchronous subscription or crop results that finish handling it.
 */
public class DrawingListActivity extends AppCompatActivity {

    ImageView img_back;
    RelativeLayout rel_help;
    /**
     * Content URI of the file the camera writes to; kept as a field because the TakePicture result
     * only reports success, so the crop step reads the location from here.
     */
    Uri cameraImageUri;
    private RecyclerView rvBirds, rvAnimal, rvNature, rvPlant, rvFlower, rvEmogi, rvCartoon, rvHand, rvMandala, rvVehicles, rvObject, rvHouse, rvPeople, rvCreative, rvAdvance;
    private RelativeLayout cardGallery, cardCamera;
    TextView sketches_lbl_header;
    private TextView tvSeeMorebirds, tvSeeMoreanimal, tvSeeMorenature, tvSeeMoreplant, tvSeeMoreflower, tvSeeMoreemogi, tvSeeMorecartoon, tvSeeMorehand, tvSeeMoremandala,
            tvSeeMorevehicle, tvSeeMoreobject, tvSeeMorehouse, tvSeeMorePeople, tvSeeMoreCreative, tvSeeMoreAdvance;

    private FavoritesManager favoritesManager;

    /**
     * One list per category row, filled by loadImagesFromAssets and passed by reference to the
     * row's adapter, so the adapters show whatever these lists hold.
     */
    private List<DrawingImage> BirdsList = new ArrayList<>(),
            NatureList = new ArrayList<>(),
            AnimalList = new ArrayList<>(),
            PlantList = new ArrayList<>(),
            FlowerList = new ArrayList<>(),
            EmogiList = new ArrayList<>(),
            CartoonList = new ArrayList<>(),
            HandList = new ArrayList<>(),
            MandalaList = new ArrayList<>(),
            VehicleList = new ArrayList<>(),
            ObjectList = new ArrayList<>(),
            HouseList = new ArrayList<>(),
            PeopleList = new ArrayList<>(),
            CreativeList = new ArrayList<>(),
            AdvanceList = new ArrayList<>();

    /**
     * action_name decides NextScreen's route: the trace mode constant normally, or BACK_SCREEN
     * once back has been pressed, which turns NextScreen into a finish.
     */
    String action_name = AppConstants.TraceDirect, BACK_SCREEN = "back";
    /**
     * Details of the item being acted on; they must be set before SubscriptionProcess or
     * RewardSuccess runs, since those read them after the subscription screen returns.
     */
    String selectedImageCategory = "", selectedImageName = "", selectedImagePath = "", selectedImageFolder = "", actionName = "";

    DrawingImage selectedImageData;
    int selectedImagePosition;


    SQLiteRewardQueries sqlite_reward_queries;


    /**
     * Holds only the adapter created last by setupAdapter; the full set lives in
     * horizontalAdaptersList.
     */
    public static HorizontalImageAdapter horizontalAdapter;
    /**
     * Static so refreshAllHorizontalAdapters can be called without an instance; setupRecyclerViews
     * clears it first, so a new instance of this screen replaces the previous set instead of
     * adding to it.
     */
    public static List<HorizontalImageAdapter> horizontalAdaptersList = new ArrayList<>();

    /**
     * actionName values that tell RewardSuccess and SubscriptionProcess whether the pending item
     * should be opened or favourited.
     */
    String SHOW_ACTION = "show_sketch", FAVOURITE_ACTION = "do_favourite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_list);

        // The interstitial manager is created up front so BackProcess can use it on the first back
        // press.
        LoadInterstitialAd();

        sqlite_reward_queries = new SQLiteRewardQueries(this);
        // The database is opened before the rows are built, because item clicks query it for
        // unlocked sketches.
        sqlite_reward_queries.openDatabase();

        initViews();

        // Lists must be filled before setupRecyclerViews hands them to the adapters; the adapters
        // are given the same list objects.
        loadImagesFromAssets();

        setupRecyclerViews();

        setupClickListeners();

        // Back gestures and the toolbar back button both end in BackProcess, which routes through
        // the interstitial manager before finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });

    }


    private void initViews() {
        favoritesManager = FavoritesManager.getInstance(this);

        rel_help = findViewById(R.id.rel_help);
        sketches_lbl_header = findViewById(R.id.sketches_lbl_header);
        img_back = findViewById(R.id.img_tool_back);
        rvBirds = findViewById(R.id.rvBirds);
        rvAnimal = findViewById(R.id.rvAnimal);
        rvNature = findViewById(R.id.rvNatures);
        rvPlant = findViewById(R.id.rvplant);
        rvFlower = findViewById(R.id.rvflower);
        rvEmogi = findViewById(R.id.rvemogi);
        rvCartoon = findViewById(R.id.rvcartoon);
        rvHand = findViewById(R.id.rvhand);
        rvMandala = findViewById(R.id.rvmandala);
        rvVehicles = findViewById(R.id.rvvehicles);
        rvObject = findViewById(R.id.rvObject);
        rvHouse = findViewById(R.id.rvhouse);
        rvPeople = findViewById(R.id.rvPeople);
        rvCreative = findViewById(R.id.rvCreative);
        rvAdvance = findViewById(R.id.rvAdvance);

        cardGallery = findViewById(R.id.cardGallery);
        cardCamera = findViewById(R.id.cardCamera);

        tvSeeMorebirds = findViewById(R.id.tvSeeMorebirds);
        tvSeeMoreanimal = findViewById(R.id.tvSeeMoreanimal);
        tvSeeMorenature = findViewById(R.id.tvSeeMorenatures);
        tvSeeMoreplant = findViewById(R.id.tvSeeMoreplant);
        tvSeeMoreflower = findViewById(R.id.tvSeeMoreflower);
        tvSeeMoreemogi = findViewById(R.id.tvSeeMoreemogi);
        tvSeeMorecartoon = findViewById(R.id.tvSeeMorecartoon);
        tvSeeMorehand = findViewById(R.id.tvSeeMorehand);
        tvSeeMoremandala = findViewById(R.id.tvSeeMoremandala);
        tvSeeMorevehicle = findViewById(R.id.tvSeeMorevehicles);
        tvSeeMoreobject = findViewById(R.id.tvSeeMoreobject);
        tvSeeMorehouse = findViewById(R.id.tvSeeMorehouse);
        tvSeeMorePeople = findViewById(R.id.tvSeeMorePeople);
        tvSeeMoreCreative = findViewById(R.id.tvSeeMoreCreative);
        tvSeeMoreAdvance = findViewById(R.id.tvSeeMoreAdvance);


    }

    private void setupClickListeners() {

        // The header text follows the global trace mode chosen before this screen opened.
        if (AppConstants.TraceDirect.equals(AppConstants.selected_id)) {
            sketches_lbl_header.setText(R.string.lbl_header_sketch_drawing);
        } else {
            sketches_lbl_header.setText(R.string.lbl_header_trace_drawing);
        }

        rel_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                    HelpScreen();
                } else {
                    TraceHelpScreen();
                }
            }
        });

        cardGallery.setOnClickListener(v -> {
            PickImageProcess();
        });

        cardCamera.setOnClickListener(v -> {
            CaptureImageProcess();
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the toolbar arrow through the dispatcher so it gets the same BackProcess
                // handling as a system back.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Each "see more" link opens the detail screen with a category key and the tab index of
        // its row, numbered 0 to 14 in the order the rows are laid out.
        tvSeeMorebirds.setOnClickListener(v -> openCategoryDetail("Birds_insects", 0));
        tvSeeMoreanimal.setOnClickListener(v -> openCategoryDetail("Animal", 1));
        tvSeeMorenature.setOnClickListener(v -> openCategoryDetail("Natures", 2));
        tvSeeMoreplant.setOnClickListener(v -> openCategoryDetail("Plant_leaves", 3));
        tvSeeMoreflower.setOnClickListener(v -> openCategoryDetail("Flower", 4));
        tvSeeMoreemogi.setOnClickListener(v -> openCategoryDetail("Emogi_anim", 5));
        tvSeeMorecartoon.setOnClickListener(v -> openCategoryDetail("Cartoon", 6));
        tvSeeMorehand.setOnClickListener(v -> openCategoryDetail("Handgesture", 7));
        tvSeeMoremandala.setOnClickListener(v -> openCategoryDetail("Mandala", 8));
        tvSeeMorevehicle.setOnClickListener(v -> openCategoryDetail("Vehicles", 9));
        tvSeeMoreobject.setOnClickListener(v -> openCategoryDetail("Utils", 10));
        tvSeeMorehouse.setOnClickListener(v -> openCategoryDetail("House_furniture", 11));
        tvSeeMorePeople.setOnClickListener(v -> openCategoryDetail("People_pets", 12));
        tvSeeMoreCreative.setOnClickListener(v -> openCategoryDetail("Creative", 13));
        tvSeeMoreAdvance.setOnClickListener(v -> openCategoryDetail("Advance", 14));


    }

    private void PickImageProcess() {
        // The folder tag is set before launching so the trace screen later knows the image came
        // from the gallery.
        selectedImageFolder = "Gallery";
        pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    private void CaptureImageProcess() {
        try {
            selectedImageFolder = "Camera";
            // Builds a unique file name such as IMG_ followed by the yyyyMMdd_HHmmss stamp and
            // .jpg in the app's external Pictures folder, so successive captures do not overwrite
            // each other.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp + ".jpg");
            // The camera app can only write through a content URI, so the file is exposed via the
            // app's FileProvider authority, the package name plus ".provider"; if that authority
            // is not declared, getUriForFile throws and the catch shows a toast.
            cameraImageUri = FileProvider.getUriForFile(DrawingListActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile);

            takePictureLauncher.launch(cameraImageUri);

        } catch (Exception e) {
            // Any failure while preparing the file or launching the camera ends here with a short
            // message, leaving the screen unchanged.
            e.printStackTrace();
            Toast.makeText(DrawingListActivity.this, "Camera error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launchers are registered as field initializers so registration happens before the activity
     * starts, which the Activity Result API requires.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // A null URI means the picker was closed without a choice.
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    launchCrop(uri);
                } else {
                    Toast.makeText(DrawingListActivity.this, "No image selected!", Toast.LENGTH_SHORT).show();
                    Log.d("PhotoPicker", "No media selected");
                }
            });

    private final ActivityResultLauncher<Uri> takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
                // Both checks are needed: success is false when the user cancels, and the URI
                // field could be unset if no capture was prepared.
                if (success && cameraImageUri != null) {
                    Log.d("Camera", "Image saved at: " + cameraImageUri);
                    launchCrop(cameraImageUri);
                } else {
                    Log.e("Camera", "Capture failed or cancelled");
                }
            });

    /**
     * Last step for gallery and camera images: a successful crop yields a content URI that is
     * turned into a path and forwarded to the trace screen for the current mode.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropImageLauncher = registerForActivityResult(
            new CropImageContract(),
            result -> {
                if (result.isSuccessful()) {
                    Uri resultUri = result.getUriContent();
                    if (resultUri != null) {
                        Log.d("UCrop", "Cropped URI: " + resultUri);
                        // FileUtils is constructed here before the static getPath call; the
                        // instance itself is not kept.
                        new FileUtils(DrawingListActivity.this);
                        selectedImagePath = FileUtils.getPath(resultUri);
                        // action_name is reset to the mode constant so NextScreen opens a trace
                        // screen rather than taking the back route.
                        action_name = (AppConstants.selected_id.equals(AppConstants.TraceDirect) ? AppConstants.TraceDirect : AppConstants.TracePaper);
                        NextScreen();
                    }
                } else {
                    // A cancelled or failed crop only prints the error, if any; nothing else
                    // changes.
                    Exception error = result.getError();
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            });

    private void launchCrop(Uri sourceUri) {
        // Crop screen styling: black toolbar and background with white menu text and icons,
        // guidelines shown, rotation allowed and flipping disabled.
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityBackgroundColor = ContextCompat.getColor(this, R.color.black);
        options.activityMenuTextColor = ContextCompat.getColor(this, R.color.white);
        options.activityMenuIconColor = ContextCompat.getColor(this, R.color.white);
        options.activityTitle = "Crop Image";
        options.toolbarColor = ContextCompat.getColor(this, R.color.black);
        options.allowRotation = true;
        options.allowFlipping = false;

        CropImageContractOptions contractOptions = new CropImageContractOptions(sourceUri, options);
        cropImageLauncher.launch(contractOptions);
    }


    private void HelpScreen() {
        // Clears the splash flag so the help screen knows it was opened from here rather than from
        // the splash flow.
        EUGeneralHelper.is_help_from_splash = false;
        Intent nextScreen = new Intent(this, SketchHelpActivity.class);
        startActivity(nextScreen);
    }

    private void TraceHelpScreen() {
        Intent nextScreen = new Intent(this, TraceHelpActivity.class);
        startActivity(nextScreen);

    }

    /**
     * Opens the paper tracing screen with the image path and its source tag, which is "Assets",
     * "Gallery" or "Camera" depending on how the image was chosen.
     */
    private void TracePaperScreen() {
        Intent nextScreen = new Intent(this, TracePaperActivity.class);
        nextScreen.putExtra("ImagePath", selectedImagePath);
        nextScreen.putExtra("ImageFolder", selectedImageFolder);
        startActivity(nextScreen);

    }

    /**
     * Same extras as TracePaperScreen, but for the camera-based direct trace mode.
     */
    private void TraceDrawingScreen() {
        Intent nextScreen = new Intent(this, CameraActivity.class);
        nextScreen.putExtra("ImagePath", selectedImagePath);
        nextScreen.putExtra("ImageFolder", selectedImageFolder);
        startActivity(nextScreen);
    }


    private void openCategoryDetail(String category, int selectedTab) {
        Intent intent = new Intent(this, CategoryDetailActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("selectedTab", selectedTab);
        startActivity(intent);
    }


    /**
     * Each folder name is both the asset directory listed and the prefix that makes an
     * asset-relative path, e.g. file bird1.png in Birds_insects becomes "Birds_insects/bird1.png";
     * the second argument is the category label stored with each item. All folders share one try
     * block, so an IOException on one folder skips the folders after it, leaving their lists empty
     * and their rows blank.
     */
    private void loadImagesFromAssets() {
        AssetManager assetManager = getAssets();
        try {
            String[] BirdsArray = assetManager.list("Birds_insects");
            if (BirdsArray != null) {
                for (String image : BirdsArray) {
                    BirdsList.add(new DrawingImage("Birds_insects/" + image, "Birds & Insects"));
                }
            }

            String[] AnimalArray = assetManager.list("Animal");
            if (AnimalArray != null) {
                for (String image : AnimalArray) {
                    AnimalList.add(new DrawingImage("Animal/" + image, "Animal"));
                }
            }

            String[] NatureArray = assetManager.list("Natures");
            if (NatureArray != null) {
                for (String image : NatureArray) {
                    NatureList.add(new DrawingImage("Natures/" + image, "Natures"));
                }
            }

            String[] PlantArray = assetManager.list("Plant_leaves");
            if (PlantArray != null) {
                for (String image : PlantArray) {
                    PlantList.add(new DrawingImage("Plant_leaves/" + image, "Plant & Tree & Leaves"));
                }
            }

            String[] FlowerArray = assetManager.list("Flower");
            if (FlowerArray != null) {
                for (String image : FlowerArray) {
                    FlowerList.add(new DrawingImage("Flower/" + image, "Flower"));
                }
            }

            String[] EmogiArray = assetManager.list("Emogi_anim");
            if (EmogiArray != null) {
                for (String image : EmogiArray) {
                    EmogiList.add(new DrawingImage("Emogi_anim/" + image, "Emogi & anime"));
                }
            }

            String[] CartoonArray = assetManager.list("Cartoon");
            if (CartoonArray != null) {
                for (String image : CartoonArray) {
                    CartoonList.add(new DrawingImage("Cartoon/" + image, "Cartoon"));
                }
            }

            String[] HandArray = assetManager.list("Handgesture");
            if (HandArray != null) {
                for (String image : HandArray) {
                    HandList.add(new DrawingImage("Handgesture/" + image, "Handgesture"));
                }
            }

            String[] MandalaArray = assetManager.list("Mandala");
            if (MandalaArray != null) {
                for (String image : MandalaArray) {
                    MandalaList.add(new DrawingImage("Mandala/" + image, "Mandala"));
                }
            }

            String[] VehicleArray = assetManager.list("Vehicles");
            if (VehicleArray != null) {
                for (String image : VehicleArray) {
                    VehicleList.add(new DrawingImage("Vehicles/" + image, "Vehicles"));
                }
            }

            String[] ObectArray = assetManager.list("Utils");
            if (ObectArray != null) {
                for (String image : ObectArray) {
                    ObjectList.add(new DrawingImage("Utils/" + image, "Utils"));
                }
            }

            String[] HouseArray = assetManager.list("House_furniture");
            if (HouseArray != null) {
                for (String image : HouseArray) {
                    HouseList.add(new DrawingImage("House_furniture/" + image, "House & Furniture"));
                }
            }

            String[] PeopleArray = assetManager.list("People_pets");
            if (PeopleArray != null) {
                for (String image : PeopleArray) {
                    PeopleList.add(new DrawingImage("People_pets/" + image, "People & Pets"));
                }
            }

            String[] CreativeArray = assetManager.list("Creative_fun");
            if (CreativeArray != null) {
                for (String image : CreativeArray) {
                    CreativeList.add(new DrawingImage("Creative_fun/" + image, "Creative"));
                }
            }

            String[] AdvanceArray = assetManager.list("Advance_sketch");
            if (AdvanceArray != null) {
                for (String image : AdvanceArray) {
                    AdvanceList.add(new DrawingImage("Advance_sketch/" + image, "Advance_sketch"));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading images from assets", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupRecyclerViews() {

        // Clearing first keeps the static list to exactly the adapters created by this call.
        horizontalAdaptersList.clear();

        setupAdapter(rvBirds, BirdsList);
        setupAdapter(rvAnimal, AnimalList);
        setupAdapter(rvNature, NatureList);
        setupAdapter(rvPlant, PlantList);
        setupAdapter(rvFlower, FlowerList);
        setupAdapter(rvEmogi, EmogiList);
        setupAdapter(rvCartoon, CartoonList);
        setupAdapter(rvHand, HandList);
        setupAdapter(rvMandala, MandalaList);
        setupAdapter(rvVehicles, VehicleList);
        setupAdapter(rvObject, ObjectList);
        setupAdapter(rvHouse, HouseList);
        setupAdapter(rvPeople, PeopleList);
        setupAdapter(rvCreative, CreativeList);
        setupAdapter(rvAdvance, AdvanceList);
    }


    private void setupAdapter(RecyclerView recyclerView, List<DrawingImage> imageList) {
        // Each call creates a new adapter bound to the given list and a horizontal, non-reversed
        // layout.
        horizontalAdapter = new HorizontalImageAdapter(this, imageList);

        horizontalAdaptersList.add(horizontalAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(horizontalAdapter);

        horizontalAdapter.setOnItemClickListener(new HorizontalImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DrawingImage itemData) {
                // Records the whole selection first, because the subscription path returns later
                // and RewardSuccess reads these fields to finish the action.
                actionName = SHOW_ACTION;
                action_name = (AppConstants.selected_id.equals(AppConstants.TraceDirect) ? AppConstants.TraceDirect : AppConstants.TracePaper);
                selectedImageFolder = "Assets";
                selectedImageData = itemData;
                selectedImageCategory = itemData.getCategory();
                selectedImagePath = itemData.getImagePath();
                selectedImagePosition = position;
                // The name combines a constant prefix with the row position, so names repeat
                // across rows and only the category tells them apart in the reward table; e.g.
                // position 3 in the Animal row gives SKETCH_NAME + 3 under the item's category.
                selectedImageName = AppConstants.SKETCH_NAME + position;

                // Positions 0 and 1 of every row open directly; from position 2 onward the reward
                // table is checked and, if the sketch is absent, the subscription flow starts
                // instead.
                if (position > 1) {  // items after the first two must be unlocked
                    boolean isSketchExist = sqlite_reward_queries.CheckImageExist(selectedImageCategory, selectedImageName);
                    if (isSketchExist) {
                        NextScreen();
                    } else {
                        SubscriptionProcess();
                    }
                } else {
                    NextScreen();
                }
            }
        });

        horizontalAdapter.setOnFavoriteClickListener(new HorizontalImageAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position, DrawingImage imageData) {
                actionName = FAVOURITE_ACTION;
                selectedImageData = imageData;
                selectedImageCategory = imageData.getCategory();
                selectedImagePosition = position;
                selectedImageName = AppConstants.SKETCH_NAME + position;

                // Removing a favourite is never gated; only adding one to an item at position 2 or
                // later requires it to be unlocked first.
                if (favoritesManager.isFavorite(selectedImageData.getImagePath())) {
                    favoritesManager.removeFavorite(selectedImageData.getImagePath());
                    Toast.makeText(DrawingListActivity.this, "Removed from favorites!", Toast.LENGTH_SHORT).show();
                    RefreshAdapters();
                } else {
                    if (position > 1) {   // items after the first two must be unlocked
                        boolean isSketchExist = sqlite_reward_queries.CheckImageExist(selectedImageCategory, selectedImageName);
                        if (isSketchExist) {
                            DoFavouriteProcess();
                        } else {
                            SubscriptionProcess();
                        }
                    } else {
                        DoFavouriteProcess();
                    }
                }
            }
        });
    }

    private void SubscriptionProcess() {
        // Offline users get an information dialog and nothing else. Online users with the ad
        // purchase flag get the unlock recorded immediately via RewardSuccess; Play users
        // otherwise see the subscription screen with a feature message matching the pending
        // action; all others get the store dialog.
        if (!EUGeneralClass.isOnline(DrawingListActivity.this)) {
            ShowInfoDialog(getResources().getString(R.string.lbl_no_internet_header), getResources().getString(R.string.lbl_no_internet_message));
        } else {
            if (!FireBaseInitializeApp.IsAdPurchased()) {
                if (FireBaseInitializeApp.IsGooglePlayUser()) {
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
        }
    }

    private void ShowInfoDialog(String header, String message) {
        long clickTime = System.currentTimeMillis();
        // Debounce against the shared AppConstants.lastClickTime: a second call 600 ms after the
        // previous shown dialog returns without showing, one 1200 ms later shows a new dialog.
        if (clickTime - AppConstants.lastClickTime < 1000) {
            return;
        }
        AppConstants.lastClickTime = clickTime;

        Dialog conform_dialog = new Dialog(DrawingListActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        // The layout has two buttons, but this dialog is a single-button notice, so the cancel
        // button is hidden.
        btn_no.setVisibility(View.GONE);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(getResources().getString(R.string.lbl_okay));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private final ActivityResultLauncher<Intent> subscriptionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result with one of the success extras continues the pending action; a
                // cancel or a result with neither extra leaves the item locked and nothing
                // happens.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    boolean isRewardSuccess = false, isPurchaseSuccess = false;
                    if (data != null) {
                        isRewardSuccess = data.getBooleanExtra("REWARD_SUCCESS", false);
                        isPurchaseSuccess = data.getBooleanExtra("PURCHASE_SUCCESS", false);
                    }
                    // A purchase also hides the banner container before unlocking, whereas a
                    // reward only unlocks the item.
                    if (isPurchaseSuccess) {
                        HideViews();
                        RewardSuccess();
                    } else if (isRewardSuccess) {
                        RewardSuccess();
                    }
                }
            });

    private void SubscriptionScreen() {
        // The global flag tells the subscription screen it was opened for a reward, so it can
        // report REWARD_SUCCESS back through the result.
        EUGeneralHelper.is_from_reward = true;
        Intent nextScreen = new Intent(this, SubscriptionActivity.class);
        subscriptionLauncher.launch(nextScreen);
    }

    private void RewardSuccess() {
        // Stores the unlock under the pending category, name and position, so the next click on
        // that item passes the CheckImageExist test; adapters are then refreshed before the stored
        // action continues.
        sqlite_reward_queries.InsertRewardData(selectedImageCategory, selectedImageName, selectedImagePosition);
        RefreshAdapters();
        if (actionName.equalsIgnoreCase(SHOW_ACTION)) {
            NextScreen();
        } else if (actionName.equalsIgnoreCase(FAVOURITE_ACTION)) {
            DoFavouriteProcess();
        }
    }

    private void DoFavouriteProcess() {
        // Uses the asset path as the favourite key, the same key the removal branch checks.
        favoritesManager.addFavorite(selectedImageData.getImagePath());
        Toast.makeText(DrawingListActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
        RefreshAdapters();
    }

    private void NextScreen() {
        // Once back has been pressed, action_name is BACK_SCREEN and this finishes the screen
        // instead of opening a trace screen. If the global mode matches neither trace constant,
        // nothing opens.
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

    /**
     * Re-binds every row currently registered, so unlock and favourite icons update after any
     * change; public so other screens can trigger the same refresh.
     */
    public static void refreshAllHorizontalAdapters() {
        if (horizontalAdaptersList != null) {
            for (HorizontalImageAdapter adapter : horizontalAdaptersList) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void RefreshAdapters() {
        refreshAllHorizontalAdapters();
    }
    //////////////////////  Ads Process  ///////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the screen returns to
        // the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        AdsProcess();
    }

    private void AdsProcess() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void HideViews() {
        // Hides the same ad_layout container that LoadBannerAd fills.
        AdNetworkClass.HideAdLayout(findViewById(R.id.ad_layout));
    }


    MyInterstitialAdsManager interstitialAdManager;

    private void LoadInterstitialAd() {
        // Both the success and failure callbacks finish the screen, so back navigation completes
        // whatever the ad outcome.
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

    private void BackProcess() {
        // Switches NextScreen to its back route before anything else runs.
        action_name = BACK_SCREEN;
        if (interstitialAdManager != null) {
            // BackScreen is called before the interstitial is requested, and the manager's
            // callbacks call BackScreen again once the ad flow ends.
            BackScreen();
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // Suppresses the window transition so leaving the screen has no animation.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the global flag that allows an app-open ad after leaving this screen, then finishes
        // without a transition animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

}
