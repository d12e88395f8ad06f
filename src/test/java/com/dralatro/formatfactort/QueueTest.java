/*
 * Runs the conversion queue screen and its bound service inside Robolectric, with real ffmpeg
 * making the input clips and doing the conversions. Each test starts from an empty static
 * ConverterState.tasks list. It adds ConversionEntry objects there, and the service's loop thread
 * picks them up and converts them. awaitDone polls the entries' done flags and then idles the main
 * looper, so the list rows show the final state. Teardown sets serviceconverter.stopRequested,
 * waits, and clears the tasks, so one test's loop thread and entries do not carry into the next.
 */
package com.dralatro.formatfactort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.dralatro.formatfactort.service.serviceconverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ConversionEntry;
import unnamed.ConversionSettings;
import unnamed.ConverterState;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    /**
     * Rebuilt by setUp before every test through startQueue; tests read the live activity from it.
     */
    ActivityController<mainList> controller;
    /**
     * Static so the static startQueue can set it; a test also calls onDestroy on it directly.
     */
    static serviceconverter service;

    /**
     * Starts the queue screen as the phone would: storage mounted, the older media store and the
     * service bindable.
     */
    static ActivityController<mainList> startQueue() {
        // The activity needs external storage mounted before it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media provider under the "media" authority so media-store queries resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first so its binder exists for the bind mapping below.
        service = Robolectric.buildService(serviceconverter.class).create().get();
        // Makes any bindService call for serviceconverter get this instance's binder, so the
        // activity's bind connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, serviceconverter.class), service.onBind(null));
        ActivityController<mainList> c = Robolectric.buildActivity(mainList.class).setup();
        // Runs posted main-thread work, such as the service-connected callback, before the
        // controller is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Runs the ffmpeg at ConverterState.ffmpegPath with -y, so existing outputs are overwritten,
     * and with only errors logged; the child's output goes to the test's console.
     */
    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(ConverterState.ffmpegPath, "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit fails the test at the point where the input was made, not later inside
        // the conversion.
        assertEquals(0, p.waitFor());
    }

    /** A 2 s 320x240 clip with sound. */
    static String makeClip(String name) throws Exception {
        String path = ConverterState.outputDir + name;
        // Two lavfi inputs, a test pattern and a sine tone; -shortest ends the file with the
        // shorter stream, and yuv420p fixes the pixel format.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p", path);
        return path;
    }

    /** Waits for the queue loop and its worker to finish every entry. */
    static void awaitDone() throws Exception {
        // Polls at most 600 times with 100 ms between, about 60 s; after that it returns even if
        // entries are unfinished.
        for (int i = 0; i < 600; i++) {
            boolean all = true;
            // With an empty list the loop body never runs and all stays true, so the check below
            // also needs the list to be non-empty.
            for (Object o : ConverterState.tasks) all &= ((ConversionEntry) o).done;
            if (all && !ConverterState.tasks.isEmpty()) break;
            Thread.sleep(100);
        }
        // Lets UI updates posted by the worker run, so adapter rows built afterwards show the
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // tasks is static and shared with the service, so it is emptied before the new activity
        // and service start.
        ConverterState.tasks.clear();
        controller = startQueue();
    }

    /** Ends the service's loop thread, so it doesn't outlive the test. */
    static void stopLoop() throws Exception {
        // The flag is raised before the 700 ms wait so the loop thread can see it and exit; the
        // list is cleared only after that.
        serviceconverter.stopRequested = true;
        Thread.sleep(700);
        ConverterState.tasks.clear();
    }

    @After
    public void tearDown() throws Exception {
        stopLoop();
    }

    /** An MP4 conversion entry of the clip, with the given video codec and size. */
    static ConversionEntry entry(mainList activity, String input, String videoCodec, String size) {
        // The entry is built from the file's metadata as well as the settings, so the input is
        // probed first.
        metadataRetriever metadata = new metadataRetriever();
        metadata.retrieveMetadata(input);
        ConversionSettings settings = new ConversionSettings();
        settings.inputPath = input;
        // The format and the "same as original" choices are taken from the activity's string
        // resources, not written as literals.
        settings.format = activity.getString(R.string.format_mp4);
        settings.videoCodec = videoCodec;
        settings.audioCodec = "AAC";
        settings.videoBitrate = 500;
        settings.audioBitrate = "96";
        settings.videoSize = size;
        settings.frameRate = activity.getString(R.string.sameasoriginal);
        settings.sampleRate = activity.getString(R.string.sameasoriginal);
        settings.channels = activity.getString(R.string.sameasoriginal);
        settings.thumbnailMode = 1;
        // Every entry asks for MP4 with AAC at 96, video at 500, and the given video codec and
        // size.
        return new ConversionEntry(metadata, settings, activity);
    }

    @Test
    public void queuedEntryIsConvertedByTheServiceLoop() throws Exception {
        // The temp folder must already exist once the activity and service have started.
        assertTrue(new File(ConverterState.tmpDir).isDirectory());
        mainList activity = controller.get();
        // A 320x240 AVI converted to MPEG4 at 160x120.
        ConversionEntry entry = entry(activity, makeClip("queueclip.avi"), "MPEG4", "160x120");
        ConverterState.tasks.add(entry);

        awaitDone();
        assertFalse(entry.failed);
        // The output keeps the input's base name with the new extension: queueclip.avi becomes
        // queueclip.mp4.
        assertTrue(entry.outputPath.endsWith("queueclip.mp4"));
        metadataRetriever out = new metadataRetriever();
        out.retrieveMetadata(entry.outputPath);
        // The result is probed again to confirm the scale to 160x120 really happened.
        assertEquals("160x120", out.getResolution());
        // a 2 s clip still gets its thumbnail (the frame at 0, not at 5 s)
        assertTrue(entry.thumbnailReady);

        ListView list = activity.findViewById(R.id.listConversions);
        // Builds row 0 from the adapter so its text reflects the entry's final state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.convert_success),
                ((TextView) row.findViewById(R.id.centerText)).getText().toString());
    }

    @Test
    public void tappingARowSelectsItAndYesStopsItsRunningConversion() throws Exception {
        mainList activity = controller.get();
        String input = ConverterState.outputDir + "cancelclip.avi";
        // A 30 s, 160x120 input with no audio track.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=30:size=160x120:rate=25", input);
        // H.264 at 1280x720 takes long enough to be tapped while ffmpeg runs
        ConversionEntry entry = entry(activity, input, "H.264", "1280x720");
        ConverterState.tasks.add(entry);
        // Waits up to 600 × 50 ms, about 30 s, until the worker has reported time, which shows
        // ffmpeg is running.
        for (int i = 0; i < 600 && entry.elapsedTime == 0; i++) Thread.sleep(50);
        assertTrue(entry.running);

        ListView list = activity.findViewById(R.id.listConversions);
        // Runs pending list updates so row 0 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        View row = list.getAdapter().getView(0, null, list);
        // After the tap, the row's background must be exactly this colour int.
        assertEquals(1421397197, ((ColorDrawable) row.findViewById(R.id.LLRow).getBackground()).getColor());
        // Presses the confirm button of the SweetAlert dialog opened by the tap.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        awaitDone();
        // A cancelled entry ends as failed, below 100 percent, with its partial output file
        // removed.
        assertTrue(entry.failed);
        assertTrue(entry.progress < 100);
        assertFalse(new File(entry.outputPath).exists());
        row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.convert_cancelled),
                ((TextView) row.findViewById(R.id.centerText)).getText().toString());
    }

    @Test
    public void aRunThatThrowsEndsAsAFailureTheRowShows() throws Exception {
        mainList activity = controller.get();
        // a file name without a dot
        String input = ConverterState.outputDir + "nodotclip";
        // With no extension ffmpeg cannot infer the container, so -f avi names it.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=25", "-f", "avi", input);
        ConversionEntry entry = entry(activity, input, "MPEG4", "160x120");
        ConverterState.tasks.add(entry);

        awaitDone();
        // The run ends as both done and failed, and no longer running.
        assertTrue(entry.done && entry.failed);
        assertFalse(entry.running);
        ListView list = activity.findViewById(R.id.listConversions);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.convert_error),
                ((TextView) row.findViewById(R.id.centerText)).getText().toString());
    }

    /** A conversion that runs for a while: 30 s of H.264 at 1280x720. */
    ConversionEntry longEntry(String name) throws Exception {
        String input = ConverterState.outputDir + name;
        // A 30 s input converted to H.264 at 1280x720 keeps the worker busy long enough to check
        // the lock.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=30:size=160x120:rate=25", input);
        ConversionEntry entry = entry(controller.get(), input, "H.264", "1280x720");
        // The source has no sound stream, so audio is switched off for this entry.
        entry.settings.audioEnabled = false;
        return entry;
    }

    @Test
    public void stoppingOrDestroyingTheServiceReleasesTheWakeLock() throws Exception {
        ConversionEntry entry = longEntry("lockclip.avi");
        ConverterState.tasks.add(entry);
        // Waits up to 30 s for the entry to start, then 700 ms more for the loop to take the lock.
        for (int i = 0; i < 600 && !entry.running; i++) Thread.sleep(50);
        Thread.sleep(700);
        // Robolectric records the most recently created wake lock, which is the one checked here.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Stopping the service releases the lock within 700 ms, while the conversion itself keeps
        // running.
        ConverterState.service.stop();
        Thread.sleep(700);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // started again, the loop takes the lock again for the conversion still running
        ConverterState.service.start();
        assertTrue(entry.running);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Destroying the service also releases the lock.
        service.onDestroy();
        Thread.sleep(700);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling lets the entry finish, so awaitDone returns before teardown stops the loop.
        entry.cancel();
        awaitDone();
    }

    @Test
    public void otherAppsOptOutHidesTheList() {
        mainList activity = controller.get();
        // Calls the menu handler directly with a fake item that carries the Other Apps id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuOtherApps));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Index of the dialog's last list item: with 5 items it is 4.
        int last = dialog.getListView().getAdapter().getCount() - 1;
        shadowOf(dialog).clickOnItem(last);
        // The choice is stored as stopcrosspromotion in the AppCrossPromotion preferences.
        assertTrue(activity.getSharedPreferences("AppCrossPromotion", 0).getBoolean("stopcrosspromotion", false));
        Menu menu = new RoboMenu(activity);
        // The menu is built again so the new preference decides whether the item is visible.
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuOtherApps).isVisible());
    }

    @Test
    public void backAsksForARatingUntilNoThanksAndStopsTheServiceUnlessItConverts() throws Exception {
        mainList activity = controller.get();
        // The first back press opens a dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(activity.isFinishing());
        // With no conversion running, destroying the screen sets the service's stop flag.
        controller.pause().stop().destroy();
        assertTrue(serviceconverter.stopRequested);

        ActivityController<mainList> second = startQueue();
        mainList again = second.get();
        ConversionEntry busy = entry(again, makeClip("busyclip.avi"), "MPEG4", "160x120");
        // Marked as running by hand, so the row shows speed text at once.
        busy.running = true;
        ConverterState.tasks.add(busy);
        // a row that has just started: ffmpeg has not reported its speed yet
        ListView list = again.findViewById(R.id.listConversions);
        View row = list.getAdapter().getView(0, null, list);
        // No speed has been reported yet, so the row starts with the speed label followed by 0.0x.
        assertTrue(((TextView) row.findViewById(R.id.centerText)).getText().toString().startsWith(again.getString(R.string.convert_speed) + " 0.0x,"));
        again.onBackPressed();
        assertTrue(again.isFinishing());
        second.pause().stop().destroy();
        // With an entry running, finishing and destroying the screen leaves the stop flag unset.
        assertFalse(serviceconverter.stopRequested);
    }
}
