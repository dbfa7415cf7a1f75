package com.obmetra.globle.tracesketch.rp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared values: the mode chosen on the home screen, the reward key prefix of the sketches and
 * the time of the last dialog tap, plus the two bitmap loaders of the trace screens.
 */
public class AppConstants {

    public static final String TraceDirect = "TraceDirect";
    public static final String TracePaper = "TracePaper";
    public static final String LearnToDraw = "LearnToDraw";

    /**
     * Set by the home screen tiles to one of the three modes above before the next screen opens.
     */
    public static String selected_id = "";

    /**
     * A sketch's reward key is this prefix plus its row position, e.g. "sketch_5".
     */
    public static final String SKETCH_NAME = "sketch_";

    public static long lastClickTime = 0;

    /**
     * Decodes an image of the app's assets, e.g. "Animal/cat.png". Returns null if it can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        try (InputStream stream = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes an image file by its path. Returns null if it can't be read.
     */
    public static Bitmap getBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
