package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The bitmap reads the trace screens rest on: an asset, a file, and neither there (real decoding). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConstantsTest {

    @Test
    public void readsAssetsAndFilesAndAnswersNullForMissingOnes() throws Exception {
        Bitmap asset = AppConstants.getBitmapFromAsset(app(), "Animal/1.png");
        assertTrue(asset.getWidth() > 0 && asset.getHeight() > 0);
        assertNull(AppConstants.getBitmapFromAsset(app(), "Animal/none.png"));

        File file = new File(app().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap read = AppConstants.getBitmap(file.getAbsolutePath());
        assertEquals(7, read.getWidth());
        assertEquals(5, read.getHeight());
        assertNull(AppConstants.getBitmap(new File(app().getCacheDir(), "none.png").getAbsolutePath()));
    }
}
