/*
 * Robolectric tests that feed ffmpeg-made clips into optionconvert, optionzip and the watermark
 * screen, set their spinners and dialogs, press Start, then run the real queue to completion.
 * runQueue starts mainList from the intent the options screen launched, binds a created
 * serviceconverter to it, and polls the static ConverterState.tasks list until every entry is
 * done. Outputs are then checked by searching the stream description probe prints, such as "Video:
 * mpeg4" or "192x144". ConverterState.tasks is cleared before each test so only that test's
 * entries are waited on.
 */
package com.dralatro.formatfactort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dralatro.formatfactort.service.serviceconverter;
import com.dralatro.formatfactort.trimvideo.watermarkRemoverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConversionEntry;
import unnamed.ConverterState;

/** optionconvert, optionzip and the watermark screen, each run through the queue into files. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Folder for this test's inputs, under the output folder.
     */
    String inDir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The task list is static and outlives a test, so it is emptied first.
        ConverterState.tasks.clear();
        inDir = ConverterState.outputDir + "in/";
        new File(inDir).mkdirs();
        // The temporary folder is made too, ahead of any screen that writes there.
        new File(ConverterState.tmpDir).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        QueueTest.stopLoop();
    }

    static String run(String... cmd) throws Exception {
        // stderr is merged into stdout because ffmpeg writes its stream description and errors to
        // stderr.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // All output is read before waitFor, so the process cannot stall on a full pipe.
        for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        p.waitFor();
        return out.toString();
    }

    /** A 2 s clip with sound, of the given size. */
    String clip(String name, String size) throws Exception {
        String path = inDir + name;
        // testsrc and sine are both 2 s; -shortest ends the file with the shorter input and
        // yuv420p gives a pixel format most encoders accept.
        run(ConverterState.ffmpegPath, "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p", path);
        // A clip that failed to encode stops the test here.
        assertTrue(new File(path).length() > 0);
        return path;
    }

    static String probe(String path) throws Exception {
        // With no output given ffmpeg exits with an error, yet it prints the input's stream lines
        // first, which is all the tests read.
        return run(ConverterState.ffmpegPath, "-hide_banner", "-i", path);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Drains the main looper so work the screen posted during setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Intent single(Class<?> cls, String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra("FileToAdd", path);
        // FileType 1 marks a video; the audio test overrides it with 2.
        i.putExtra("FileType", 1);
        return i;
    }

    static void select(Activity a, int spinnerId, String item) {
        Spinner s = a.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            // Items are matched by their shown text; the first match is selected.
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                // The looper is drained so the spinner's selection listener has run before the
                // caller checks what it changed.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Thrown when no item has that text, naming it.
        throw new AssertionError(item + " not offered");
    }

    /**
     * The screen has opened the queue screen; start it as the phone does (its service bindable),
     * and wait until the service's loop has run every queued entry.
     */
    static List<ConversionEntry> runQueue(Activity options) throws Exception {
        // Start must have launched mainList and closed the options screen.
        Intent next = shadowOf(options).getNextStartedActivity();
        assertEquals(mainList.class.getName(), next.getComponent().getClassName());
        // the launcher's queue screen is brought back, not a second one opened
        int front = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Both flags must be set on the intent.
        assertEquals(front, next.getFlags() & front);
        assertTrue(options.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // The service is created by hand and its binder registered so mainList's bindService
        // reaches this instance.
        serviceconverter service = Robolectric.buildService(serviceconverter.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, serviceconverter.class), service.onBind(null));
        mainList queue = Robolectric.buildActivity(mainList.class, next).setup().get();
        List<ConversionEntry> entries = new ArrayList<>();
        // The entries are copied once, after Start queued them and before the loop runs.
        for (Object o : ConverterState.tasks) entries.add((ConversionEntry) o);
        // Up to 600 passes of 100 ms, about 60 s; each pass drains the main looper so posted
        // updates run, and the loop stops as soon as every entry is done.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (ConversionEntry e : entries) all &= e.done;
            if (all) break;
            Thread.sleep(100);
        }
        ListView list = queue.findViewById(R.id.listConversions);
        for (int i = 0; i < entries.size(); i++) {
            // The loop ends quietly at the time limit, so these checks decide: no entry may be
            // failed, with its error text as the message.
            assertFalse(entries.get(i).errorText, entries.get(i).failed);
            // Each row is built through the adapter, and its centre text must be the
            // convert_success string.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(queue.getString(R.string.convert_success), ((TextView) row.findViewById(R.id.centerText)).getText().toString());
        }
        return entries;
    }

    @Test
    public void convertsOneFileWithTheChosenFormatAndOptions() throws Exception {
        // A 320x240 source, so the size preset starts at the source's own size.
        optionconvert a = start(optionconvert.class, single(optionconvert.class, clip("optone.mp4", "320x240")));
        select(a, R.id.spinnerFormat, a.getString(R.string.format_Avi));
        // the AVI preset's defaults are shown, and the size preset is worked out from the source
        assertEquals("MS-Mpeg4-V2", ((Spinner) a.findViewById(R.id.spinnerVideoCodec)).getSelectedItem());
        assertEquals("320x240", ((TextView) a.findViewById(R.id.textVideoSize)).getText().toString());
        // Picking Custom opens the size dialog; the width and height typed are saved as "256x192".
        select(a, R.id.spinnerResolution, "Custom");
        Dialog sizes = ShadowDialog.getLatestDialog();
        ((EditText) sizes.findViewById(R.id.editTextWidth)).setText("256");
        ((EditText) sizes.findViewById(R.id.editTextHeight)).setText("192");
        sizes.findViewById(R.id.textSaveBtn).performClick();
        assertEquals("256x192", ((TextView) a.findViewById(R.id.textVideoSize)).getText().toString());
        // Frame rate 10 and MP2 audio are set before Start.
        select(a, R.id.spinnerFrameRate, "10");
        select(a, R.id.spinnerAudioCodec, "MP2");
        a.findViewById(R.id.buttonStart).performClick();

        ConversionEntry e = runQueue(a).get(0);
        // The output is named after the input with the AVI extension.
        assertTrue(e.outputPath, e.outputPath.endsWith("/optone.avi"));
        String info = probe(e.outputPath);
        // The probe must show the msmpeg4v2 codec, the custom size and the frame rate, so each
        // choice reached the command.
        assertTrue(info, info.contains("Video: msmpeg4v2") && info.contains("256x192") && info.contains("10 fps"));
        assertTrue(info, info.contains("Audio: mp2"));
    }

    @Test
    public void batchGivesOneFilePerInputEachScaledFromItsOwnSize() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), optionconvert.class);
        ArrayList<String> batch = new ArrayList<>();
        batch.add(clip("optwide.avi", "320x240"));
        // One landscape and one portrait clip, so each output's size shows it was scaled from its
        // own input.
        batch.add(clip("opttall.avi", "240x320"));
        i.putStringArrayListExtra("batchList", batch);
        i.putExtra("FileType", 1);
        i.putExtra("batchmode", 1);
        optionconvert a = start(optionconvert.class, i);
        // A batch shows the opt_batch_files string with the count 2 in place of a file name.
        assertEquals(a.getString(R.string.opt_batch_files, 2), ((TextView) a.findViewById(R.id.textFileName)).getText().toString());
        select(a, R.id.spinnerResolution, "144P");
        a.findViewById(R.id.buttonStart).performClick();

        List<ConversionEntry> entries = runQueue(a);
        assertEquals(2, entries.size());
        assertNotEquals(entries.get(0).outputPath, entries.get(1).outputPath);
        // 144P on 320x240 keeps 144 as the short side: 144 / 240 × 320 = 192, giving 192x144.
        assertTrue(probe(entries.get(0).outputPath).contains("192x144"));
        // The portrait 240x320 gives 144x192, width and height swapped.
        assertTrue(probe(entries.get(1).outputPath).contains("144x192"));
    }

    @Test
    public void audioOnlyOffersNoVideoChoicesAndNamesTheFileAfterTheCodec() throws Exception {
        String song = inDir + "optsong.m4a";
        // A two-channel source, so choosing Mono must change the channel count.
        run(ConverterState.ffmpegPath, "-y", "-f", "lavfi", "-i", "sine=duration=2", "-ac", "2", song);
        Intent i = single(optionconvert.class, song);
        i.putExtra("FileType", 2);
        optionconvert a = start(optionconvert.class, i);
        // FileType 2 offers Audio Only alone
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerFormat)).getCount());
        // The video options section is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layoutVideoOptions).getVisibility());
        select(a, R.id.spinnerChannels, "Mono");
        a.findViewById(R.id.buttonStart).performClick();

        ConversionEntry e = runQueue(a).get(0);
        // The output takes the mp3 codec's extension in place of .m4a.
        assertTrue(e.outputPath, e.outputPath.endsWith("/optsong.mp3"));
        String info = probe(e.outputPath);
        // The probe must show mp3 audio in mono and no video stream.
        assertTrue(info, info.contains("Audio: mp3") && info.contains("mono") && !info.contains("Video:"));
    }

    @Test
    public void compressKeepsTheExtensionWithCompressAndReplies() throws Exception {
        optionzip z = start(optionzip.class, single(optionzip.class, clip("optmovie.mp4", "320x240")));
        // 144P on the 320x240 source is worked out to 192x144 and shown at once.
        select(z, R.id.spinnerResolution, "144P");
        assertEquals("192x144", ((TextView) z.findViewById(R.id.textVideoSize)).getText().toString());
        z.findViewById(R.id.buttonStart).performClick();
        // mediainfo closes on any data returned
        assertNotNull(shadowOf(z).getResultIntent());

        ConversionEntry e = runQueue(z).get(0);
        // Compression keeps .mp4 and adds _compress to the name.
        assertTrue(e.outputPath, e.outputPath.endsWith("/optmovie_compress.mp4"));
        String info = probe(e.outputPath);
        assertTrue(info, info.contains("Video: mpeg4") && info.contains("192x144"));
    }

    /**
     * Runs the watermark screen on the first frame of a clip, draws a box on it and checks the box
     * reaches the delogo filter in the queued command.
     */
    @Test
    public void watermarkRectangleReachesDelogo() throws Exception {
        String input = clip("optlogo.mp4", "320x240");
        optionconvert a = start(optionconvert.class, single(optionconvert.class, input));
        a.findViewById(R.id.buttonWatermark).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(watermarkRemoverActivity.class.getName(), asked.intent.getComponent().getClassName());

        watermarkRemoverActivity w = start(watermarkRemoverActivity.class, asked.intent);
        // The frame loads off the main thread, so the test polls up to 200 times at 50 ms, about
        // 10 s, until the crop view has a rect.
        for (int i = 0; i < 200 && w.cropView.getCropRect() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the first frame is shown, the crop rect in its pixels
        assertEquals(new Rect(0, 0, 320, 240), w.cropView.getCropRect());
        // A box from (10,10) to (110,60), 100 wide and 50 high.
        w.cropView.setCropRect(new Rect(10, 10, 110, 60));
        w.findViewById(R.id.buttonRemoveWatermark).performClick();
        assertTrue(w.isFinishing());
        // The watermark screen's reply is handed back to optionconvert before Start.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        a.findViewById(R.id.buttonStart).performClick();

        ConversionEntry e = runQueue(a).get(0);
        // arguments is private to ConversionEntry, so it is read by reflection.
        Field f = ConversionEntry.class.getDeclaredField("arguments");
        f.setAccessible(true);
        String command = f.get(e).toString();
        // ConversionEntry shrinks the box by a pixel on every side
        assertTrue(command, command.contains("delogo=x=11:y=11:w=98:h=48"));
        // With the box shrunk, x and y become 11, w becomes 100 − 2 = 98 and h becomes 50 − 2 =
        // 48, and the output must still be written.
        assertTrue(new File(e.outputPath).length() > 0);
    }
}
