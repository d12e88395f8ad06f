/*
 * Drives the media-info screen end to end against files that ffmpeg generates. The tests cover the
 * details shown and the header frame, resolution parsing, tag editing, rename, share, delete,
 * ringtone, move, audio playback, and the buttons that start other tools. setUp gives each test a
 * freshly emptied infotest folder under the shared output directory and a registered media
 * provider. Files come from video() and song(), and open() builds the screen with the path in
 * FileToAdd. Work done off the main thread is awaited with waitFor, and tag() reads back with
 * ffprobe what the screen wrote.
 */
package com.dralatro.formatfactort.infomedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.providers.media.MediaProvider;
import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.directorypicker.DirectoryPicker;
import com.dralatro.formatfactort.metadataRetriever;
import com.dralatro.formatfactort.optionconvert;
import com.dralatro.formatfactort.optionzip;
import com.dralatro.formatfactort.trimvideo.cropActivity;
import com.dralatro.formatfactort.trimvideo.extractGIFActivity;
import com.dralatro.formatfactort.trimvideo.extractMP3Activity;
import com.dralatro.formatfactort.trimvideo.reverseActivity;
import com.dralatro.formatfactort.trimvideo.trimActivity;
import com.dralatro.formatfactort.videoEditor.addAudioActivity;
import com.dralatro.formatfactort.videoplayer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.ConverterState;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {

    /**
     * The folder that holds this test's generated files, rebuilt by setUp.
     */
    File dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The temp folder is created in case no earlier test made it.
        new File(ConverterState.tmpDir).mkdirs();
        // a folder of its own, emptied: the output folder is shared by the tests of one run
        dir = new File(ConverterState.outputDir, "infotest");
        // Anything a previous run left behind is removed before the folder is made again.
        clear(dir);
        dir.mkdirs();
        // The media provider is registered after the files are set up, under the "media"
        // authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Deletes depth-first: children first, then the file or folder itself.
     */
    static void clear(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        if (children != null) for (File c : children) clear(c);
        f.delete();
    }

    /**
     * Merges stderr into stdout and returns all of it trimmed; the exit code is not checked, so
     * callers judge only by the text.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(ConverterState.ffmpegPath, "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is drained before waitFor so the child cannot block on a full pipe.
        p.getInputStream().transferTo(OutputStream.nullOutputStream());
        // A non-zero exit fails the test where the file was made.
        assertEquals(0, p.waitFor());
    }

    static String tag(File f, String key) throws Exception {
        // nw=1 drops the section wrapper and nk=1 drops the key, so only the value is printed, for
        // example "Orig" for title on a song() file.
        return run("ffprobe", "-v", "error", "-show_entries", "format_tags=" + key, "-of", "default=nw=1:nk=1", f.getPath());
    }

    /** A 2 s 320x240 video with a sine track; extra options go before the output. */
    File video(String name, String... extra) throws Exception {
        File f = new File(dir, name);
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=3"));
        // The extra options go after the inputs and before the output path, so they act as output
        // options.
        args.addAll(Arrays.asList(extra));
        args.add(f.getPath());
        ffmpeg(args.toArray(new String[0]));
        return f;
    }

    File song(String name) throws Exception {
        File f = new File(dir, name);
        // Known tags, title Orig, artist Me and genre Rock, that the tag tests later read and
        // change.
        ffmpeg("-f", "lavfi", "-i", "sine=duration=2", "-metadata", "title=Orig", "-metadata", "artist=Me",
                "-metadata", "genre=Rock", f.getPath());
        return f;
    }

    static mediainfo open(File f) {
        Intent i = new Intent().putExtra("FileToAdd", f.getPath());
        // The screen is built fully, through create, start and resume, before it is returned.
        return Robolectric.buildActivity(mediainfo.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 polls 100 ms apart, about 30 s; the looper is idled before each check so
        // posted UI updates are visible.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first and checks the root first; it returns the first match, or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static long rows(Activity a, File f) {
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{f.getPath()}, null)) {
            // Counts audio rows whose _data equals the path; the try block closes the cursor.
            return c.getCount();
        }
    }

    @Test
    public void showsDetailsAndHeaderFrameOfVideo() throws Exception {
        File v = video("clip.mp4");
        final mediainfo a = open(v);

        assertEquals("clip.mp4", text(a, R.id.textInfoFileName));
        assertEquals(dir.getPath(), text(a, R.id.textInfoFilePath));
        // The 3 s clip shows as 00:00:03.
        assertEquals("00:00:03", text(a, R.id.textInfoDuration));
        assertEquals("320x240", text(a, R.id.videoSizeValue));
        assertTrue(text(a, R.id.videoFpsValue).contains("25 fps"));
        assertTrue(text(a, R.id.videoAudioValue).contains("aac"));
        // The frequency text is trimmed before it is compared to the 44100 Hz sine track.
        assertEquals("44100", text(a, R.id.videoFrequencyValue).trim());
        // The tag section stays hidden for this video.
        assertEquals(View.GONE, a.findViewById(R.id.metedataPart).getVisibility());
        // the header shows a 266x150 frame of the video once the grabber thread is done
        waitFor(() -> {
            Drawable d = ((ImageView) a.findViewById(R.id.header)).getBackground();
            // The frame counts as drawn only once a bitmap 266 px wide is set as the background.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 266;
        });
        // nothing is drawn over that frame
        assertEquals(null, ((ImageView) a.findViewById(R.id.header)).getDrawable());
    }

    @Test
    public void resolutionIsReadPastColourGroups() throws Exception {
        // ffmpeg prints "yuv420p(tv, bt709, progressive)" and "yuvj420p(pc, bt470bg/unknown/unknown)"
        File tv = video("tv.mp4", "-color_range", "tv", "-colorspace", "bt709", "-color_primaries", "bt709",
                "-color_trc", "bt709", "-pix_fmt", "yuv420p");
        // An MJPEG AVI in yuvj420p, the second of the two colour-group forms.
        File pc = video("pc.avi", "-c:v", "mjpeg", "-pix_fmt", "yuvj420p");
        for (File f : new File[]{tv, pc}) {
            // A fresh retriever for each file, so no parsed state carries over.
            metadataRetriever r = new metadataRetriever();
            r.retrieveMetadata(f.getPath());
            // The file name is the assertion message, so a failure shows which file failed.
            assertEquals(f.getName(), "320x240", r.getResolution());
        }
    }

    @Test
    public void unreadableFileStillFillsTheScreen() throws Exception {
        // ffmpeg names a codec but no size for it ("Video: bmp, none"), which stops the parse early
        File junk = new File(dir, "junk.bmp");
        try (FileWriter w = new FileWriter(junk)) {
            // Twenty repeats of a 14-character phrase, 280 bytes of text under a .bmp name.
            for (int i = 0; i < 20; i++) w.write("not a picture ");
        }
        mediainfo a = open(junk);
        // Fields that cannot be read show "-" instead of being left unset.
        assertEquals("-", text(a, R.id.videoRotationValue));
        assertEquals("-", text(a, R.id.audioBitrateValue));
        assertEquals("-", text(a, R.id.videoChannelValue));
    }

    @Test
    public void tagsAreWrittenAndReadBack() throws Exception {
        final File s = song("song.mp3");
        final mediainfo a = open(s);
        assertEquals("Orig", text(a, R.id.metaTitleoValue));

        // The tag dialog opens pre-filled from the file's current tags.
        a.findViewById(R.id.tbMetadata).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText title = d.findViewById(R.id.editTextMetdataTitle);
        assertEquals("Orig", title.getText().toString());
        title.setText("New Title");
        ((EditText) d.findViewById(R.id.editTextMetdataYear)).setText("1999");
        Spinner genre = d.findViewById(R.id.spinnerMetadataGenre);
        // The genre spinner starts on the file's own genre.
        assertEquals("Rock", genre.getSelectedItem());
        // Selects Jazz by its position in the spinner's adapter.
        genre.setSelection(((ArrayAdapter<String>) genre.getAdapter()).getPosition("Jazz"));
        d.findViewById(R.id.buttonMetadataSave).performClick();

        // Waits until the file's title and the screen's title both show the new value.
        waitFor(() -> "New Title".equals(tag(s, "title")) && "New Title".equals(text(a, R.id.metaTitleoValue)));
        // The artist was not edited, so it must come through unchanged.
        assertEquals("Me", tag(s, "artist"));
        assertEquals("Jazz", tag(s, "genre"));
        // The year field is written as the date tag.
        assertEquals("1999", tag(s, "date"));
    }

    @Test
    public void failedTagWriteShowsItsDialog() throws Exception {
        File s = song("gone.mp3");
        mediainfo a = open(s);
        a.findViewById(R.id.tbMetadata).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The file is deleted after the dialog opens and before saving, so the write has nothing
        // to act on.
        assertTrue(s.delete());
        d.findViewById(R.id.buttonMetadataSave).performClick();
        // Passes once the latest dialog is a SweetAlertDialog whose content is the failure text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Tag writing failed".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }

    @Test
    public void renameRefusesReservedCharactersAndKeepsTheExtension() throws Exception {
        File s = song("old.mp3");
        mediainfo a = open(s);
        // The toolbar handler is called directly with a null view.
        a.toolbarClickRename(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The name field is found by searching the dialog's whole view tree.
        EditText name = find(d.getWindow().getDecorView(), EditText.class);
        name.setText("bad*name?");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A name with reserved characters leaves the file in place and the dialog open.
        assertTrue(s.exists() && d.isShowing());
        name.setText("new-name");
        // The old extension is added back: new-name becomes new-name.mp3.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(s.exists());
        assertTrue(new File(dir, "new-name.mp3").exists());
        assertEquals("new-name.mp3", text(a, R.id.textInfoFileName));
        // Both name fields on the screen are updated.
        assertEquals("new-name.mp3", text(a, R.id.textFileName));
    }

    @Test
    public void shareSendsTheFileAsAudioOrVideo() throws Exception {
        File s = song("shared.mp3");
        mediainfo a = open(s);
        a.toolbarClickShare(null);
        // The started activity is a chooser; the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // An .mp3 file is sent with type audio/mp3.
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.fromFile(s), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesFileAndMediaStoreRow() throws Exception {
        File s = song("bye.mp3");
        mediainfo a = open(s);
        // A media-store row for the file is inserted so that its removal can be checked.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, s.getPath());
        a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        a.toolbarClickDelete(null);
        // Confirms deletion in the SweetAlert dialog.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertFalse(s.exists());
        // The media-store row is gone along with the file.
        assertEquals(0, rows(a, s));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ringtoneIsInsertedAndSet() throws Exception {
        File s = song("ring.mp3");
        mediainfo a = open(s);
        a.findViewById(R.id.tbRingtone).performClick();

        // The default ringtone must point to a row whose _data is this file.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = a.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(s.getPath(), c.getString(0));
        }
        // A success dialog confirms that the ringtone was set.
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
    }

    @Test
    public void moveGoesToThePickedFolder() throws Exception {
        File s = song("moving.mp3");
        File target = new File(dir, "target");
        target.mkdirs();
        mediainfo a = open(s);
        a.toolbarClickMove(null);
        // The move opens the directory picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DirectoryPicker.class.getName(), picker.intent.getComponent().getClassName());

        // Returns the chosen folder in the chosenDir extra, as the picker would.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("chosenDir", target.getPath()));
        assertFalse(s.exists());
        assertTrue(new File(target, "moving.mp3").exists());
        // The path shown on screen follows the file to its new folder.
        assertEquals(target.getPath(), text(a, R.id.textInfoFilePath));
    }

    @Test
    public void playsAudioSeeksAndStops() throws Exception {
        // Every data source reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File s = song("play.mp3");
        mediainfo a = open(s);

        // The first press starts playback and shows the seek bar.
        a.toolbarClickPlay(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.audioPlayer.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayoutSeekbar).getVisibility());
        assertEquals(a.getString(R.string.stop), text(a, R.id.textView));
        // the seek bar reports seconds; the player seeks to them
        a.audioPlayer.waveformView.valueListener.onValueChanged(1.5);
        shadowOf(Looper.getMainLooper()).idle();
        // 1.5 s from the seek bar becomes a position of 1500 ms.
        assertEquals(1500, a.audioPlayer.mediaPlayer.getCurrentPosition());

        // A second press stops playback and releases the player, leaving the field null.
        a.toolbarClickPlay(null);
        assertNull(a.audioPlayer.mediaPlayer);
        assertEquals(a.getString(R.string.info_media_play), text(a, R.id.textView));
    }

    @Test
    public void eachToolStartsItsScreenWithTheFile() throws Exception {
        File v = video("tool.mp4");
        File s = song("extra.mp3");
        mediainfo a = open(v);
        ShadowActivity sa = shadowOf(a);
        // Each button id is paired with the activity it must start.
        Object[][] tools = {{R.id.tbZip, optionzip.class}, {R.id.tbExtractGif, extractGIFActivity.class},
                {R.id.tbReverse, reverseActivity.class}, {R.id.tbExtractmp3, extractMP3Activity.class},
                {R.id.tbCrop, cropActivity.class}};
        for (Object[] t : tools) {
            // The table holds Objects, so the id is cast back to Integer.
            a.findViewById((Integer) t[0]).performClick();
            Intent i = sa.getNextStartedActivity();
            assertEquals(((Class) t[1]).getName(), i.getComponent().getClassName());
            // Every tool receives the video's path in FileToAdd.
            assertEquals(v.getPath(), i.getStringExtra("FileToAdd"));
        }

        // a tool's output comes back under request 6 and opens in a new info screen
        a.toolbarClickTrim(null);
        ShadowActivity.IntentForResult trim = sa.getNextStartedActivityForResult();
        assertEquals(trimActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(v.getPath(), trim.intent.getStringExtra("FileToAdd"));
        sa.receiveResult(trim.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultExtraction", 1).putExtra("fileOut", s.getPath()));
        // The new info screen receives that output path.
        assertEquals(s.getPath(), sa.getNextStartedActivity().getStringExtra("FileToAdd"));

        // add audio: pick a track, then the editor gets both files
        a.findViewById(R.id.tbEditor).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        // The picked track comes back as a file URI in the result data.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(s)));
        Intent add = sa.getNextStartedActivity();
        assertEquals(addAudioActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(v.getPath(), add.getStringExtra("FileToAdd"));
        // The editor receives the video and the track under separate extras.
        assertEquals(s.getPath(), add.getStringExtra("FileToAddAudio"));

        // play opens the video player on the file
        a.toolbarClickPlay(null);
        Intent play = sa.getNextStartedActivity();
        // The player is built from the started intent to check which path its VideoView loads.
        videoplayer p = Robolectric.buildActivity(videoplayer.class, play).setup().get();
        assertEquals(v.getPath(), shadowOf(find(p.getWindow().getDecorView(), VideoView.class)).getVideoPath());

        a.toolbarClickConvert(null);
        Intent convert = sa.getNextStartedActivity();
        assertEquals(optionconvert.class.getName(), convert.getComponent().getClassName());
        // Convert starts optionconvert with the same file.
        assertEquals(v.getPath(), convert.getStringExtra("FileToAdd"));
    }

    @Test
    public void addAudioTakesATrackPickedFromDownloads() throws Exception {
        File v = video("dl.mp4");
        File s = song("dl.mp3");
        mediainfo a = open(v);
        ShadowActivity sa = shadowOf(a);
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // A provider with this authority is registered for the documents interface, so
        // DocumentsContract treats URIs under it as document URIs.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, s.getPath());
        // Inserting a files row gives an id for the msf: form.
        Uri file = a.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);

        // newer versions name a download by its path, or by its row in the media store
        for (String id : new String[]{"raw:" + s.getPath(), "msf:" + file.getLastPathSegment()}) {
            a.findViewById(R.id.tbEditor).performClick();
            ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
            // Builds a downloads document URI from the current id form.
            sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads, id)));
            Intent add = sa.getNextStartedActivity();
            // The id is the assertion message, so a failure shows which form failed.
            assertEquals(id, s.getPath(), add.getStringExtra("FileToAddAudio"));
        }
    }
}
