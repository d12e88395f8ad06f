/*
 * Robolectric tests that make real media with the ffmpeg binary at ConverterState.ffmpegPath on a
 * mounted external storage, then drive the picking and browsing screens through shadow activities
 * and check the intents, extras, files and media store rows each screen leaves behind. Screens
 * reached from the queue come through fromQueueMenu, which binds a freshly created
 * serviceconverter before opening mainList. A screen started for a result is built from the very
 * request intent it was started with, and its reply is fed back to the caller with receiveResult,
 * as the framework would deliver it to onActivityResult.
 */
package com.dralatro.formatfactort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.dralatro.formatfactort.directorypicker.DirectoryPicker;
import com.dralatro.formatfactort.infomedia.mediainfo;
import com.dralatro.formatfactort.service.serviceconverter;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ConverterState;
import unnamed.HistoryEntry;
import unnamed.MediaFileFilter;

/** Picking and browsing: convertmenu with the file chooser, VideoSelector, Records, DirectoryPicker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BrowseTest {
    /**
     * The external storage root, read again in each setUp after the storage is marked mounted.
     */
    private File ext;

    @Before
    public void mount() {
        // The mounted state is set before the directory is read, so code that checks the storage
        // state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        // Registers a media provider under the "media" authority, so that queries and inserts on
        // MediaStore URIs reach a working store.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The queue screens opened here leave no service loop running into later tests. */
    @After
    public void tearDown() throws Exception {
        QueueTest.stopLoop();
    }

    /**
     * Inserts one media store row for an existing file so that the library and Records screens can
     * find it through the content resolver.
     */
    private static void addToMediaStore(Uri table, File f, long modified) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getPath());
        row.put(MediaStore.MediaColumns.TITLE, f.getName());
        row.put(MediaStore.MediaColumns.SIZE, f.length());
        // modified is stored as given; the library test passes 1000 and 2000 only to make one row
        // older than the other.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // The same 1000 duration is written into audio rows too.
        row.put(MediaStore.Video.Media.DURATION, 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    /**
     * Counts every row of the table, since no selection is passed; the try block closes the
     * cursor.
     */
    private static int countInMediaStore(Uri table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static File ffmpeg(File out, String... input) throws Exception {
        // The parent folder is made first so ffmpeg has somewhere to write the output.
        out.getParentFile().mkdirs();
        // The command is ffmpegPath -y -loglevel error, then the input options, then the output
        // last; -y overwrites a file left by an earlier run.
        List<String> cmd = new ArrayList<>(Arrays.asList(ConverterState.ffmpegPath, "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(out.getPath());
        // Exit code 0 is required, so a failed encode stops the test here rather than later, and
        // inheritIO shows ffmpeg's errors in the test log.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /**
     * A 1 s test pattern of 160x120 at 10 fps, that is 10 frames; the container follows the
     * output's extension.
     */
    private static File video(File out) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10");
    }

    /**
     * A 1 s sine tone, encoded to whatever format the output's extension names.
     */
    private static File audio(File out) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=d=1");
    }

    /**
     * Depth-first search that checks the root itself before its children and returns the first
     * view of the type, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Names the list shows: the chooser's labels, Records' entries or DirectoryPicker's files. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Reducing each item to its shown name lets one helper compare the contents of lists
            // whose adapters hold different item types.
            names.add(item instanceof HistoryEntry ? ((HistoryEntry) item).name
                    : item instanceof File ? ((File) item).getName() : item.toString());
        }
        return names;
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click or a setup step has
     * happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the chooser the screen started: taps each label in turn, OK in batch mode, and hands back the reply. */
    private static void choose(Activity caller, String... labels) {
        // Takes the most recent request the caller started for a result; the chooser is built from
        // that intent so it sees the same extras.
        IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, request.intent).setup().get();
        View root = chooser.getWindow().getDecorView();
        ListView list = find(root, ListView.class);
        // Labels are looked up again on each pass because tapping a folder label such as "Movies/"
        // replaces the list's contents before "clip.MP4" is tapped.
        for (String label : labels) {
            // The failure message lists what was on screen, so a missing label shows what was
            // offered instead.
            assertTrue(label + " in " + names(list), names(list).contains(label));
            shadowOf(list).performItemClick(names(list).indexOf(label));
        }
        // When the request's g_2 extra is true the first Button under the chooser's window is
        // clicked as well, after all labels are tapped.
        if (request.intent.getBooleanExtra(FileChooserActivity.g_2, false))
            find(root, Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Hands the chooser's reply to the caller as if the framework had returned it.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** Starts the queue screen as the phone does and opens one of its menu items: the screen it starts. */
    private static <T extends Activity> T fromQueueMenu(int item, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created by hand and its binder registered for its component name, so
        // mainList's bindService connects to this instance.
        serviceconverter service = Robolectric.buildService(serviceconverter.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceconverter.class), service.onBind(null));
        mainList queue = Robolectric.buildActivity(mainList.class).setup().get();
        // clickMenuItem must report that the item was handled; the started intent is then checked
        // to name the expected screen.
        assertTrue(shadowOf(queue).clickMenuItem(item));
        Intent next = shadowOf(queue).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the intent mainList started, so any extras it put there reach
        // the screen.
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return opened;
    }

    /** Clicks the confirm button of the SweetAlertDialog on screen. */
    private static void confirmSweetDialog() {
        // The dialog shown last must be the one on screen; its confirm button is found by the
        // alert library's own id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    /** Records' Delete button, on screen whether the selection bar shows or not. */
    private static void clickDelete(Records records) {
        // The Delete button is looked up by its text rather than by id, and only Buttons are kept
        // so a label with the same text is not clicked.
        ArrayList<View> found = new ArrayList<>();
        records.getWindow().getDecorView().findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof Button));
        // Exactly one Delete button must exist and be shown, whether or not selection mode is on.
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        found.get(0).performClick();
    }

    @Test
    public void convertmenuPicksOneVideoThroughTheChooserAndOpensMediainfo() throws Exception {
        // The upper-case extension checks that the picker matches extensions ignoring case.
        File clip = video(new File(ext, "Movies/clip.MP4"));
        convertmenu menu = fromQueueMenu(R.id.menuNewConversion, convertmenu.class);
        menu.clickVideo(null);
        // The chooser is walked folder first, then the file inside it.
        choose(menu, "Movies/", "clip.MP4");

        // The picked file goes on to mediainfo with its absolute path and FileType 1 for video,
        // and the menu closes itself.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("FileToAdd"));
        assertEquals(1, next.getIntExtra("FileType", 0));
        // convertmenu must finish after handing the file on.
        assertTrue(menu.isFinishing());
        mediainfo info = Robolectric.buildActivity(mediainfo.class, next).setup().get();
        assertEquals("clip.MP4", ((TextView) info.findViewById(R.id.textInfoFileName)).getText().toString());
    }

    @Test
    public void aBatchOfAudiosGoesToOptionconvertInBatchMode() throws Exception {
        File a = audio(new File(ext, "a.mp3"));
        File b = audio(new File(ext, "b.WAV"));
        convertmenu menu = fromQueueMenu(R.id.menuNewConversion, convertmenu.class);
        menu.clickAudioBatch(null);
        // Labels are tapped in this order, and the batch list handed on must keep it: a.mp3 then
        // b.WAV.
        choose(menu, "a.mp3", "b.WAV");

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(optionconvert.class.getName(), next.getComponent().getClassName());
        // Batch picks skip mediainfo and go straight to optionconvert with batchmode 1 and
        // FileType 2 for audio.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), next.getStringArrayListExtra("batchList"));
        assertEquals(1, next.getIntExtra("batchmode", 0));
        assertEquals(2, next.getIntExtra("FileType", 0));
    }

    @Test
    public void convertmenuSkipsAnEmptyLibraryReplyAndRefusesAFileThatIsGone() {
        // Built with no queue or service, since neither reply here leads past convertmenu.
        convertmenu menu = Robolectric.setupActivity(convertmenu.class);
        menu.clickVideoLibrary(null);
        Intent library = shadowOf(menu).getNextStartedActivityForResult().intent;
        // A library reply whose videoPath is "" means nothing was picked, so no dialog may appear.
        shadowOf(menu).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("videoPath", ""));
        assertEquals(null, ShadowDialog.getLatestDialog());

        menu.clickAudio(null);
        Intent chooser = shadowOf(menu).getNextStartedActivityForResult().intent;
        ArrayList<File> gone = new ArrayList<>(Arrays.asList(new File(ext, "gone.mp3")));
        // A chooser reply naming a file that does not exist must raise a dialog instead of going
        // on.
        shadowOf(menu).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(FileChooserActivity.n, gone));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drains every activity the menu started and checks none is mediainfo.
        for (Intent started; (started = shadowOf(menu).getNextStartedActivity()) != null; )
            assertFalse(started.getComponent().getClassName().equals(mediainfo.class.getName()));
        // The menu stays open so the user can pick again.
        assertFalse(menu.isFinishing());
    }

    /**
     * Two videos differ only in their modified time, so the row order comes from that time alone.
     */
    @Test
    public void theVideoLibraryListsTheMediaStoreVideosAndOpensTheTappedOne() throws Exception {
        File older = video(new File(ext, "DCIM/older.mp4"));
        File newer = video(new File(ext, "DCIM/newer.mp4"));
        // older gets 1000 and newer 2000.
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, older, 1000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newer, 2000);
        convertmenu menu = fromQueueMenu(R.id.menuNewConversion, convertmenu.class);
        menu.clickVideoLibrary(null);
        IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class, request.intent).setup().get();
        idle();
        ListView list = selector.getListView();
        // Both registered videos are listed.
        assertEquals(2, list.getAdapter().getCount());
        // the list's own click, after the rows were bound; the shadow's binds the tapped row first
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Tapping row 1 must reply at once; row 1 must be older.mp4, so the list shows the later
        // DATE_MODIFIED first.
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(mediainfo.class.getName(), next.getComponent().getClassName());
        assertEquals(older.getPath(), next.getStringExtra("FileToAdd"));
    }

    /** A media store that refuses to be read, as without the storage permission. */
    public static class RefusingMediaProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The exception any screen querying the media store meets here.
            throw new SecurityException("no permission to read external storage");
        }
    }

    @Test
    public void theVideoLibraryThatCannotBeReadRepliesNothingChosen() {
        // Replaces the provider that mount registered for this test.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, "media");
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class).setup().get();
        // The selector gives up during setup, finishing with videoPath "" as its reply.
        assertTrue(selector.isFinishing());
        assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("videoPath"));
    }

    /**
     * Builds an output folder holding three media files plus four entries that must not be listed,
     * then checks opening one, deleting a ticked one and deleting all.
     */
    @Test
    public void recordsListsTheOutputMediaOpensOneAndDeletesSelectedThenAll() throws Exception {
        // this test's own output folder: the static one may still name an earlier test's storage
        ConverterState.outputDir = ext.getPath() + "/AVS/FormatFactory/";
        // The folder Records lists is the static ConverterState.outputDir, so it is set before
        // Records starts.
        File out = new File(ConverterState.outputDir);
        File clip = video(new File(out, "clip.mp4"));
        File song = audio(new File(out, "song.MP3"));
        File tune = audio(new File(out, "tune.ogg"));
        File notes = new File(out, "notes.txt");
        notes.createNewFile();
        // A media extension alone does not list a file: tmpclip.mp4 and the folder named
        // folder.mp4 must both be left out.
        new File(out, "tmpclip.mp4").createNewFile();
        new File(out, "folder.mp4").mkdirs();
        addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 1000);

        Records records = fromQueueMenu(R.id.menuRecords, Records.class);
        ListView list = records.findViewById(R.id.mylistRecords);
        // Names are sorted because the test fixes which files are shown, not their order.
        assertEquals(Arrays.asList("clip.mp4", "song.MP3", "tune.ogg"), names(list).stream().sorted().toList());

        int clipRow = names(list).indexOf("clip.mp4");
        // Tapping a row opens mediainfo for a result with that file's path as FileToAdd.
        shadowOf(list).performItemClick(clipRow);
        IntentForResult open = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(mediainfo.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(clip.getPath(), new File(open.intent.getStringExtra("FileToAdd")).getPath());

        // Select mode shows a tick box on every row.
        records.clickSelect(null);
        idle();
        CheckBox tick = list.getChildAt(names(list).indexOf("song.MP3")).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        // With song.MP3 ticked, Delete and confirm remove that file and its media store row, and
        // the list drops it.
        clickDelete(records);
        confirmSweetDialog();
        assertFalse(song.exists());
        // The audio table held only song's row, so 0 proves the row went with the file.
        assertEquals(0, countInMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Arrays.asList("clip.mp4", "tune.ogg"), names(list).stream().sorted().toList());

        // A second Delete with nothing ticked removes every listed file.
        clickDelete(records);
        confirmSweetDialog();
        assertFalse(clip.exists() || tune.exists());
        // Files that were never listed are not touched by the delete-all.
        assertTrue(notes.exists() && new File(out, "folder.mp4").isDirectory());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Drives DirectoryPicker in folder-picking mode through opening a child, going to the storage
     * root, creating and deleting folders, and passing a child's pick back up.
     */
    @Test
    public void directoryPickerOpensGoesUpCreatesDeletesAndPicks() throws Exception {
        File music = new File(ext, "Music");
        File jazz = new File(music, "jazz");
        File rock = new File(music, "Rock");
        jazz.mkdirs();
        rock.mkdirs();
        audio(new File(rock, "inside.mp3"));
        audio(new File(music, "song.mp3"));
        // notes.txt is not a media file and must not be listed; inside.mp3 lies one level down and
        // must not show either.
        new File(music, "notes.txt").createNewFile();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class)
                .putExtra("startDir", music.getPath()).putExtra("pickDirectory", 1);
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, start).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.listpicker);
        // In plain String order "Rock" comes before "jazz" since 'R' is 82 and 'j' is 106, so this
        // order shows the picker sorts ignoring case.
        assertEquals(Arrays.asList("jazz", "Rock", "song.mp3"), names(list));

        // Tapping a folder starts a new picker for that folder rather than changing this one.
        shadowOf(list).performItemClick(0);
        IntentForResult child = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(jazz.getPath(), child.intent.getStringExtra("startDir"));
        // My Library starts a picker at the external storage root.
        picker.findViewById(R.id.textViewMyLibrary).performClick();
        assertEquals(ext.getPath(), shadowOf(picker).getNextStartedActivityForResult().intent.getStringExtra("startDir"));

        picker.findViewById(R.id.textViewCreateDirectory).performClick();
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // a path separator is refused, not taken as nested folders
        find(input.getWindow().getDecorView(), EditText.class).setText("nest/inner");
        // The name "nest/inner" is refused: neither nest nor its child is made.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(new File(music, "nest").exists());
        // The same dialog is reused for a valid name, which is created and shown in sorted place.
        find(input.getWindow().getDecorView(), EditText.class).setText("New folder");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(music, "New folder").isDirectory());
        assertEquals(Arrays.asList("jazz", "New folder", "Rock", "song.mp3"), names(list));

        picker.clickSelect(null);
        idle();
        // After "New folder" was added, row 2 is Rock.
        CheckBox tick = list.getChildAt(2).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        picker.clickDeletedSelected(null);
        confirmSweetDialog();
        // Deleting Rock also removes inside.mp3 with it.
        assertFalse(rock.exists());
        assertEquals(Arrays.asList("jazz", "New folder", "song.mp3"), names(list));

        // the pick made in the child comes back through this level
        shadowOf(picker).receiveResult(child.intent, Activity.RESULT_OK, new Intent().putExtra("chosenDir", jazz.getPath()));
        // The child's chosenDir is passed up unchanged and this level finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(jazz.getPath(), shadowOf(picker).getResultIntent().getStringExtra("chosenDir"));
        assertTrue(picker.isFinishing());

        // started with no extras it lists the external storage
        DirectoryPicker plain = Robolectric.buildActivity(DirectoryPicker.class).setup().get();
        // The header shows the storage root's absolute path.
        assertEquals(ext.getAbsolutePath(), ((TextView) plain.findViewById(R.id.headerSubPath)).getText().toString());
    }

    @Test
    public void mediaFileFilterMatchesExtensionsIgnoringCaseAndRefusesFolders() throws Exception {
        File dir = new File(ext, "filter");
        dir.mkdirs();
        // emp3 ends in "mp3" but not in ".mp3", and c.mp4.txt has .mp4 inside but not at the end,
        // so both are refused.
        for (String name : new String[] {"a.MP4", "b.mp3", "c.mp4.txt", "d.wav", "emp3"})
            new File(dir, name).createNewFile();
        // A folder with a matching name is still refused.
        new File(dir, "folder.mp3").mkdir();
        File[] accepted = dir.listFiles(new MediaFileFilter(new String[] {".mp4", ".MP3"}));
        // listFiles gives no fixed order, so the result is sorted before comparing.
        Arrays.sort(accepted);
        assertEquals(Arrays.asList(new File(dir, "a.MP4"), new File(dir, "b.mp3")), Arrays.asList(accepted));
    }
}
