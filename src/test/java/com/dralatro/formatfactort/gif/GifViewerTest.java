/*
 * Checks the GIF viewer screen against a real GIF that ffmpeg writes to mounted external storage,
 * with the media provider registered. The tests cover display of the image, share through a
 * chooser wrapping an image/gif send, save into the media store, and delete. A zero-length file
 * shows no drawable and adds no media-store row.
 */
package com.dralatro.formatfactort.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.trimvideo.GifCropTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GifViewerTest {

    /**
     * Path of the GIF that setUp writes again before each test.
     */
    String gif;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        gif = Environment.getExternalStorageDirectory() + "/clip.gif";
        // A 1 s, 64x48 test pattern at 5 fps, made by the ffmpeg found on the path; -y overwrites
        // the previous run's file.
        GifCropTest.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", "-y", gif);
    }

    static gifViewer open(String path) {
        // The file path reaches the screen through the FileToAdd extra.
        return Robolectric.buildActivity(gifViewer.class, new Intent().putExtra("FileToAdd", path)).setup().get();
    }

    @Test
    public void showsSharesSavesAndDeletes() throws Exception {
        gifViewer a = open(gif);
        // The drawable's intrinsic width must match the 64 px width of the generated GIF.
        assertEquals(64, ((ImageView) a.findViewById(R.id.gifImageView)).getDrawable().getIntrinsicWidth());

        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(new File(gif)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.gif_added), ShadowToast.getTextOfLatestToast());
        // Looks up the saved image by its _data path and reads its mime type.
        Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"mime_type"}, "_data=?", new String[] {gif}, null);
        assertTrue(c.moveToFirst());
        assertEquals("image/gif", c.getString(0));

        // A new viewer is opened because saving finished the first one.
        gifViewer b = open(gif);
        b.findViewById(R.id.delete).performClick();
        assertFalse(new File(gif).exists());
        assertTrue(b.isFinishing());
    }

    @Test
    public void emptyFileShowsNothingAndIsNotSaved() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.gif");
        // Creates a zero-length file under a .gif name.
        empty.createNewFile();
        gifViewer a = open(empty.getPath());
        assertNull(((ImageView) a.findViewById(R.id.gifImageView)).getDrawable());

        a.findViewById(R.id.save).performClick();
        assertEquals(a.getString(R.string.error_gif_added), ShadowToast.getTextOfLatestToast());
        Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {empty.getPath()}, null);
        // The query must still return a cursor, but one with no rows.
        assertNotNull(c);
        assertEquals(0, c.getCount());
    }
}
