/*
 * Checks the GIF and crop tools under Robolectric against real ffmpeg and ffprobe processes on the
 * host machine. makeVideo writes a short lavfi test clip to the emulated external storage. Three
 * tests start a tool with that path as the FileToAdd extra, trigger its export, and wait in
 * waitForReply until the activity finishes; the fourth calls FfmpegWrapper.convertToGif directly.
 * The result intent and the written file are then checked with ffprobe. ConverterState and
 * FfmpegWrapper hold static state that outlives a test, so setUp resets it before each one.
 */
package com.dralatro.formatfactort.trimvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;

@RunWith(RobolectricTestRunner.class)
public class GifCropTest {

    @Before
    public void setUp() {
        // Marks the emulated external storage as mounted before makeVideo writes a clip there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs returns false when the directory already exists, and that result is ignored, so a
        // second test run does not fail here.
        new File(ConverterState.tmpDir).mkdirs();
        new File(ConverterState.outputDir).mkdirs();
        // FfmpegWrapper.finished is static and would otherwise keep whatever value the previous
        // test left in it.
        FfmpegWrapper.finished = false;
    }

    /** Runs a command to its end and returns what it printed. */
    public static String run(String... cmd) throws Exception {
        // Merging stderr into stdout lets one read drain both streams. Reading everything before
        // waitFor stops a chatty process from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        // Trimming drops ffprobe's trailing newline, so assertions can compare exact strings.
        return out.trim();
    }

    /** A 2 s, 320x240, 25 fps clip with sound, on the external storage. */
    static String makeVideo(String name) throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/" + name;
        // Both inputs last 2 s, so the clip has 50 source frames at 25 fps; -y overwrites a clip
        // left by an earlier run.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=d=2", "-pix_fmt", "yuv420p", "-shortest", "-y", path);
        return path;
    }

    /** Lets the job's thread and the activity's one-second poll run until it replies. */
    static Intent waitForReply(Activity a) throws Exception {
        // At most 120 rounds of 500 ms, about 60 s of real time. Each round also moves the looper
        // clock 1 s, so the activity's one-second poll fires once per round.
        for (int i = 0; i < 120 && !a.isFinishing(); i++) {
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Failing here with "no reply" gives a clear message instead of a null result intent
        // further on.
        assertTrue("no reply", a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    /**
     * -count_frames makes ffprobe decode the stream so nb_read_frames is filled in, and csv=p=0
     * prints bare values such as "320,240,20".
     */
    static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=" + entries, "-of", "csv=p=0", path);
    }

    @Test
    public void gifFromMenuKeepsEveryFrameSizeAndPlayOnce() throws Exception {
        String input = makeVideo("clip.mp4");
        extractGIFActivity a = Robolectric.buildActivity(extractGIFActivity.class,
                new Intent().putExtra("FileToAdd", input)).setup().get();
        shadowOf(a).clickMenuItem(R.id.menuTrimNow);
        // Idling runs the posted work that shows optionsDialog before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        Spinner size = (Spinner) a.optionsDialog.findViewById(R.id.spinnerVideoSizePreset);
        // Selects the entry whose label matches sameasoriginal; if none matches, the spinner keeps
        // its default.
        for (int i = 0; i < size.getCount(); i++) {
            if (size.getItemAtPosition(i).toString().equals(a.getString(R.string.sameasoriginal))) {
                size.setSelection(i);
            }
        }
        ((Spinner) a.optionsDialog.findViewById(R.id.spinnerFrameRate)).setSelection(2);
        ((Spinner) a.optionsDialog.findViewById(R.id.spinnerLoop)).setSelection(1);
        // Lets the selection listeners run, which the next assertion shows have set the size label
        // to the clip's own 320x240.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("320x240", ((TextView) a.optionsDialog.findViewById(R.id.textVideoSize)).getText().toString());
        a.optionsDialog.findViewById(R.id.dialogButtonOK).performClick();

        Intent reply = waitForReply(a);
        // The GIF path replies 2 on success, where the crop test below expects 1.
        assertEquals(2, reply.getIntExtra("resultExtraction", -1));
        String gif = reply.getStringExtra("fileOut");
        // The expected count follows the resource entry at the selected position 2. For example,
        // an entry of "10" on this 2 s clip requires ffprobe to print "320,240,20".
        int fps = Integer.parseInt(a.getResources().getStringArray(R.array.array_framerate)[2]);
        // every extracted frame, the last one too, is in the GIF
        assertEquals("320,240," + (2 * fps), probe(gif, "width,height,nb_read_frames"));
        assertEquals(2 * fps, FfmpegWrapper.totalFrames);
        // played once: no NETSCAPE2.0 loop block
        assertFalse(new String(Files.readAllBytes(new File(gif).toPath()), "ISO-8859-1").contains("NETSCAPE2.0"));
    }

    @Test
    public void gifRotatedWhileEncodingRepliesFromTheInstanceThatRanIt() throws Exception {
        ActivityController<extractGIFActivity> c = Robolectric.buildActivity(extractGIFActivity.class,
                new Intent().putExtra("FileToAdd", makeVideo("turn.mp4"))).setup();
        extractGIFActivity a = c.get();
        shadowOf(a).clickMenuItem(R.id.menuTrimNow);
        shadowOf(Looper.getMainLooper()).idle();
        a.optionsDialog.findViewById(R.id.dialogButtonOK).performClick();
        // Recreating replaces the controller's activity while the job runs, but a still refers to
        // the first instance, and that is the one polled for the reply.
        c.recreate();
        Intent reply = waitForReply(a);
        assertEquals(2, reply.getIntExtra("resultExtraction", -1));
        assertTrue(new File(reply.getStringExtra("fileOut")).exists());
        // The instance created by the rotation must stay open, because only the one that ran the
        // job replies.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void gifThatGotNoFrameFailsAndLeavesNoFile() throws Exception {
        String input = makeVideo("short.mp4");
        String out = ConverterState.outputDir + "none.gif";
        // the range starts past the clip's end, so ffmpeg extracts no frame
        int r = new FfmpegWrapper().convertToGif(RuntimeEnvironment.getApplication(), 10000, 2000, input, out, 2, "320x240", 0, 8);
        // A run that extracts no frame returns 0, sets the static failed flag and leaves no GIF
        // behind.
        assertEquals(0, r);
        assertTrue(FfmpegWrapper.failed);
        assertFalse(new File(out).exists());
    }

    @Test
    public void cropWritesTheChosenRectangleAndReplies() throws Exception {
        String input = makeVideo("crop.mp4");
        cropActivity a = Robolectric.buildActivity(cropActivity.class,
                new Intent().putExtra("FileToAdd", input)).setup().get();
        a.nextFrameButton.performClick();
        // Waits up to 40 × 250 ms, 10 s, for the crop view to receive a rectangle once the first
        // frame is loaded.
        for (int i = 0; i < 40 && a.cropView.getCropRect() == null; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, a.currentFrame);
        // locked to the video's 4:3 at first, then freed by the switch
        assertEquals(new Rect(0, 0, 320, 240), a.cropView.getCropRect());
        a.aspectRatioSwitch.setChecked(false);
        // This rectangle is 200 − 40 = 160 wide and 100 − 20 = 80 high, which is what the probe
        // below expects.
        a.cropView.setCropRect(new Rect(40, 20, 200, 100));
        a.findViewById(R.id.cropNow).performClick();

        Intent reply = waitForReply(a);
        // The crop tool replies 1 on success.
        assertEquals(1, reply.getIntExtra("resultExtraction", -1));
        assertEquals("160,80", probe(reply.getStringExtra("fileOut"), "width,height"));
    }
}
