package com.obmetra.globle.tracesketch.rp.activities;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;
import com.obmetra.globle.tracesketch.rp.MultiTouch;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;

/**
 * Trace Direct: the live picture of the back camera with the sketch over it, with opacity, lock,
 * flip and flash controls. The camera is held only while the screen is resumed, and its preview
 * runs while the preview surface exists. When a "mode" extra is present, back first asks whether
 * the level was cleared.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    SeekBar opacity_seekbar;
    RelativeLayout ImageLock, rel_flip, rel_flash;
    ImageView objectImage, img_lock, img_flash;
    SurfaceView camera_view;
    SurfaceHolder surfaceHolder;
    Camera camera;

    Bitmap bmOriginal;
    Animation pushanim;
    boolean is_lock = false;
    boolean is_flash_on = false;
    boolean has_surface = false;

    private String mode;
    private int levelNumber;

    private AppPreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        camera_view = findViewById(R.id.camera_view);
        rel_flip = findViewById(R.id.rel_flip);
        ImageLock = findViewById(R.id.rel_lock);
        rel_flash = findViewById(R.id.rel_flash);
        opacity_seekbar = findViewById(R.id.alpha_seek);
        img_lock = findViewById(R.id.ic_lock);
        img_flash = findViewById(R.id.ic_flash);
        objectImage = findViewById(R.id.objImage);

        prefManager = new AppPreferenceManager(this);

        int maxwidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // Same extras as TracePaperActivity: a null mode means free tracing.
        levelNumber = getIntent().getIntExtra("level_number", 1);
        mode = getIntent().getStringExtra("mode");
        String ImagePath = getIntent().getExtras().getString("ImagePath");
        String ImageFolder = getIntent().getExtras().getString("ImageFolder");

        if (ImageFolder != null) {
            if (ImageFolder.contains("Assets")) {
                bmOriginal = AppConstants.getBitmapFromAsset(this, ImagePath);
            } else {
                bmOriginal = AppConstants.getBitmap(ImagePath);
            }

            objectImage.setOnTouchListener(new MultiTouch(objectImage, 1, 1, (int) (maxwidth / 3.5), 600));

            if (bmOriginal != null) {
                objectImage.setImageBitmap(bmOriginal);
            } else {
                Toast.makeText(this, "Some issue with this image try another one.", Toast.LENGTH_SHORT).show();
            }
        }

        surfaceHolder = camera_view.getHolder();
        surfaceHolder.addCallback(this);

        rel_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                if (objectImage.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) objectImage.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        objectImage.setImageBitmap(TracePaperActivity.flip(bitmap, TracePaperActivity.FLIP_HORIZONTAL));
                    }
                }
            }
        });

        ImageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // As in TracePaperActivity: a disabled view gets no touches, and the icon shows
                // the next action.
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

        rel_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                is_flash_on = !is_flash_on;
                ApplyFlash();
            }
        });

        opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As in TracePaperActivity: progress 0 is fully opaque, on a seek bar of max 10.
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

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackProcess();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        OpenCamera();
    }

    @Override
    protected void onPause() {
        ReleaseCamera();
        super.onPause();
    }

    private void OpenCamera() {
        try {
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(this, "No camera found on this device.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The screen is portrait, and the back camera's sensor is mounted landscape.
            camera.setDisplayOrientation(90);
            ApplyFlash();
            if (has_surface) {
                StartPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            Toast.makeText(this, "Camera is not available.", Toast.LENGTH_SHORT).show();
        }
    }

    private void StartPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ReleaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The torch stays lit while flash is on; the icon shows the current state.
     */
    private void ApplyFlash() {
        img_flash.setImageResource(is_flash_on ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(is_flash_on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Flash is not available.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        has_surface = true;
        if (camera != null) {
            StartPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            StartPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        has_surface = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void showClearLevelDialog() {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);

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
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        Button btnGoBack = dialog.findViewById(R.id.btnGoBack);
        dialogTitle.setText("Level " + levelNumber);

        // Yes marks the level completed and leaves, Go Back marks it not completed and leaves,
        // No stays on this screen.
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            prefManager.setLevelCompleted(levelNumber, true);
            BackScreen();
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());

        btnGoBack.setOnClickListener(v -> {
            dialog.dismiss();
            prefManager.setLevelCompleted(levelNumber, false);
            finish();
        });

        dialog.show();
    }

    private void BackProcess() {
        if (mode != null) {
            showClearLevelDialog();
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
