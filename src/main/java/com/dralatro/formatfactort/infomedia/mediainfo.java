/*
 * Shows the details of one media file and acts as a hub for editing tools that work on it. The
 * file path comes from the intent's data URI or from a "FileToAdd" extra. onCreate checks the
 * file, reads its metadata once through the retriever and sets up an inline player. It then
 * classifies the file as video (1) or audio (2) by extension and hides the sections and toolbar
 * entries that do not apply. A background thread picks the header image and hands it to the UI
 * thread. Toolbar click handlers start other activities with "FileToAdd" and "FileType" extras.
 * onActivityResult routes the answers by request code: 6 for tool output, 7 for zip, 153 for the
 * picked audio, 124 for the move target, plus the tag editor's image pick. filePath and
 * audioPlayer are shared state; moving and renaming rewrite filePath and keep the player's
 * currentPath in step.
 */
package com.dralatro.formatfactort.infomedia;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.audioplayer.player;
import com.dralatro.formatfactort.directorypicker.DirectoryPicker;
import com.dralatro.formatfactort.gif.gifViewer;
import com.dralatro.formatfactort.merge.Merge;
import com.dralatro.formatfactort.metadataRetriever;
import com.dralatro.formatfactort.optionconvert;
import com.dralatro.formatfactort.optionzip;
import com.dralatro.formatfactort.tag.taguer;
import com.dralatro.formatfactort.trimvideo.cropActivity;
import com.dralatro.formatfactort.trimvideo.extractGIFActivity;
import com.dralatro.formatfactort.trimvideo.extractMP3Activity;
import com.dralatro.formatfactort.trimvideo.reverseActivity;
import com.dralatro.formatfactort.trimvideo.trimActivity;
import com.dralatro.formatfactort.videoEditor.addAudioActivity;
import com.dralatro.formatfactort.videoplayer;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Random;

import unnamed.ConverterState;
import unnamed.FrameGrabber;
import unnamed.MediaUtils;
import unnamed.TrackInfo;

/**
 * Every toolbar button handler takes the clicked View, so the layout can bind it by name. All
 * handlers read the filePath and fileType that onCreate set.
 */
public class mediainfo extends AppCompatActivity {

    /**
     * Absolute path of the shown file, with any "file:" prefix already removed and URL-decoded. It
     * is replaced after a successful move or rename, so later actions use the new location.
     */
    private String filePath;
    /**
     * 1 for video and 2 for audio, chosen only from the file extension. It decides which sections
     * are hidden and is forwarded as "FileType" to tools and to deleteMediaFile.
     */
    private int fileType;
    /**
     * Filled from the retriever only for audio files that report metadata, then handed to the tag
     * editor as its starting values.
     */
    TrackInfo tags;
    /**
     * Filled once by retrieveMetadata in onCreate. Its string fields (duration, videoLine,
     * audioLine, codecs and tags) are read afterwards, and duration is parsed again when a
     * ringtone is inserted into the media store.
     */
    metadataRetriever retriever;
    /**
     * Both animations are loaded again each time a header image is set. Only the fade-in is
     * started, with fill-after so the scaled end state stays on screen.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * Created only when the source file passes the validity check, so it stays null for a rejected
     * file; every use checks for null first.
     */
    player audioPlayer;
    /**
     * The header ImageView, assigned on the UI thread just before its animation starts.
     */
    ImageView headerImage;
    /**
     * Created on the first metadata click and reused afterwards. When it is non-null,
     * onActivityResult treats a picked image as the new cover for its dialog.
     */
    taguer tagEditor;

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole string
     * comes back: "/sdcard/a.mp3" gives "mp3" and "/sdcard/noext" gives "/sdcard/noext". A dot
     * only in a folder name gives a tail such as "x/file".
     */
    private static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * The whole setup sits in one try block, so any exception is only printed and leaves the
     * screen partly filled instead of closing it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.info_media);

            Intent intent= getIntent();
            if(intent.getData()!=null)
            {
                String dataString=intent.getData().toString();
                if(dataString!=null)
                {
                    filePath=dataString;
                    filePath = filePath.replace("file:", "");
                    //Résoud les erreurs sur les uri hexadecimal
                    filePath = URLDecoder.decode(filePath,"UTF-8");
                }
            }
            else
            {
                // Without a data URI the caller must supply "FileToAdd". If there are no extras at
                // all, the null dereference falls to the outer catch.
                Bundle extras = getIntent().getExtras();
                filePath = extras.getString("FileToAdd");
            }
            File sourceFile=new File(filePath);
            boolean isSourceValid;
            // A file is accepted only if it exists and holds more than 10 bytes. A missing or tiny
            // file goes to the warning dialog at the end of onCreate.
            isSourceValid= sourceFile.exists() && sourceFile.length()>10;
            if(isSourceValid) {
                tags = new TrackInfo();
                retriever = new metadataRetriever();
                // Metadata must be read before the player is built, because the player's length
                // comes from parsing retriever.duration into milliseconds.
                retriever.retrieveMetadata(filePath);

                audioPlayer = new player();
                audioPlayer.initPlayer(filePath,findViewById(android.R.id.content),this, MediaUtils.parseTimeToMillis(retriever.duration));

                // Any extension not in this audio list, including an empty or unknown one, leaves
                // fileType at 1 and is treated as video.
                fileType = 1;
                String extension = getFileExtension(filePath);
                if (extension.compareToIgnoreCase("mp3") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("aac") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("wma") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("ogg") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("ac3") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("mp2") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("flac") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("m4a") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("ape") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("wav") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("aiff") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("mpc") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("ape") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("vorbis") == 0) fileType = 2;
                else if (extension.compareToIgnoreCase("amr") == 0) fileType = 2;
                else fileType = 1; //video

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                // A failure to install the toolbar is only logged. The collapsing title logic
                // below still works on the layout itself.
                try {
                    setSupportActionBar(toolbar);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
                // A single space keeps the expanded header free of title text; the listener below
                // swaps the app name in only when the bar is fully collapsed.
                toolbarLayout.setTitle(" ");

                final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    // isShown and scrollRange belong to this one listener instance and persist
                    // between offset callbacks.
                    boolean isShown = false;
                    int scrollRange = -1;

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // The total scroll range is read once, on the first callback, when the
                        // layout is measured, and then cached.
                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // verticalOffset runs from 0 (expanded) down to minus the scroll range
                        // (collapsed). With a range of 300, an offset of -300 sums to 0 and shows
                        // the app name. A later offset of -120 sums to 180 and restores the blank
                        // title, once, because isShown guards it.
                        if (scrollRange + verticalOffset == 0) {
                            toolbarLayout.setTitle(getString(R.string.app_name));
                            isShown = true;
                        } else if (isShown) {
                            toolbarLayout.setTitle(" ");
                            isShown = false;
                        }
                    }
                });

                TextView title = (TextView) findViewById(R.id.textFileName);
                title.setText(MediaUtils.getFileName(filePath));
                // Every text over the header gets the same shadow so it stays readable on any
                // header image.
                title.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));

                // Video files hide the ringtone and metadata entries, which apply only to audio.
                if (fileType == 1) {
                    TextView videoDetail = (TextView) findViewById(R.id.textDetailVideo);
                    videoDetail.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));
                    videoDetail.setText(MediaUtils.toSpanned("<b> " + getString(R.string.videotitle) + " </b>" + retriever.videoLine));

                    LinearLayout tbRingtone = (LinearLayout) findViewById(R.id.tbRingtone);
                    tbRingtone.setVisibility(View.GONE);

                    LinearLayout tbMetadata = (LinearLayout) findViewById(R.id.tbMetadata);
                    tbMetadata.setVisibility(View.GONE);

                    // A final copy of the path is needed because the background thread's anonymous
                    // class cannot capture the field's later value safely.
                    final String videoPath = filePath;
                    try {
                        // A placeholder background is shown at once and stays if no frame can be
                        // grabbed.
                        Drawable headerDrawable = ContextCompat.getDrawable(mediainfo.this, R.drawable.videobackground);
                        final ImageView imageView = (ImageView) findViewById(R.id.header);
                        imageView.setBackground(headerDrawable);
                        headerImage = imageView;

                        // Grab a frame of the video in the background and show it as header
                        Thread thread = new Thread() {
                            public void run() {
                                // Frame extraction runs off the main thread. An empty returned
                                // path means no frame was produced, and nothing more happens.
                                final String framePath = FrameGrabber.extractFrame(videoPath, 2000, "266x150", "");
                                if (framePath.length() > 0) {
                                    try {
                                        // Views may only be touched on the main thread, so
                                        // decoding and display are posted with runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                Bitmap bitmap = BitmapFactory.decodeFile(framePath, options);
                                                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                                headerImage.setBackground(bitmapDrawable);

                                                fadeInAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_in_scale);
                                                fadeInAnimation.setDuration(1500);
                                                fadeInAnimation.setFillAfter(true);

                                                fadeOutAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_out);
                                                fadeOutAnimation.setDuration(5000);
                                                fadeOutAnimation.setFillAfter(true);

                                                headerImage.startAnimation(fadeInAnimation);

                                                // The grabbed frame is only a temporary file. It is
                                                // deleted once it has been decoded into the bitmap
                                                // now held by the drawable.
                                                File file = new File(framePath);
                                                file.delete();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Audio files hide the video text line and the tools that need a picture
                    // track.
                    TextView videoDetail = (TextView) findViewById(R.id.textDetailVideo);
                    videoDetail.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));
                    videoDetail.setVisibility(View.GONE);

                    final LinearLayout tbExtractmp3 = (LinearLayout) findViewById(R.id.tbExtractmp3);
                    tbExtractmp3.setVisibility(View.GONE);
                    final LinearLayout tbExtractGIF = (LinearLayout) findViewById(R.id.tbExtractGif);
                    tbExtractGIF.setVisibility(View.GONE);
                    final LinearLayout tbReverse = (LinearLayout) findViewById(R.id.tbReverse);
                    tbReverse.setVisibility(View.GONE);
                    final LinearLayout tbZip = (LinearLayout) findViewById(R.id.tbZip);
                    tbZip.setVisibility(View.GONE);
                    final LinearLayout tbEditor = (LinearLayout) findViewById(R.id.tbEditor);
                    tbEditor.setVisibility(View.GONE);
                    final LinearLayout tbCrop = (LinearLayout) findViewById(R.id.tbCrop);
                    tbCrop.setVisibility(View.GONE);

                    // Cover art is read on a background thread. Whatever the outcome, exactly one
                    // header image is posted to the UI thread.
                    Thread thread = new Thread() {
                        public void run() {
                            byte[] artBytes = null;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(filePath);
                                // getEmbeddedPicture returns null when the file has no cover art.
                                // Any failure is logged and also leaves artBytes null, which leads to
                                // the random fallback image.
                                artBytes = mediaMetadataRetriever.getEmbeddedPicture();
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (artBytes != null) {
                                try {
                                    final byte[] picture = artBytes;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // decodeByteArray works on the whole embedded picture
                                            // buffer, from offset 0 to its length.
                                            Bitmap cover = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), cover);
                                            ImageView imageView = (ImageView) findViewById(R.id.header);
                                            imageView.setBackground(bitmapDrawable);
                                            headerImage = imageView;
                                            //set also the mediaplayer background
                                            audioPlayer.background=bitmapDrawable;
                                            fadeInAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_in_scale);
                                            fadeInAnimation.setDuration(1500);
                                            fadeInAnimation.setFillAfter(true);

                                            fadeOutAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_out);
                                            fadeOutAnimation.setDuration(5000);
                                            fadeOutAnimation.setFillAfter(true);

                                            headerImage.startAnimation(fadeInAnimation);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //If not we will choose an image from the ressource
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // nextInt(3) yields 0, 1 or 2. A value of 1 picks
                                            // audiobackground, 2 picks headerlibrary1 and 0 falls
                                            // to headerlibrary2.
                                            int random = new Random().nextInt(3);
                                            if (random == 1) {
                                                Drawable headerDrawable = ContextCompat.getDrawable(mediainfo.this, R.drawable.audiobackground);
                                                ImageView imageView = (ImageView) findViewById(R.id.header);
                                                imageView.setBackground(headerDrawable);
                                                headerImage = imageView;
                                            } else if (random == 2) {
                                                Drawable headerDrawable = ContextCompat.getDrawable(mediainfo.this, R.drawable.headerlibrary1);
                                                ImageView imageView = (ImageView) findViewById(R.id.header);
                                                imageView.setBackground(headerDrawable);
                                                headerImage = imageView;
                                            } else {
                                                Drawable headerDrawable = ContextCompat.getDrawable(mediainfo.this, R.drawable.headerlibrary2);
                                                ImageView imageView = (ImageView) findViewById(R.id.header);
                                                imageView.setBackground(headerDrawable);
                                                headerImage = imageView;
                                            }
                                            fadeInAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_in_scale);
                                            fadeInAnimation.setDuration(1500);
                                            fadeInAnimation.setFillAfter(true);

                                            fadeOutAnimation = AnimationUtils.loadAnimation(mediainfo.this, R.anim.welcome_fade_out);
                                            fadeOutAnimation.setDuration(5000);
                                            fadeOutAnimation.setFillAfter(true);
                                            headerImage.startAnimation(fadeInAnimation);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    thread.start();

                }

                // The audio line, duration and player length are filled for both file types.
                TextView audioDetail = (TextView) findViewById(R.id.textDetailAudio);
                audioDetail.setText(MediaUtils.toSpanned("<b> " + getString(R.string.audiotitle) + " </b>" + retriever.audioLine));
                audioDetail.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));

                TextView durationDetail = (TextView) findViewById(R.id.textDetailDuration);
                durationDetail.setText(MediaUtils.toSpanned("<b> " + getString(R.string.info_media_duration) + " </b>" + retriever.duration));
                durationDetail.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));

                TextView txtPlayerDuration = (TextView) findViewById(R.id.txtPlayerDuration);
                txtPlayerDuration.setText(MediaUtils.toSpanned(retriever.duration));
                txtPlayerDuration.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));

                LinearLayout tbMerge = (LinearLayout) findViewById(R.id.tbMerge);
                // The merge entry is hidden for every file type.
                tbMerge.setVisibility(View.GONE);

                //Remove the video part if the source file is an audio file
                if (fileType == 1)
                {
                }
                else if (fileType == 2)
                {
                    // Audio files hide the whole video details block.
                    LinearLayout videoPart = (LinearLayout) findViewById(R.id.videoPart);videoPart.setVisibility(View.GONE);
                }

                TextView tvInfoFileName, tvInfoFilePath, tvInfoSize, tvInfoDuration;

                tvInfoFileName = (TextView) findViewById(R.id.textInfoFileName);
                tvInfoFilePath = (TextView) findViewById(R.id.textInfoFilePath);
                tvInfoSize = (TextView) findViewById(R.id.textInfoSize);
                tvInfoDuration = (TextView) findViewById(R.id.textInfoDuration);

                tvInfoFileName.setText(MediaUtils.getFileName(filePath));
                // The folder shown is the parent of filePath. A path with no parent makes
                // getParentFile return null, and the exception ends setup through the outer catch.
                File mediaFile = new File(filePath);
                File parentDir = mediaFile.getParentFile();

                tvInfoFilePath.setText(parentDir.toString());
                long fileLength = mediaFile.length();
                // The byte count is formatted by MediaUtils with this activity as context.
                tvInfoSize.setText(MediaUtils.formatSize(fileLength, mediainfo.this));
                tvInfoDuration.setText(retriever.duration);

                // Video-only fields. An empty rotation string is shown as "-" so the row is never
                // blank.
                if (fileType == 1)
                {
                    TextView vCodec,vSize,vFps,vBitrate,vRotation;
                    vCodec=(TextView) findViewById(R.id.videoCodecValue); vCodec.setText(retriever.videoCodec);
                    vSize=(TextView) findViewById(R.id.videoSizeValue); vSize.setText(retriever.getResolution());
                    vFps=(TextView) findViewById(R.id.videoFpsValue); vFps.setText(retriever.frameRate);
                    vBitrate=(TextView) findViewById(R.id.videoBitrateValue); vBitrate.setText(retriever.videoBitrate);
                    vRotation=(TextView) findViewById(R.id.videoRotationValue); if(retriever.rotation.length()==0) vRotation.setText("-");
                    else vRotation.setText(retriever.rotation);
                }
                ////DISPLAY MEDIA INFORMATION
                TextView aCodec, aFrequency, aChannel, aBitrate, dMedia;
                aCodec = (TextView) findViewById(R.id.videoAudioValue);
                aCodec.setText(retriever.audioCodec);
                aFrequency = (TextView) findViewById(R.id.videoFrequencyValue);
                aFrequency.setText(retriever.sampleRate);
                aChannel = (TextView) findViewById(R.id.videoChannelValue);
                aChannel.setText(retriever.channels);
                //Here we check the audio bitrate
                aBitrate = (TextView) findViewById(R.id.audioBitrateValue);
                // An empty audio bitrate is shown as "-" instead of leaving the row blank.
                if (retriever.audioBitrate.length() == 0)
                {
                    aBitrate.setText("-");
                }
                else
                    aBitrate.setText(retriever.audioBitrate);
                ////DISPLAY MEDIA METADATA INFORMATION//////
                TextView tvMetaTitle, tvMetaAlbum, tvMetaArtist, tvMetaTrack, tvMetaDate, tvMetaGenre;
                // Tags are copied and displayed only for audio files whose retriever reports
                // metadata. Audio without metadata keeps the section with the layout's default
                // texts, while video hides it.
                if (fileType == 2)
                {
                    if (retriever.hasMetadata)
                    {
                        // Copying into tags gives the tag editor the current values to start from.
                        tags.title = retriever.title;
                        tags.album = retriever.album;
                        tags.artist = retriever.artist;
                        tags.track = retriever.track;
                        tags.date = retriever.date;
                        tags.genre = retriever.genre;

                        tvMetaTitle = (TextView) findViewById(R.id.metaTitleoValue);
                        tvMetaTitle.setText(retriever.title);
                        tvMetaAlbum = (TextView) findViewById(R.id.metaAlbumValue);
                        tvMetaAlbum.setText(retriever.album);
                        tvMetaArtist = (TextView) findViewById(R.id.metaArtistValue);
                        tvMetaArtist.setText(retriever.artist);
                        tvMetaTrack = (TextView) findViewById(R.id.metaTrackValue);
                        tvMetaTrack.setText(retriever.track);
                        tvMetaDate = (TextView) findViewById(R.id.metaDateValue);
                        tvMetaDate.setText(retriever.date);
                        tvMetaGenre = (TextView) findViewById(R.id.metaGenreValue);
                        tvMetaGenre.setText(retriever.genre);
                    }
                } else
                {
                    LinearLayout metedataPart = (LinearLayout) findViewById(R.id.metedataPart);
                    metedataPart.setVisibility(View.GONE);
                }
                //END DISPLAY MEDIA METADATA INPUT///////
            }
            else
            {
                // A rejected file gets a warning; confirming both closes the dialog and finishes
                // the activity.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(getString(R.string.app_name))
                        .setContentText(getString(R.string.error_empty_file))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();sDialog.cancel();
                            }
                        })
                        .show();
            }
        }catch (Exception e) { e.printStackTrace(); };
    }


    /**
     * Called before any tool that leaves this screen or changes the file, so playback does not
     * continue on a file being moved, renamed or deleted.
     */
    private void stopPlayer()
    {
        if(audioPlayer!=null)audioPlayer.stopPlayer();
    }


    /**
     * The player is released first, and failures are logged, so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try
        {
            if(audioPlayer!=null) audioPlayer.releasePlayer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    //ONCLICK EVENT FOR TOOLBAR ITEM
    public void toolbarClickConvert(final View view)
    {
        // Conversion replaces this screen: it is finished right after launch, so no result comes
        // back here.
        Intent intent = new Intent(mediainfo.this,optionconvert.class);
        Bundle bundle= new Bundle();
        bundle.putString("FileToAdd", filePath);
        bundle.putInt("FileType", fileType);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    //Call the zip option activity
    public void toolbarClickZip(final View view)
    {
        // Request code 7 is routed in onActivityResult, where any returned data closes this
        // screen.
        Intent intent = new Intent(this,optionzip.class);
        Bundle bundle= new Bundle();
        bundle.putString("FileToAdd", filePath);
        bundle.putInt("FileType", fileType);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 7);
    }

    //Call the gif extractor activity
    public void toolbarClickGif(final View view) {
        try
        {
            // The GIF tool reports back under request code 6, where resultExtraction 2 opens the
            // GIF viewer on its output.
            Intent intent = new Intent(this, extractGIFActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FileToAdd", filePath);
            bundle.putInt("FileType", fileType);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 6);
        }catch (Exception e){e.printStackTrace();}

    }

    //Video Merge
    public void toolbarClickMerge(final View view) {
        try
        {
            // Merge output also comes back under request code 6 and is handled like the other
            // tools.
            Intent intent = new Intent(this, Merge.class);
            Bundle bundle = new Bundle();
            bundle.putString("FileToAdd", filePath);
            bundle.putInt("FileType", fileType);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 6);
        }catch (Exception e){e.printStackTrace();}
    }

    //Select audio file to add
    public void toolbarClickAddAudio(final View view) {
        try {
            // The system chooser returns a content URI under request code 153. onActivityResult
            // turns it into a path before starting the add-audio screen.
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Audio "), 153);
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Reverse activity
    public void toolbarClickReverse(final View view) {
        try
        {
            // Reverse output returns under request code 6, so success reopens this screen on the
            // new file.
            Intent intent = new Intent(this, reverseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FileToAdd", filePath);
            bundle.putInt("FileType", fileType);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 6);
        }catch (Exception e){e.printStackTrace();}
    }


    //Tag mp3
    public void toolbarClickMetadata(final View v)
    {
        try
        {
            // Every toolbar action starts with a short 20 ms vibration as touch feedback.
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            // Only the extensions listed with true can be tagged. "ape" is listed but explicitly
            // false, and any extension not listed (for example "amr" or any video) also stays
            // false and gets the format error dialog.
            String extension = MediaUtils.getExtension(filePath);
            boolean isTagable=false;
            if(extension.compareToIgnoreCase("mp3")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("aac")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("wma")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("ogg")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("ac3")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("mp2")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("flac")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("m4a")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("ape")==0) isTagable=false;
            else if(extension.compareToIgnoreCase("wav")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("aiff")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("mpc")==0) isTagable=true;
            else if(extension.compareToIgnoreCase("vorbis")==0) isTagable=true;
            if(isTagable)
            {
                // Reusing one editor keeps its pictureState between openings. initTagEditor gets
                // the current tags and the root view to attach its dialog.
                if(tagEditor==null) tagEditor=new taguer();
                tagEditor.initTagEditor(filePath, tags,this,findViewById(android.R.id.content));
            }
            else
            {
                MediaUtils.showErrorDialog(mediainfo.this, getString(R.string.errorformat));
            }
        }
        catch (Exception e){e.printStackTrace();}
    }


    //VideoPlayer
    public void toolbarClickPlay(final View view)
    {
        try
        {
            // Video opens the separate player activity under the "filepath" key. Audio plays
            // inline through the player built in onCreate.
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            //video player
            if (fileType == 1) {
                Intent intent = new Intent(mediainfo.this, videoplayer.class);
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else { // For audio file
                try
                {
                    // The player is null only when onCreate rejected the file or failed before
                    // building it, in which case there is nothing to play.
                    if (audioPlayer == null) return;
                    audioPlayer.playMusic();
                }
                catch (Exception e)
                {
                    try
                    {
                        // A playback failure is shown to the user. A failure to show that dialog
                        // is only logged.
                        showErrorDialog("Unable to play this file");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                };
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Warning dialog with a fixed title and the given message, used for playback and tool errors.
     */
    private void showErrorDialog(String message)
    {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("Oops...");
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }

    private Uri getAudioMediaUri(String filePath) {
        Uri fileUri = null;
        try {
            Cursor cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                fileUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed whether or not a row matched. An exception before this point
            // skips the close and returns null.
            if (cursor != null) cursor.close();
        } catch (Exception e) { e.printStackTrace(); }
        return fileUri;
    }
    //SET RINGTONE
    public void toolbarClickRingtone(final View view)
    {
        try
        {
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            //STOP MEDIA
            stopPlayer();

            // From API 23, changing the ringtone needs the write-settings grant, which the app can
            // only check, not request in place.
            boolean hasPermission=false;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                if (Settings.System.canWrite(mediainfo.this)) {
                    Log.v("FormatFactory", "Permission is granted");
                    hasPermission = true;
                } else {
                    // Without the grant, the dialog sends the user to the system settings page for
                    // this package. The ringtone is not set on this tap, so the user must tap
                    // again after granting.
                    SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    sDialog.setTitleText(getString(R.string.permissionneeded))
                            .setContentText(getString(R.string.permissionneeded2))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Open the system screen to grant the write settings permission
                                    Log.v("VideoToMP3", "Permission is revoked");
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    sDialog.cancel();
                               }
                            }).show();
                }
            } else {
                Log.v("VideoToMP3", "Permission is granted");
                hasPermission = true;
            }

            if(hasPermission==true)
            {
                //HERE WE NEED THE URI OF THIS FILE THAT MUST LAY IN MEDIASCANNER
                Uri uri;
                // A ringtone must be a media store URI, not a file path, so the existing index
                // entry is tried first.
                uri = getAudioMediaUri(filePath);
                boolean isOK=false;
                if (uri!=null)
                {
                    try
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(mediainfo.this,
                                RingtoneManager.TYPE_RINGTONE, uri);
                        isOK=true;
                    }
                    catch (Exception e) { e.printStackTrace(); }
                } else
                {
                    //if the file is not in the media store, insert it
                    File soundFile = new File(filePath);
                    ContentValues values = new ContentValues(6);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundFile.getName());
                    values.put(MediaStore.Audio.Media.TITLE, soundFile.getName());
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE,"audio/"+ filePath.substring(filePath.lastIndexOf(".")+1, filePath.length()));
                    Long dur=MediaUtils.parseTimeToMillis(retriever.duration);
                    values.put(MediaStore.Audio.Media.DURATION,dur);

                    Uri newSoundFileUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    try
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(mediainfo.this,
                                RingtoneManager.TYPE_RINGTONE, newSoundFileUri);
                        isOK=true;
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
                // The success dialog appears only when setting the ringtone did not throw. A
                // failure shows nothing beyond the logged stack trace.
                if(isOK==true)
                {
                    new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.ringtone_success))
                            .setContentText(getString(R.string.ringtone_success_desc))
                            .show();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Trim a video
    public void toolbarClickTrim(final View view)
    {
        try
        {
            // Playback stops before trimming. The trimmed file returns under request code 6, and
            // no FileType is passed to this tool.
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            //STOP MEDIA PLAYER
            stopPlayer();

            Intent intent = new Intent(mediainfo.this,trimActivity.class);
            Bundle bundle= new Bundle();
            bundle.putString("FileToAdd", filePath);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 6);
        }catch (Exception ex){ex.printStackTrace();}
    }

    //Crop a video
    public void toolbarClickCrop(final View view)
    {
        try
        {
            // Crop stops playback like the other tools but skips the vibration feedback.
            stopPlayer();

            Intent intent = new Intent(mediainfo.this,cropActivity.class);
            Bundle bundle= new Bundle();
            bundle.putString("FileToAdd", filePath);
            intent.putExtras(bundle);
            // The cropped file comes back under request code 6, like the other tools.
            this.startActivityForResult(intent, 6);
        }catch (Exception ex){ex.printStackTrace();}
    }

    //Extract mp3 from media
    public void toolbarClickExtractmp3(final View view)
    {
        try
        {
            // The extracted audio returns under request code 6, so success reopens this screen on
            // the new file.
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            //STOP MEDIA PLAYER
            stopPlayer();

            Intent intent = new Intent(mediainfo.this,extractMP3Activity.class);
            Bundle bundle= new Bundle();
            bundle.putString("FileToAdd", filePath);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 6);
        }catch (Exception ex){ ex.printStackTrace(); }
    }


    /**
     * Routes returned results by request code. resultCode is checked only for the move picker
     * (124); the other codes look only at whether data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int extractionResult;
        String fileOut;
        if (requestCode ==6)
        {
            try {
                // A null intent, for example when the tool was left with back, does nothing.
                if(data==null) return;
                Bundle extras = data.getExtras();
                // A missing "resultExtraction" key reads as 0 from the Bundle, which falls to the
                // failure dialog below.
                extractionResult = extras.getInt("resultExtraction");fileOut= extras.getString("fileOut");
                // Value 1 reopens this screen on the output file and finishes the current one, so
                // only one details screen stays on the stack. Value 2 opens the GIF viewer and
                // keeps this screen.
                if (extractionResult == 1) {
                    Intent intent;
                    intent = new Intent(mediainfo.this, mediainfo.class);
                    Bundle b = new Bundle();
                    b.putString("FileToAdd", fileOut);intent.putExtras(b);
                    startActivity(intent);
                    finish();
                }
                else if(extractionResult==2)
                {
                    Intent intent = new Intent(mediainfo.this, gifViewer.class);
                    Bundle b = new Bundle();
                    b.putString("FileToAdd", fileOut);
                    intent.putExtras(b);
                    startActivity(intent);
                }
                else
                {
                    showErrorDialog(getString(R.string.info_media_extraction_failed));
                }
            } catch (Exception e) {  e.printStackTrace();}
        }
        else if(requestCode ==7)
        {
            try
            {
                // Any data returned by the zip screen closes this screen.
                if(data==null) return;
                finish();
            } catch (Exception e) {  e.printStackTrace();}
        }
        else if (requestCode == taguer.imagePickRequestCode)
        {
            try
            {
                // The picked image is scaled to exactly 426x240 without filtering, so the aspect
                // ratio is not kept. It is saved as JPEG at quality 60 to a fixed "cover.jpg" in
                // the temp folder.
                if (data == null) return;
                //Scale the picked image to 426x240
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                int height = 240;
                int width = 426;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                Drawable coverDrawable = new BitmapDrawable(getResources(), bitmap);
                FileOutputStream fos = null;
                try
                {
                    //Save the image
                    File file = new File(ConverterState.tmpDir + "cover.jpg");
                    // The previous cover is removed so each pick replaces the same file; the path
                    // is formed by plain concatenation with tmpDir.
                    if (file.exists()) file.delete();
                    fos = new FileOutputStream(ConverterState.tmpDir + "cover.jpg");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();
                    // With no open tag editor the image is still written but nothing refers to it.
                    // Otherwise the editor learns the file path and its dialog shows the new
                    // picture.
                    if (tagEditor != null)
                    {
                        //Mean we are updating the metadata
                        tagEditor.pictureState = ConverterState.tmpDir + "cover.jpg";
                        ImageView coverImageView = (ImageView) tagEditor.dialog.findViewById(R.id.metadataPicture);
                        coverImageView.setBackground(coverDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }catch (Exception e)
           {e.printStackTrace();};
        }
        else if(requestCode==153)
        {
            try
            {
                if(data!=null)
                {
                    // An empty path from the URI means it could not be resolved, and nothing
                    // starts. A null intent shows the file error toast instead.
                    String audioToAddPath = MediaUtils.getPathFromUri(this,data.getData());
                    if (audioToAddPath.length()>0)
                    {
                        // Add-audio gets both the current file and the chosen track, and reports
                        // back under request code 6 like the other tools.
                        Intent intent = new Intent(mediainfo.this,addAudioActivity.class);
                        Bundle b = new Bundle();
                        b.putString("FileToAdd", filePath);
                        b.putString("FileToAddAudio", audioToAddPath);
                        b.putInt("FileType", fileType);
                        intent.putExtras(b);
                        this.startActivityForResult(intent, 6);
                    }
                } else
                {
                    Toast.makeText(getBaseContext(),getString(R.string.errorFile), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) { e.printStackTrace();}
        }
        else if (requestCode == 124)
        {
            try
            {
                // Only an accepted directory choice is processed. Any exception, including one
                // from an empty directory string, is shown to the user as its text.
                if (resultCode == RESULT_OK)
                {
                    Bundle extra = data.getExtras();
                    String newDir = (String) extra.get("chosenDir");
                    // A trailing slash is added when missing: "/sdcard/Music" becomes
                    // "/sdcard/Music/".
                    String last = newDir.substring(newDir.length() - 1, newDir.length());
                    if (last.compareTo("/") != 0) { newDir += "/"; }
                    File dir = new File(newDir);
                    if (dir.isDirectory())
                    {
                        File from = new File(filePath);
                        File to = new File(newDir + File.separator + MediaUtils.getFileName(filePath));
                        // The move happens only when no file of the same name is already in the
                        // target directory and the rename succeeds. Otherwise an error dialog is
                        // shown.
                        if (!to.exists() && from.renameTo(to))
                        {
                            // Both paths are scanned, so the media index drops the old entry and
                            // picks up the new one.
                            MediaUtils.scanFile(this, from);
                            MediaUtils.scanFile(this, to);
                            // filePath and the player's path are updated only after a successful
                            // rename. The three views that show the name and folder are then
                            // refreshed.
                            filePath = newDir + File.separator + MediaUtils.getFileName(filePath);
                            if (audioPlayer != null) audioPlayer.currentPath = filePath;
                            TextView tvInfoFileName, tvInfoFilePath;
                            tvInfoFileName = (TextView) findViewById(R.id.textInfoFileName);
                            tvInfoFilePath = (TextView) findViewById(R.id.textInfoFilePath);
                            tvInfoFileName.setText(MediaUtils.getFileName(filePath));
                            File mediaFile = new File(filePath);
                            File parentDir = mediaFile.getParentFile();
                            tvInfoFilePath.setText(parentDir.toString());
                            TextView title = (TextView) findViewById(R.id.textFileName);
                            title.setText(MediaUtils.getFileName(filePath));
                            MediaUtils.showInfoDialog(this, getString(R.string.ok));
                        } else MediaUtils.showErrorDialog(this, getString(R.string.create_file_move_errror));
                    }
                }
            } catch (Exception e) { MediaUtils.showErrorDialog(this, e.toString()); e.printStackTrace(); }
        }
    }

    public void toolbarClickMove(final View view)
    {
        //STOP MEDIA PLAYER
        try
        {

            stopPlayer();

            // The directory picker is opened in folder mode and answers under request code 124.
            Intent intent = new Intent(mediainfo.this, DirectoryPicker.class);
            Bundle b = new Bundle();
            b.putInt("pickDirectory", 1);
            intent.putExtras(b);
            startActivityForResult(intent, 124);
        }catch (Exception e){e.printStackTrace();}
    }

    public void toolbarClickDelete(final View view)
    {
        try
        {
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            //STOP MEDIA PLAYER
            stopPlayer();

            // Deletion only happens after confirmation; cancel just closes the dialog.
            SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sDialog.setTitleText(getString(R.string.areyousure))
                    .setContentText(getString(R.string.noablerecover) + " " + MediaUtils.getFileName(filePath))
                    .setConfirmText(getString(R.string.yesdelete))
                    .setCancelText(getString(R.string.cancel))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // If the file exists it is deleted and its media store entry removed
                            // using fileType. The activity finishes even when the file was already
                            // gone.
                            File f = new File(filePath);
                            if (f.exists()) {
                                f.delete();
                                MediaUtils.deleteMediaFile(mediainfo.this, f, fileType);
                            }
                            finish();
                        }
                    })
                    .show();
        } catch (Exception e) {  e.printStackTrace(); };
    }


    public void toolbarClickRename(final View v)
    {
        try
        {
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            stopPlayer();
            // The filter accepts only letters, digits, spaces, '-', '_', parentheses and the
            // listed extra characters. It matches zero or more of them, so an empty entry passes
            // the filter and is ignored on confirm.
            new LovelyTextInputDialog(this, R.style.EditTextTintTheme)
                    .setTopColorRes(R.color.greenDark)
                    .setTitle(MediaUtils.getFileName(filePath))
                    .setMessage(getString(R.string.renamefile))
                    .setIcon(R.drawable.rename)
                    .setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
                        @Override
                        public boolean check(String text) {
                            return text.matches("[a-zA-Z0-9 \\-_()\u00e0\u00e8\u00ec\u00f2\u00f9\u00c0\u00c8\u00cc\u00d2\u00d9\u00e1\u00e9\u00ed\u00f3\u00fa\u00fd\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u00e2\u00ea\u00ee\u00f4\u00fb\u00c2\u00ca\u00ce\u00d4\u00db\u00e3\u00f1\u00f5\u00c3\u00d1\u00d5\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00e7\u00c7\u00df\u00d8\u00f8\u00c5\u00e5\u00c6\u00e6\u0153]*");
                        }
                    })
                    .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                        @Override
                        public void onTextInputConfirmed(String text) {
                            if (text.length() > 0) {
                                try {
                                    //Redefine the filePath
                                    String path = filePath;
                                    // The new name keeps the folder and the original extension. If
                                    // the target exists, "-1", "-2" and so on are appended until a
                                    // free name is found: renaming to "song" next to an existing
                                    // "song.mp3" yields "song-1.mp3".
                                    String parentPath = new File(path).getParentFile().toString() + "/";

                                    String newPath = parentPath + text + "." + getFileExtension(path);
                                    File newFile = new File(newPath);
                                    int suffix=0;
                                    while (newFile.exists()) {
                                        suffix+=1;
                                        newPath = parentPath + text + "-" + String.valueOf(suffix) + "." + getFileExtension(path);
                                        newFile = new File(newPath);
                                    }

                                    File src = new File(path);
                                    // After the rename, the old path's media entry is deleted and
                                    // the new file scanned, so the index follows the file.
                                    src.renameTo(newFile);
                                    //Delete and scan
                                    MediaUtils.deleteMediaFile(mediainfo.this, new File(path), fileType);
                                    MediaUtils.scanFile(mediainfo.this, newFile);

                                    //Update the path and the displayed file name
                                    path = newPath;filePath = newPath;
                                    // filePath and the player's path are updated, and the name and
                                    // folder texts are refreshed to match.
                                    if (audioPlayer != null) audioPlayer.currentPath = filePath;
                                    ((TextView) findViewById(R.id.textInfoFileName)).setText(MediaUtils.getFileName(path));
                                    File mediaFile = new File(path);
                                    File parentDir = mediaFile.getParentFile();
                                    ((TextView) findViewById(R.id.textInfoFilePath)).setText(parentDir.toString());
                                    ((TextView) findViewById(R.id.textFileName)).setText(MediaUtils.getFileName(path));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void toolbarClickShare(final View view)
    {
        try
        {
            Vibrator vibrator;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            // The share intent starts as plain text, but its type is always replaced below by the
            // file's extension.
            String body = getString(R.string.hi);
            body = body + getString(R.string.sharetext) + getString(R.string.sharetext2);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            String extension = getFileExtension(filePath);
            // The listed audio extensions share as "audio/mp3". Any other extension, m4a included,
            // is sent as "video/mp4".
            if (extension.compareToIgnoreCase("mp3") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("aac") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("wma") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("ogg") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("ac3") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("mp2") == 0) emailIntent.setType("audio/mp3");
            else if (extension.compareToIgnoreCase("flac") == 0) emailIntent.setType("audio/mp3");
            else  emailIntent.setType("video/mp4");
            // The file is attached as a file URI in EXTRA_STREAM with read permission granted to
            // the receiver, and the user picks the target app from a chooser.
            Uri fileUri =  Uri.fromFile(new File(filePath));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM,fileUri);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sendmail)));
        }
        catch (Exception e)
        { e.printStackTrace(); };
    }
}
