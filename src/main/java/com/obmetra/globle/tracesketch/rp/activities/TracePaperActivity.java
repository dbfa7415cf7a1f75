/*
 * Displays a chosen picture on a full-brightness screen, with controls for image opacity, screen
 * brightness, mirror flip, background colour and a lock that freezes touch gestures on the image.
 * onCreate reads the intent extras, loads the bitmap from assets or a file path, attaches
 * MultiTouch and wires every control. The camera and picker helpers launch other apps, and
 * onActivityResult turns the returned or stored URI into the new bitmap. When a mode extra is
 * present, back opens a level dialog that records completion in AppPreferenceManager; otherwise
 * back finishes directly.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.FileUtils;
import com.obmetra.globle.tracesketch.rp.MultiTouch;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TracePaperActivity extends AppCompatActivity {
    /**
     * Current background colour; starts white, is the preselection shown by the colour dialog and
     * changes only on a positive choice there.
     */
    int SelectedColor;
    private Window window;
    private ContentResolver cResolver;
    SeekBar opacity_seekbar, brightness_seekbar;
    RelativeLayout ImageEdit, ImageLock, main_layout, rel_flip;
    ImageView objectImage, img_bg, img_lock;
    /**
     * Request codes matched in onActivityResult; each source has its own code so the results can
     * be told apart.
     */
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = 10012;
    private static final int CAPTURE_IMAGE_REQUEST = 10013;

    /**
     * Orientation codes understood by flip; any other value makes flip return its input unchanged.
     */
    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;

    Bitmap bmOriginal;
    Animation pushanim;
    boolean is_lock = false;
    boolean is_edit_sketch = false;
    /**
     * Latest picked or captured image URI; for the camera it is set before launch, because the
     * capture branch of onActivityResult does not read the result intent.
     */
    Uri selectedImageUri;
    LottieAnimationView animation_view;

    boolean isblack = true;

    int brightness;
    File photoFile = null;
    String mCurrentPhotoPath = null;

    /**
     * A non-null mode makes back open the level dialog instead of leaving directly.
     */
    private String mode;
    /**
     * Level shown in the dialog title and stored by the mark methods; defaults to 1 when the extra
     * is absent.
     */
    private int levelNumber;

    private AppPreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_paper);

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        main_layout = findViewById(R.id.main_layout);

        SelectedColor = ContextCompat.getColor(this, R.color.white);

        rel_flip = findViewById(R.id.rel_flip);
        ImageLock = findViewById(R.id.rel_lock);
        ImageEdit = findViewById(R.id.rel_edit_round);
        opacity_seekbar = findViewById(R.id.alpha_seek);
        brightness_seekbar = findViewById(R.id.brightness_seek);
        img_lock = findViewById(R.id.ic_lock);
        objectImage = findViewById(R.id.objImage);
        img_bg = findViewById(R.id.img_bg);
        animation_view = findViewById(R.id.animation_view);

        prefManager = new AppPreferenceManager(this);

        // Full screen width in pixels, used to derive a size argument for MultiTouch; e.g. 1080 /
        // 3.5 = 308.57, cast to 308.
        int maxwidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        levelNumber = getIntent().getIntExtra("level_number", 1);
        mode = getIntent().getStringExtra("mode");
        // ImagePath and ImageFolder come from the extras bundle; the loading step below needs
        // both.
        String ImagePath = getIntent().getExtras().getString("ImagePath");
        String ImageFolder = getIntent().getExtras().getString("ImageFolder");

        isblack =true;
        main_layout.setBackgroundColor(Color.WHITE);

        window = getWindow();
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // Forces this window to full brightness, matching the seekbar's starting progress of 255
        // out of 255.
        layoutpars.screenBrightness = 1.0F;
        window.setAttributes(layoutpars);

        cResolver = getContentResolver();
        brightness_seekbar.setMax(255);
        brightness_seekbar.setProgress(255);
        brightness_seekbar.setKeyProgressIncrement(1);

        try {
            // Reads the system brightness once; the listener below overwrites this field on the
            // first bar change.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        brightness_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // apply the changes
                if (progress <= 20) {
                    // Clamps low values so the screen never goes fully dark: any progress at or
                    // under 20 gives 20 / 255, about 0.078, while progress 128 gives about 0.502.
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = brightness / (float) 255;
                window.setAttributes(layoutpars);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Without ImageFolder no image is loaded. A folder name containing "Assets" means
        // ImagePath is an asset path; anything else is read as a file path.
        if (ImageFolder != null) {

            if (ImageFolder.contains("Assets")) {
                bmOriginal = AppConstants.getBitmapFromAsset(this, ImagePath);
            } else {
                bmOriginal = AppConstants.getBitmap(ImagePath);
            }

            // The touch listener is attached whether or not the bitmap loaded, before the null
            // check below.
            objectImage.setOnTouchListener(new MultiTouch(objectImage, 1, 1, (int) (maxwidth / 3.5), 600));

            if (bmOriginal != null) {
                objectImage.setImageBitmap(bmOriginal);
                is_edit_sketch = false;
            } else {
                Toast.makeText(this, "Some issue with this image try another one.", Toast.LENGTH_SHORT).show();
            }
        }

        animation_view.setVisibility(View.VISIBLE);

        Handler handler = new Handler(Looper.getMainLooper());
        // The animation view is shown for 7000 ms after creation and then hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation_view.setVisibility(View.GONE);
            }
        }, 7000);

        rel_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // Only bitmap drawables can be flipped; each tap mirrors the bitmap currently
                // shown, so two taps restore the original orientation.
                if (objectImage.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) objectImage.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        Bitmap bmp = flip(bitmap, FLIP_HORIZONTAL);
                        objectImage.setImageBitmap(bmp);
                    }
                }
            }
        });

        ImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                ColorDialog();
            }
        });


        ImageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // A disabled view does not pass touches to its touch listener, so MultiTouch moves
                // stop while locked; the icon shows the action the next tap will perform.
                if (!is_lock) {
                    objectImage.setEnabled(false);
                    is_lock = true;
                    img_lock.setImageResource(R.drawable.unlock);
                } else {
                    objectImage.setEnabled(true);
                    is_lock = false;
                    img_lock.setImageResource(R.drawable.lock);
                }
            }
        });

        opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the bar and divides by ten: with a max of 10, progress 0 gives alpha
                // 1.0 and progress 7 gives 0.3, so sliding right makes the image fainter.
                float value = opacity_seekbar.getMax() - progress;
                value = value / 10;
                objectImage.setAlpha(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // System back and any dispatcher back call, such as the level flow, go through
        // BackProcess.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    /**
     * Builds a mirrored bitmap with a scale matrix: horizontal negates x, vertical negates y. The
     * 200 x 200 defaults apply only when the bitmap reports a zero side, and any exception during
     * setup is rethrown as a RuntimeException.
     */
    public static Bitmap flip(Bitmap bitmap, int orientation) {
        Matrix matrix;
        int width = 200;
        int height = 200;
        try {
            matrix = new Matrix();

            if (orientation == FLIP_HORIZONTAL) {
                matrix.preScale(-1, 1);
            } else if (orientation == FLIP_VERTICAL) {
                matrix.preScale(1, -1);
            } else {
                return bitmap;
            }

            // fall back to 200x200 when the bitmap has no usable size
            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // With a -1 scale the matrix is never identity, so a new bitmap is returned; the filter
        // flag smooths sampling during the transform.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Disables the edit button until the listener runs, so repeated taps cannot stack dialogs; the
     * listener re-enables it whether or not a colour was chosen.
     */
    private void ColorDialog() {
        // Prevent multiple clicks or dialogs
        ImageEdit.setEnabled(false);

        // Create and display the color dialog
        new SpectrumDialog.Builder(this)
                .setColors(R.array.demo_colors)
                .setSelectedColor(SelectedColor)
                .setDismissOnColorSelected(true)
                .setOutlineWidth(2)
                .setFixedColumnCount(4)
                .setOnColorSelectedListener((positiveResult, color) -> {
                    // Handle the color selection
                    if (positiveResult) {
                        // A positive pick recolours the background and becomes the preselection
                        // the next time the dialog opens.
                        main_layout.setBackgroundColor(color);
                        SelectedColor = color;
                    }
                    // Re-enable the ImageEdit button
                    ImageEdit.setEnabled(true);
                })
                .build()
                .show(getSupportFragmentManager(), "color");
    }


    private void PickCameraProcess() {
        // The open-ad flag is cleared before leaving for the camera app; BackScreen sets it again.
        EUGeneralHelper.is_show_open_ad = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera writes to a new file in app storage through a FileProvider URI whose
            // authority is the package name plus ".provider"; if no file can be made, nothing is
            // launched.
            photoFile = createImageFile();
            if (photoFile != null) {
                selectedImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a uniquely named JPG in the app's external DCIM folder, named JPEG_ plus a
     * ddMMyyyy_HHmmss stamp, an underscore and the random suffix createTempFile adds; it records
     * the absolute path and returns null if creation fails.
     */
    private File createImageFile() {
        File output = null;
        try {

            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            output = File.createTempFile(imageFileName, ".jpg", storageDir);
            mCurrentPhotoPath = output.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private void PickImageProcess() {
        // Opens the media picker for external images; its result arrives under
        // REQUEST_SAF_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SAF_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch acts only on RESULT_OK, resolves the URI to a file path with FileUtils and
        // loads it through AppConstants.getBitmap. The picker branches read the URI from the
        // result intent; the capture branch reuses the URI stored before launch.
        FileUtils fileUtils = new FileUtils(this);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    bmOriginal = AppConstants.getBitmap(fileUtils.getPath(selectedImageUri));
                    objectImage.setImageBitmap(bmOriginal);
                    is_edit_sketch = false;
                } else {
                    Toast.makeText(this, "There is some issue to pick photo!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == REQUEST_SAF_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    bmOriginal = AppConstants.getBitmap(fileUtils.getPath(selectedImageUri));
                    objectImage.setImageBitmap(bmOriginal);
                    is_edit_sketch = false;
                } else {
                    Toast.makeText(this, "There is some issue to pick photo!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == CAPTURE_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (selectedImageUri != null) {
                    bmOriginal = AppConstants.getBitmap(fileUtils.getPath(selectedImageUri));
                    objectImage.setImageBitmap(bmOriginal);
                    is_edit_sketch = false;
                } else {
                    Toast.makeText(this, "There is some issue to pick photo!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Offers three exits: yes records the level as completed and leaves through BackScreen, no
     * only closes the dialog so tracing continues, and go back records the level as not completed
     * and finishes without BackScreen's flag reset or transition override.
     */
    private void showClearLevelDialog() {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);

        // Check if dialog is already showing or activity is finishing
        if (isFinishing() || dialog.isShowing()) {
            return;
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_level);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        Button btnGoBack = dialog.findViewById(R.id.btnGoBack);
        // The title is built from the level number, e.g. "Level 3".
        dialogTitle.setText("Level " + levelNumber);

        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            markLevelCompleted();
            BackScreen();
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());

        btnGoBack.setOnClickListener(v -> {
            dialog.dismiss();
            markLevelUnCompleted();
            finish();
        });

        dialog.show();
    }

    private void markLevelCompleted() {
        prefManager.setLevelCompleted(levelNumber, true);
    }

    private void markLevelUnCompleted() {
        prefManager.setLevelCompleted(levelNumber, false);
    }

    private void BackProcess() {
        // With a mode extra, back asks about the level first; otherwise it leaves at once.
        if (mode!=null) {
            showClearLevelDialog();
        } else {
            BackScreen();
            overridePendingTransition(0, 0);
        }
    }

    private void BackScreen() {
        // Sets the open-ad flag back on before finishing, and zero resources suppress the exit
        // animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


}
