/*
 * Shows a catalogue of fifteen image categories, each in its own horizontal list, and passes the
 * chosen picture on to a tracing screen. A picture can come from a tapped asset thumbnail, from
 * the system photo picker, or from a new camera photo, and the last two go through a crop step
 * first. Each path sets SelectedImagePath and SelectedImageFolder and then calls NextScreen, which
 * picks CameraActivity or TracePaperActivity from the shared AppConstants.selected_id mode. A back
 * press may show an interstitial ad before the activity finishes, and a banner ad is requested on
 * each resume when the ad conditions hold.
 */
package com.obmetra.globle.tracesketch.rp;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.obmetra.globle.tracesketch.rp.activities.CameraActivity;
import com.obmetra.globle.tracesketch.rp.activities.TraceHelpActivity;
import com.obmetra.globle.tracesketch.rp.activities.TracePaperActivity;
import com.obmetra.globle.tracesketch.rp.adapters.HorizontalImageAdapter;
import com.obmetra.globle.tracesketch.rp.appads.AdNetworkClass;
import com.obmetra.globle.tracesketch.rp.appads.MyInterstitialAdsManager;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrawingListActivity extends AppCompatActivity {

    /**
     * Path and source label of the image handed to the next screen. The folder is "Gallery",
     * "Camera" or "Assets" depending on how the image was chosen, and both values are sent as the
     * ImagePath and ImageFolder extras.
     */
    String SelectedImagePath, SelectedImageFolder;

    ImageView img_back;
    TextView sketches_lbl_header;
    RelativeLayout rel_help;

    /**
     * Recycler views, see-more labels and the lists below pair up by category in the same order as
     * the tab indexes 0 to 14 used in setupClickListeners.
     */
    private RecyclerView rvBirds, rvAnimal, rvNature, rvPlant, rvFlower, rvEmogi, rvCartoon, rvHand, rvMandala, rvVehicles, rvObject, rvHouse, rvPeople, rvCreative, rvAdvance;
    private TextView tvSeeMorebirds, tvSeeMoreanimal, tvSeeMorenature, tvSeeMoreplant, tvSeeMoreflower, tvSeeMoreemogi, tvSeeMorecartoon, tvSeeMorehand, tvSeeMoremandala, tvSeeMorevehicle, tvSeeMoreobject, tvSeeMorehouse, tvSeeMorePeople, tvSeeMoreCreative, tvSeeMoreAdvance;

    private RelativeLayout cardGallery, cardCamera;

    /**
     * One list per category, filled once from assets in onCreate before setupRecyclerViews gives
     * them to the adapters.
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
    private List<DrawingImage> VehicleList = new ArrayList<>();
    private List<DrawingImage> ObjectList = new ArrayList<>();
    private List<DrawingImage> HouseList = new ArrayList<>();
    private List<DrawingImage> PeopleList = new ArrayList<>();
    private List<DrawingImage> CreativeList = new ArrayList<>();
    private List<DrawingImage> AdvanceList = new ArrayList<>();

    /**
     * action_name starts as TraceDirect. It becomes TraceDirect or TracePaper when an image is
     * chosen, and BACK_SCREEN ("back") when back is pressed. NextScreen compares it
     * case-insensitively against BACK_SCREEN.
     */
    String action_name = AppConstants.TraceDirect, BACK_SCREEN = "back";

    MyInterstitialAdsManager interstitialAdManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_list);

        // initViews must run first because the later setup methods dereference the view fields.
        // Assets load before setupRecyclerViews so the adapters receive filled lists.
        // LoadInterstitialAd creates the manager that onBackPressed checks.
        initViews();
        loadImagesFromAssets();
        setupRecyclerViews();
        setupClickListeners();
        LoadInterstitialAd();
    }

    /**
     * Some layout ids differ in spelling or case from their field names (rvNatures, rvplant,
     * tvSeeMorevehicles), so check the layout when renaming either side.
     */
    private void initViews() {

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

        // The header reflects the mode picked before this screen: the sketch title for TraceDirect
        // and the trace title for any other mode.
        if (AppConstants.selected_id == AppConstants.TraceDirect) {
            sketches_lbl_header.setText(R.string.lbl_header_sketch_drawing);
        } else {
            sketches_lbl_header.setText(R.string.lbl_header_trace_drawing);
        }

        rel_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help destination follows the same mode: SketchHelpActivity for TraceDirect
                // and TraceHelpActivity for any other value.
                if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
                    HelpScreen();
                } else {
                    TraceHelpScreen();
                }
            }
        });

        cardGallery.setOnClickListener(view -> {
            PickImageProcess();
        });

        cardCamera.setOnClickListener(view -> {
            CaptureImageProcess();
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each see-more label opens CategoryDetailActivity with a category key and the tab index
        // of that row. For example, the house label sends "House_furniture" with tab 11.
        tvSeeMorebirds.setOnClickListener(view -> openCategoryDetail("Birds_insects", 0));
        tvSeeMoreanimal.setOnClickListener(view -> openCategoryDetail("Animal", 1));
        tvSeeMorenature.setOnClickListener(view -> openCategoryDetail("Natures", 2));
        tvSeeMoreplant.setOnClickListener(view -> openCategoryDetail("Plant_leaves", 3));
        tvSeeMoreflower.setOnClickListener(view -> openCategoryDetail("Flower", 4));
        tvSeeMoreemogi.setOnClickListener(view -> openCategoryDetail("Emogi_anim", 5));
        tvSeeMorecartoon.setOnClickListener(view -> openCategoryDetail("Cartoon", 6));
        tvSeeMorehand.setOnClickListener(view -> openCategoryDetail("Handgesture", 7));
        tvSeeMoremandala.setOnClickListener(view -> openCategoryDetail("Mandala", 8));
        tvSeeMorevehicle.setOnClickListener(view -> openCategoryDetail("Vehicles", 9));
        tvSeeMoreobject.setOnClickListener(view -> openCategoryDetail("Utils", 10));
        tvSeeMorehouse.setOnClickListener(view -> openCategoryDetail("House_furniture", 11));
        tvSeeMorePeople.setOnClickListener(view -> openCategoryDetail("People_pets", 12));
        tvSeeMoreCreative.setOnClickListener(view -> openCategoryDetail("Creative", 13));
        tvSeeMoreAdvance.setOnClickListener(view -> openCategoryDetail("Advance", 14));
    }

    private void PickImageProcess() {
        // The folder label is set before launching so it is already in place when the crop result
        // later calls NextScreen.
        SelectedImageFolder = "Gallery";
        // ImageOnly limits the picker to images; the chosen URI arrives in pickImageLauncher's
        // callback.
        pickImageLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    /**
     * Creates a target file, wraps it in a content URI and hands that URI to the camera app, which
     * writes the photo there.
     */
    private void CaptureImageProcess() {
        try {
            SelectedImageFolder = "Camera";

            // Save the photo in the app's external pictures directory
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // getExternalFilesDir is app-specific storage, so writing there needs no storage
            // permission. The yyyyMMdd_HHmmss stamp makes names unique only per second, so two
            // captures within the same second share a file name.
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp + ".jpg");

            // Get URI using FileProvider
            cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);

            // Launch camera with this URI
            takePictureLauncher.launch(cameraImageUri);

        } catch (Exception e) {
            // Any failure here, such as FileProvider rejecting an authority that matches no
            // declared provider, is shown as a toast, and the camera is not launched.
            e.printStackTrace();
            Toast.makeText(this, "Camera error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The launchers are field initializers because AndroidX requires registerForActivityResult
     * before the activity reaches STARTED; registering later, for instance inside a click handler,
     * throws. A null URI means the user left the picker without choosing.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            launchCrop(uri);
        } else {
            Toast.makeText(this, "No image selected!", Toast.LENGTH_SHORT).show();
            Log.d("PhotoPicker", "No media selected");
        }
    });

    /**
     * Kept in a field because TakePicture returns only a boolean, so the callback reads the target
     * URI back from here.
     */
    Uri cameraImageUri;

    private final ActivityResultLauncher<Uri> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
        // On cancel or failure nothing is cropped, and only a log line is written; unlike the
        // picker path, no toast is shown.
        if (success && cameraImageUri != null) {
            Log.d("Camera", "Image saved at: " + cameraImageUri);
            launchCrop(cameraImageUri);
        } else {
            Log.e("Camera", "Capture failed or cancelled");
        }
    });

    /**
     * The picker and camera paths both end here. The options give a black toolbar and background
     * with white menu text and icons, visible guidelines, rotation allowed and flipping disabled.
     */
    private void launchCrop(Uri uri) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.guidelines = CropImageView.Guidelines.ON;
        cropImageOptions.activityBackgroundColor = ContextCompat.getColor(this, R.color.black);
        cropImageOptions.activityMenuTextColor = ContextCompat.getColor(this, R.color.white);
        cropImageOptions.activityMenuIconColor = ContextCompat.getColor(this, R.color.white);
        cropImageOptions.activityTitle = "Crop Image";
        cropImageOptions.toolbarColor = ContextCompat.getColor(this, R.color.black);
        cropImageOptions.allowRotation = true;
        cropImageOptions.allowFlipping = false;

        CropImageContractOptions cropOptions = new CropImageContractOptions(uri, cropImageOptions);
        cropImageLauncher.launch(cropOptions);
    }

    /**
     * On success with a content URI, the crop result is turned into a file path, the mode is
     * recorded and the next screen opens. A successful result with a null URI does nothing, and an
     * error only prints its stack trace.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
            registerForActivityResult(new CropImageContract(), result -> {
                if (result.isSuccessful()) {
                    Uri uriContent = result.getUriContent();
                    if (uriContent != null) {
                        Log.d("UCrop", "Cropped URI: " + uriContent);
                        // A FileUtils instance is built with this activity immediately before the
                        // static getPath call and is not kept; keep this order when editing.
                        new FileUtils(this);

                        SelectedImagePath = FileUtils.getPath(uriContent);

                        // Recomputed here because an earlier back press may have left action_name
                        // as BACK_SCREEN. That would make NextScreen finish the activity instead
                        // of opening a tracing screen.
                        action_name = AppConstants.selected_id.equals(AppConstants.TraceDirect) ? AppConstants.TraceDirect : AppConstants.TracePaper;

                        NextScreen();
                    }
                } else if (result.getError() != null) {
                    result.getError().printStackTrace();
                }
            });

    /**
     * The back keyword wins first, then the mode decides the screen. If selected_id is neither
     * TraceDirect nor TracePaper, no screen opens.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK_SCREEN)) {
            BackScreen();
        } else if (AppConstants.selected_id.equals(AppConstants.TraceDirect)) {
            TraceDrawingScreen();
        } else if (AppConstants.selected_id.equals(AppConstants.TracePaper)) {
            TracePaperScreen();
        }
    }

    private void HelpScreen() {
        EUGeneralHelper.is_help_from_splash = false;
        Intent intent = new Intent(this, SketchHelpActivity.class);
        startActivity(intent);
    }

    private void TraceHelpScreen() {
        Intent intent = new Intent(this, TraceHelpActivity.class);
        startActivity(intent);
    }

    /**
     * TracePaper mode goes to TracePaperActivity and TraceDirect mode goes to CameraActivity; both
     * receive the same two extras.
     */
    private void TracePaperScreen() {
        Intent intent = new Intent(this, TracePaperActivity.class);
        intent.putExtra("ImagePath", SelectedImagePath);
        intent.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(intent);
    }

    private void TraceDrawingScreen() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("ImagePath", SelectedImagePath);
        intent.putExtra("ImageFolder", SelectedImageFolder);
        startActivity(intent);
    }

    /**
     * The extra keys "category" and "selectedTab" must match what CategoryDetailActivity reads.
     */
    private void openCategoryDetail(String category, int selectedTab) {
        Intent intent = new Intent(DrawingListActivity.this, CategoryDetailActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("selectedTab", selectedTab);
        startActivity(intent);
    }

    /**
     * Each block lists one asset folder and stores a "folder/filename" path with a display label;
     * the null checks skip a folder whose listing comes back null. All blocks share one try, so an
     * IOException in any list call skips every category after it, leaving those rows empty, and
     * shows a single toast.
     */
    private void loadImagesFromAssets() {
        AssetManager assetManager = getAssets();
        try {
            String[] Birdsfiles = assetManager.list("Birds_insects");
            if (Birdsfiles != null) {
                for (String filename : Birdsfiles) {
                    // For example, a file "owl.png" in Birds_insects becomes the path
                    // "Birds_insects/owl.png" with the label "Birds & Insects". The path stays
                    // relative to assets, which is why thumbnail picks report the folder as
                    // "Assets".
                    BirdsList.add(new DrawingImage("Birds_insects/" + filename, "Birds & Insects"));
                }
            }

            String[] Animal = assetManager.list("Animal");
            if (Animal != null) {
                for (String filename : Animal) {
                    AnimalList.add(new DrawingImage("Animal/" + filename, "Animal"));
                }
            }

            String[] Nature = assetManager.list("Natures");
            if (Nature != null) {
                for (String fName : Nature) {
                    NatureList.add(new DrawingImage("Natures/" + fName, "Natures"));
                }
            }

            String[] Plant = assetManager.list("Plant_leaves");
            if (Plant != null) {
                for (String fName : Plant) {
                    PlantList.add(new DrawingImage("Plant_leaves/" + fName, "Plant & Tree & Leaves"));
                }
            }

            String[] Flower = assetManager.list("Flower");
            if (Flower != null) {
                for (String fName : Flower) {
                    FlowerList.add(new DrawingImage("Flower/" + fName, "Flower"));
                }
            }

            String[] Emogi = assetManager.list("Emogi_anim");
            if (Emogi != null) {
                for (String fName : Emogi) {
                    EmogiList.add(new DrawingImage("Emogi_anim/" + fName, "Emogi & anime"));
                }
            }

            String[] Cartoon = assetManager.list("Cartoon");
            if (Cartoon != null) {
                for (String fName : Cartoon) {
                    CartoonList.add(new DrawingImage("Cartoon/" + fName, "Cartoon"));
                }
            }

            String[] Hand = assetManager.list("Handgesture");
            if (Hand != null) {
                for (String fName : Hand) {
                    HandList.add(new DrawingImage("Handgesture/" + fName, "Handgesture"));
                }
            }

            String[] Mandala = assetManager.list("Mandala");
            if (Mandala != null) {
                for (String fName : Mandala) {
                    MandalaList.add(new DrawingImage("Mandala/" + fName, "Mandala"));
                }
            }

            String[] Vehicle = assetManager.list("Vehicles");
            if (Vehicle != null) {
                for (String fName : Vehicle) {
                    VehicleList.add(new DrawingImage("Vehicles/" + fName, "Vehicles"));
                }
            }

            String[] Object = assetManager.list("Utils");
            if (Object != null) {
                for (String fName : Object) {
                    ObjectList.add(new DrawingImage("Utils/" + fName, "Utils"));
                }
            }

            String[] House = assetManager.list("House_furniture");
            if (House != null) {
                for (String fName : House) {
                    HouseList.add(new DrawingImage("House_furniture/" + fName, "House & Furniture"));
                }
            }

            String[] People = assetManager.list("People_pets");
            if (People != null) {
                for (String fName : People) {
                    PeopleList.add(new DrawingImage("People_pets/" + fName, "People & Pets"));
                }
            }

            String[] Creative = assetManager.list("Creative_fun");
            if (Creative != null) {
                for (String fName : Creative) {
                    CreativeList.add(new DrawingImage("Creative_fun/" + fName, "Creative"));
                }
            }

            String[] Advance = assetManager.list("Advance_sketch");
            if (Advance != null) {
                for (String fName : Advance) {
                    AdvanceList.add(new DrawingImage("Advance_sketch/" + fName, "Advance_sketch"));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading images from assets", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupRecyclerViews() {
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

    /**
     * Each row gets its own adapter and its own horizontal LinearLayoutManager, because one layout
     * manager cannot serve two RecyclerViews. A thumbnail tap sets the mode, marks the folder as
     * Assets and passes the asset-relative path straight to NextScreen, with no crop step.
     */
    private void setupAdapter(RecyclerView recyclerView, List<DrawingImage> imageList) {
        HorizontalImageAdapter adapter = new HorizontalImageAdapter(this, imageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, image) -> {
            action_name = AppConstants.selected_id.equals(AppConstants.TraceDirect) ? AppConstants.TraceDirect : AppConstants.TracePaper;
            SelectedImageFolder = "Assets";
            SelectedImagePath = image.getImagePath();
            NextScreen();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again after returning from any screen
        // this activity opened.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The banner loads only when no ad purchase is recorded, the device is online, and the
        // FastSave flag GOOGLE_PLAY_STORE_USER_ONLY is true; the flag reads as false when it was
        // never saved.
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            if (EUGeneralClass.isOnline(DrawingListActivity.this)) {
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    AdsProcess();
                }
            }
        }
    }

    private void AdsProcess() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // Both callbacks call BackScreen, so once an ad is shown after a back press, the activity
        // finishes whichever callback fires.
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
        // Marks the exit before anything else; the image-choice paths reset action_name before
        // their own NextScreen call.
        action_name = BACK_SCREEN;

        // The interstitial is tried only when the global flag allows it and both the manager and
        // the static loaded ad exist. Otherwise the activity finishes at once. When the ad is
        // shown, finishing is left to the manager's callbacks.
        if (EUGeneralHelper.is_show_interstitial_ad) {
            if (interstitialAdManager != null && MyInterstitialAdsManager.mInterstitialAd != null) {
                interstitialAdManager.ShowInterstitialAd(this);
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

        // Turns off the transition animation even when the ad path was taken and the activity has
        // not finished yet.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared open-ad flag to true each time this screen closes, then finishes without
        // a transition animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
