/*
 * Runs the trim, reverse, MP3-extract and add-audio tools end to end under Robolectric, with a
 * real ffmpeg doing the work. Inputs are generated into a JUnit temporary folder and passed in
 * through start(). Each test sets the controls with clicks, drags or spinner choices and fires the
 * job with a menu item. reply() then alternates real sleeps with one-second looper steps until the
 * tool finishes. Its resultExtraction and fileOut extras, and what ffprobe reads from the file,
 * are then asserted. setUp first redirects the static ConverterState.outputDir and clears static
 * flags, which all of this shared state relies on.
 */
package com.dralatro.formatfactort.trimvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.videoEditor.addAudioActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;

/**
 * Each editing tool started as mediainfo starts it (FileToAdd, request 6), its export triggered,
 * real ffmpeg output checked with ffprobe, and the reply mediainfo reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A fresh folder for each test, removed afterwards; it holds the generated clips and, through
     * setUp, the tools' output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under the "media" authority, so MediaStore queries such as the
        // one in the trim test resolve inside the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The trailing slash matters: expected paths are built as outputDir + "clip_Trim.mp4".
        ConverterState.outputDir = tmp.newFolder("out").getPath() + "/";
        ConverterState.converting = false;
        FfmpegWrapper.finished = false;
    }

    // ---- helpers ----

    private String ffmpeg(String name, String... args) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        // -y lets a test overwrite a file of the same name. The output path is appended last
        // because ffmpeg takes the output after all options.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(path);
        // inheritIO sends ffmpeg's errors to the test log, and a nonzero exit fails the test here.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return path;
    }

    /** A 4 s 320x240 clip, red for 2 s then blue, with a 440 Hz tone. */
    private String clip() throws Exception {
        // Two 2 s colour sources at 25 fps are joined into one 4 s stream, red first. The reverse
        // test relies on this order when it looks for blue at the start.
        return ffmpeg("clip.mp4", "-f", "lavfi", "-i",
                "color=red:s=320x240:r=25:d=2[a];color=blue:s=320x240:r=25:d=2[b];[a][b]concat[out0]",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-pix_fmt", "yuv420p", "-shortest");
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged in, so ffmpeg's volumedetect report, which goes there, reaches the
        // caller.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** ffprobe's values of the given entries, one a line. */
    private static String probe(String path, String stream, String entries) throws Exception {
        // default=nw=1:nk=1 prints bare values, one a line; width and height of a 160x120 stream
        // come back as "160\n120".
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries,
                "-of", "default=nw=1:nk=1", path);
    }

    private static double duration(String path) throws Exception {
        // If ffprobe prints no duration, parseDouble throws NumberFormatException and the test
        // fails.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path));
    }

    private static <T extends Activity> T start(Class<T> tool, String path, String audio) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), tool);
        i.putExtra("FileToAdd", path);
        // The audio extra is added only for a non-null track.
        if (audio != null) i.putExtra("FileToAddAudio", audio);
        T activity = Robolectric.buildActivity(tool, i).setup().get();
        // setup() runs create, start and resume. Idling then runs the main-thread work posted
        // during startup before the test reads any views.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** Lets ffmpeg run (real time) and the tool's 1 s poll run (looper time) until it replies. */
    private static Intent reply(Activity activity) throws Exception {
        // At most 1200 rounds of 50 ms, about 60 s of real time. Each round moves the looper 1 s,
        // so the tool's poll fires once per round.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue("tool replied", activity.isFinishing());
        // Failed jobs also pass this check; the failure tests below read resultExtraction 0 from a
        // RESULT_OK reply.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Starts the tool's job, then recreates the tool as a rotation does; returns the first one's reply. */
    private static Intent replyAcrossRotation(Class<? extends Activity> tool, int item, String path, String audio)
            throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), tool).putExtra("FileToAdd", path);
        // Unlike start(), the audio extra is put even when audio is null.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(tool, i.putExtra("FileToAddAudio", audio)).setup();
        Activity first = c.get();
        // The menu item goes straight to the first instance, which starts the job without any
        // dialog for these three tools.
        first.onOptionsItemSelected(new RoboMenuItem(item));
        // The controller now holds a new instance, while first still points to the one running the
        // job.
        c.recreate();
        Intent reply = reply(first);
        assertFalse("the new instance stays open", c.get().isFinishing());
        return reply;
    }

    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 10 ms apart, all at y = 5 inside the bar. Only x changes, and the
        // bar maps x to a time along its width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- one test per job ----

    @Test
    public void trimWritesTheRangeDraggedOnTheBarAndRegistersIt() throws Exception {
        String src = clip();
        trimActivity activity = start(trimActivity.class, src, null);
        // The bar spans the clip in seconds: its end thumb dragged to the middle ends the range at 2 s.
        View bar = ((ViewGroup) activity.findViewById(R.id.layoutSeekBar)).getChildAt(0);
        assertTrue(bar.getWidth() > 0);
        // Dragging the end thumb from the right edge to half the width moves the range end from 4
        // s to 2 s on this 4 s clip.
        drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        assertEquals("00:00:02.0", text(activity, R.id.endVideoPosition));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuTrimNow));
        Intent reply = reply(activity);
        assertEquals(1, reply.getIntExtra("resultExtraction", -1));
        String out = reply.getStringExtra("fileOut");
        assertEquals(ConverterState.outputDir + "clip_Trim.mp4", out);
        // The 0.3 s tolerance accepts any length from 1.7 s to 2.3 s.
        assertEquals(2.0, duration(out), 0.3);
        // Looks up the output by its _data path; column 1 is mime_type.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "mime_type"}, "_data=?", new String[]{out}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("video/mp4", c.getString(1));
        }
    }

    @Test
    public void reverseAppliesTheSpeedSizeAndAudioChoices() throws Exception {
        reverseActivity activity = start(reverseActivity.class, clip(), null);
        // This click brings up the speed controls before the seek bar is set.
        activity.findViewById(R.id.extraButtonSpeed).performClick();
        ((SeekBar) activity.findViewById(R.id.seekSpeed)).setProgress(60); // x2.0 on the narrow range
        assertEquals("x2.00", text(activity, R.id.speedValue));
        ((CheckBox) activity.findViewById(R.id.checkBoxAudioInclude)).setChecked(true);
        activity.findViewById(R.id.textCustomSize).performClick();
        // The latest dialog is the custom size dialog just opened by the click.
        Dialog sizes = ShadowDialog.getLatestDialog();
        ((EditText) sizes.findViewById(R.id.editTextWidth)).setText("160");
        ((EditText) sizes.findViewById(R.id.editTextHeight)).setText("120");
        sizes.findViewById(R.id.textSaveBtn).performClick();
        assertEquals("160x120", text(activity, R.id.textVideoSize));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuReverseNow));
        Intent reply = reply(activity);
        assertEquals(1, reply.getIntExtra("resultExtraction", -1));
        String out = reply.getStringExtra("fileOut");
        assertEquals(ConverterState.outputDir + "clip_reverse.mp4", out);
        // Half of the 4 s clip, as the x2.00 speed gives.
        assertEquals(2.0, duration(out), 0.3);
        assertEquals("160\n120", probe(out, "v:0", "stream=width,height"));
        // Ticking the audio box keeps a sound track, which comes out as AAC.
        assertEquals("aac", probe(out, "a:0", "stream=codec_name"));
        // Reversed: it opens on the clip's blue second half.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", out, "-frames:v", "1", "-vf", "scale=1:1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        // Bytes are masked with 0xff because Java bytes are signed. A blue pixel has blue above
        // 200 and red below 60.
        assertTrue("blue first", (rgb[2] & 0xff) > 200 && (rgb[0] & 0xff) < 60);
    }

    @Test
    public void extractMp3UsesTheChosenBitrateSampleRateAndChannels() throws Exception {
        extractMP3Activity activity = start(extractMP3Activity.class, clip(), null);
        // Unlike the other tools, this menu item opens an options dialog, and the job starts only
        // on its OK button.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuExtractMp3Now));
        Dialog options = ShadowDialog.getLatestDialog();
        ((Spinner) options.findViewById(R.id.spinnerBitrate)).setSelection(3);    // 64 kbit/s
        ((Spinner) options.findViewById(R.id.spinnerSampleRate)).setSelection(4); // 22050 Hz
        ((Spinner) options.findViewById(R.id.spinnerChannels)).setSelection(1);   // mono
        options.findViewById(R.id.dialogButtonOK).performClick();

        Intent reply = reply(activity);
        assertEquals(1, reply.getIntExtra("resultExtraction", -1));
        String out = reply.getStringExtra("fileOut");
        assertEquals(ConverterState.outputDir + "clip.mp3", out);
        // The 64 kbit/s choice shows up as a bit_rate of 64000.
        assertEquals("mp3\n22050\n1\n64000", probe(out, "a:0", "stream=codec_name,sample_rate,channels,bit_rate"));
        // No range was set, so the MP3 keeps the full 4 s of the clip.
        assertEquals(4.0, duration(out), 0.3);
    }

    @Test
    public void addAudioMixesTheTrackWithTheClipAtTheChosenVolume() throws Exception {
        String src = clip();
        // A 6 s silent stereo track, longer than the 4 s clip.
        String silence = ffmpeg("silence.wav", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "6");
        addAudioActivity activity = start(addAudioActivity.class, src, silence);
        // Keep the clip's own sound, at volume 0: the mix is then as silent as the added track.
        ((CheckBox) activity.findViewById(R.id.checkBoxAudioInclude)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seekVideoVolume)).setProgress(0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddAudioNow));
        Intent reply = reply(activity);
        assertEquals(1, reply.getIntExtra("resultExtraction", -1));
        String out = reply.getStringExtra("fileOut");
        assertEquals(ConverterState.outputDir + "clip_audiotrack.mp4", out);
        // The result has the clip's 4 s, not the added track's 6 s.
        assertEquals(4.0, duration(out), 0.3);
        String stats = run("ffmpeg", "-i", out, "-af", "volumedetect", "-f", "null", "-");
        // Pulls the number after "mean_volume: " from the report. If it is missing, replaceAll
        // leaves the whole text and parseDouble throws.
        double mean = Double.parseDouble(stats.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
        assertTrue("silent mix, mean " + mean, mean < -60);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aToolRepliesZeroWithNoPathWhenFfmpegWritesNothing() throws Exception {
        File junk = tmp.newFile("junk.mp4");
        // Three bytes that ffmpeg cannot read as a video.
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        trimActivity activity = start(trimActivity.class, junk.getPath(), null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuTrimNow));
        Intent reply = reply(activity);
        assertEquals(0, reply.getIntExtra("resultExtraction", -1));
        // fileOut comes back as an empty string, not null.
        assertEquals("", reply.getStringExtra("fileOut"));
    }

    @Test
    public void aToolRotatedDuringItsJobRepliesFromTheInstanceThatRanIt() throws Exception {
        String src = clip();
        String silence = ffmpeg("silence.wav", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "6");
        // An ffmpeg whose jobs (those writing with -y) start 2 s late, so each is still running
        // after the rotation.
        File late = tmp.newFile("ffmpeg");
        Files.write(late.toPath(), "#!/bin/sh\ncase \" $* \" in *\" -y \"*) sleep 2;; esac\nexec ffmpeg \"$@\"\n".getBytes());
        assertTrue(late.setExecutable(true));
        String ffmpegPath = ConverterState.ffmpegPath;
        // The tools launch whatever ConverterState.ffmpegPath names, so the delayed script stands
        // in for ffmpeg until the finally block.
        ConverterState.ffmpegPath = late.getPath();
        try {
            Intent reverse = replyAcrossRotation(reverseActivity.class, R.id.menuReverseNow, src, null);
            assertEquals(ConverterState.outputDir + "clip_reverse.mp4", reverse.getStringExtra("fileOut"));
            Intent merge = replyAcrossRotation(addAudioActivity.class, R.id.menuAddAudioNow, src, silence);
            assertEquals(ConverterState.outputDir + "clip_audiotrack.mp4", merge.getStringExtra("fileOut"));
            Intent trim = replyAcrossRotation(trimActivity.class, R.id.menuTrimNow, src, null);
            assertEquals(ConverterState.outputDir + "clip_Trim.mp4", trim.getStringExtra("fileOut"));
        } finally {
            // Restored because the field is static; later tests in the same JVM need the real
            // ffmpeg.
            ConverterState.ffmpegPath = ffmpegPath;
        }
    }

    @Test
    public void aJobThatCannotStartRepliesZero() throws Exception {
        String src = clip();
        // A source name without extension, from which no output name is made.
        File bare = new File(tmp.getRoot(), "clip");
        Files.copy(new File(src).toPath(), bare.toPath());
        trimActivity trim = start(trimActivity.class, bare.getPath(), null);
        trim.onOptionsItemSelected(new RoboMenuItem(R.id.menuTrimNow));
        Intent reply = reply(trim);
        assertEquals(0, reply.getIntExtra("resultExtraction", -1));
        assertEquals("", reply.getStringExtra("fileOut"));
        extractMP3Activity mp3 = start(extractMP3Activity.class, bare.getPath(), null);
        mp3.onOptionsItemSelected(new RoboMenuItem(R.id.menuExtractMp3Now));
        // The MP3 tool's job still starts only after its dialog is confirmed, and it must then
        // reply 0 too.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, reply(mp3).getIntExtra("resultExtraction", -1));
        // A merge with no track chosen.
        addAudioActivity merge = start(addAudioActivity.class, src, null);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddAudioNow));
        assertEquals(0, reply(merge).getIntExtra("resultExtraction", -1));
    }

    @Test
    public void anEmptyPathStillGetsItsRangeBar() throws Exception {
        trimActivity activity = start(trimActivity.class, "", null);
        // Even with an empty path, the bar is still built, and the range end reads zero.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layoutSeekBar)).getChildCount());
        assertEquals("00:00:00.0", text(activity, R.id.endVideoPosition));
    }

    @Test
    public void addedTrackKeepsTheTenthsItsEndThumbIsDraggedTo() throws Exception {
        String silence = ffmpeg("silence.wav", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "6");
        addAudioActivity activity = start(addAudioActivity.class, clip(), silence);
        // The track's bar spans its 6 s; its end thumb starts at the clip's 4 s.
        View bar = ((ViewGroup) activity.findViewById(R.id.layoutSeekBarAuioTrackControl)).getChildAt(0);
        // On the 6 s bar, width × 4/6 is the 4 s start position and width × 3.35/6 is 3.35 s. The
        // label shows tenths, "00:00:03.3", while trimEnd keeps 3350 ms to within 1 ms.
        drag(bar, bar.getWidth() * 4 / 6f, bar.getWidth() * 3.35f / 6);
        assertEquals("00:00:03.3", text(activity, R.id.endVideoPositionAuioTrackControl));
        assertEquals(3350, activity.minimalDealer.trimEnd, 1);
    }

    @Test
    public void nudgesMoveTheRangeIn100MsStepsInsideTheClip() throws Exception {
        trimActivity activity = start(trimActivity.class, clip(), null);
        activity.findViewById(R.id.btnStartLess).performClick(); // already at 0: refused
        activity.findViewById(R.id.btnEndMore).performClick();   // already at the end: refused
        assertEquals("00:00:00.0", text(activity, R.id.startVideoPosition));
        assertEquals("00:00:04.0", text(activity, R.id.endVideoPosition));
        // Each nudge moves its end of the range by 100 ms, so start goes 0.0 → 0.1 and end 4.0 →
        // 3.9.
        activity.findViewById(R.id.btnStartMore).performClick();
        activity.findViewById(R.id.btnEndLess).performClick();
        assertEquals("00:00:00.1", text(activity, R.id.startVideoPosition));
        assertEquals("00:00:03.9", text(activity, R.id.endVideoPosition));
    }

    @Test
    public void resizerShowsItsSizeErrorsAndKeepsTheSize() throws Exception {
        reverseActivity activity = start(reverseActivity.class, clip(), null);
        String before = text(activity, R.id.textVideoSize);
        activity.findViewById(R.id.textCustomSize).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        EditText w = sizes.findViewById(R.id.editTextWidth), h = sizes.findViewById(R.id.editTextHeight);

        // 1000x600 is larger than 852x480, so the limit message is shown.
        w.setText("1000");
        h.setText("600");
        sizes.findViewById(R.id.textSaveBtn).performClick();
        assertEquals(activity.getString(R.string.video_size_limit), errorText());
        // Empty fields give the separate size-error message.
        w.setText("");
        h.setText("");
        sizes.findViewById(R.id.textSaveBtn).performClick();
        assertEquals(activity.getString(R.string.video_size_error), errorText());
        // Neither rejected entry changed the size shown on the tool.
        assertEquals(before, text(activity, R.id.textVideoSize));

        // Odd sides are rounded up to even before the 852x480 limit.
        w.setText("851");
        h.setText("479");
        sizes.findViewById(R.id.textSaveBtn).performClick();
        // After rounding, 852x480 equals the limit and is accepted.
        assertEquals("852x480", text(activity, R.id.textVideoSize));
    }

    private static String errorText() {
        // The latest dialog here is the alert raised by the resizer, not the size dialog, so its
        // content_text holds the message.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }
}
