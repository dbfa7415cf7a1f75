package com.obmetra.globle.tracesketch.rp;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** FileUtils.getPath, which turns the cropper's result into a path the trace screens read. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void filePathAsIsContentCopiedToCacheFailureNull() throws Exception {
        new FileUtils(app());
        assertNull(FileUtils.getPath(null));
        File file = new File(app().getFilesDir(), "picked.jpg");
        assertEquals(file.getAbsolutePath(), FileUtils.getPath(Uri.fromFile(file)));

        Uri cropped = Uri.parse("content://com.obmetra.globle.tracesketch.rp.cropper.fileprovider/a.jpg");
        shadowOf(app().getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(new byte[]{9, 8, 7}));
        File copy = new File(FileUtils.getPath(cropped));
        assertEquals(app().getCacheDir(), copy.getParentFile());
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(copy.toPath()));

        Uri broken = Uri.parse("content://com.obmetra.globle.tracesketch.rp.cropper.fileprovider/b.jpg");
        shadowOf(app().getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        assertNull(FileUtils.getPath(broken));
    }
}
