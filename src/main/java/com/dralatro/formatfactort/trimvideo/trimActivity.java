/*
 * Lets the user trim one audio or video file, write the result to the output directory and hand
 * its path back to the caller. onCreate resolves the source path from the intent, reads its
 * metadata, picks audio or video by file extension, sets up the trimdealer and builds the progress
 * handler. startTrim shows a progress dialog, starts the handler's poll and runs
 * FfmpegWrapper.trimVideo on a background thread. The poll communicates with that thread only
 * through FfmpegWrapper's static finished, failed, progressSeconds and currentTime fields. When
 * finished is seen, it records a successful output in MediaStore, sets the result intent and
 * closes the activity.
 */
package com.dralatro.formatfactort.trimvideo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ConverterState;
import unnamed.MediaUtils;
import unnamed.FfmpegWrapper;

public class trimActivity extends AppCompatActivity {


    /**
     * Local path of the source. It comes from the intent data with "file:" removed and
     * percent-decoded, or else from the "FileToAdd" extra.
     */
    private String filePath;
    private FfmpegWrapper encoder;
    /**
     * Clip length in milliseconds. It is written by the trim thread and read by the progress
     * handler as the divisor for the progress fraction.
     */
    long trimDuration = 0;
    private metadataRetriever retriever;
    private trimdealer trimDealer;
    /**
     * 1 for video and 2 for audio. It selects which MediaStore table insertIntoMediaStore writes
     * to.
     */
    private int mediaType;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        // The trim item starts the same work as the extra button. Every other item goes to the
        // default handling.
        if (item.getItemId() == R.id.menuTrimNow) {
            startTrim();
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }


    /**
     * Shared by startTrim, its cancel listener and the progress handler, which dismisses it when
     * the trim ends.
     */
    SweetAlertDialog progressDialog;

    private void startTrim() {

        progressDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.getProgressHelper().setRimColor(Color.GRAY);
        progressDialog.getProgressHelper().setInstantProgress(0);
        progressDialog.setTitleText(getString(R.string.trim_process));
        progressDialog.setCancelText(getString(R.string.cancel));
        progressDialog.showCancelButton(true);
        // Cancel stops the encoder and closes the dialog. The handler's poll is not stopped here.
        progressDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                encoder.cancel();
                progressDialog.dismiss();
            }
        });
        progressDialog.setCustomImage(R.drawable.ic_action_trim);
        // With this false, back or an outside touch cannot close the dialog, so the cancel button
        // is the only way out.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Starts the poll at once, so this relies on onCreate having already assigned
        // progressHandler.
        progressHandler.sendEmptyMessage(0);

        // Encoding runs off the UI thread. Its outcome reaches the UI only through FfmpegWrapper's
        // static flags.
        new Thread() {
            public void run() {
                try {
                    File originalFile = new File(filePath);
                    String originalName = originalFile.getName();

                    String currentOutputPath = ConverterState.outputDir;

                    // Worked example: startTime 5000 and endTime 20000 give a trimDuration of
                    // 15000 ms.
                    trimDuration = trimDealer.endTime - trimDealer.startTime;

                    // A name without a dot gives -1. The substring below then throws, and the
                    // catch reports the trim as failed.
                    int lastDot = originalName.lastIndexOf(".");
                    String ext = MediaUtils.getExtension(filePath);

                    String nameOnly = originalName.substring(0, lastDot);
                    // For clip.mp4 this passes "clip_Trim" and ".mp4" to MediaUtils.uniquePath
                    // together with ConverterState.outputDir.
                    outputFile = MediaUtils.uniquePath(currentOutputPath, nameOnly +
                            "_Trim", "." + ext);


                    // Start and length are both in milliseconds.
                    encoder.trimVideo(trimDealer.startTime,  trimDuration, filePath, outputFile,false);
                } catch (Exception e) {

                    e.printStackTrace();
                    // The encoder never ran, so the poll is told here that the trim failed.
                    FfmpegWrapper.failed = true;
                    FfmpegWrapper.finished = true;
                }
            }
        }.start();
    }


    String outputFile;

    /**
     * Returns 1 once an insert has been attempted. Returns 0 when the file is empty or absent
     * (File.length() is 0 then) or when any step throws.
     */
    final int insertIntoMediaStore(String path) {

        int result;
        try {
            result = 1;
            File outputFileRef = new File(path);
            if (outputFileRef.length() > 0) {
                metadataRetriever metadata;
                long duration = 0;

                // If metadata can't be read, duration stays 0 and the row is still inserted.
                try {
                    metadata = new metadataRetriever();
                    metadata.retrieveMetadata(path);
                    duration = MediaUtils.parseTimeToMillis(metadata.duration);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // The initial capacity covers the six columns put below.
                ContentValues values = new ContentValues(6);
                if (mediaType == 1) {

                    values.put(MediaStore.Video.Media.DISPLAY_NAME, outputFileRef.getName());
                    values.put(MediaStore.Video.Media.TITLE, outputFileRef.getName());
                    values.put(MediaStore.Video.Media.DATA, path);
                    values.put(MediaStore.Video.Media.SIZE, outputFileRef.length());
                    // The MIME subtype is the text after the last dot, so out.mp4 becomes
                    // "video/mp4".
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/" +
                            path.substring(path.lastIndexOf(".") + 1, path.length()));
                    values.put(MediaStore.Video.Media.DURATION, duration);
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                } else {

                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, outputFileRef.getName());
                    values.put(MediaStore.Audio.Media.TITLE, outputFileRef.getName());
                    values.put(MediaStore.Audio.Media.DATA, path);
                    values.put(MediaStore.Audio.Media.SIZE, outputFileRef.length());
                    // The same derivation applies here, so song.mp3 becomes "audio/mp3".
                    values.put(MediaStore.Audio.Media.MIME_TYPE,"audio/" +
                            path.substring(path.lastIndexOf(".") + 1, path.length()));
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                }

            } else
                result = 0;
        } catch (Exception e) {

            e.printStackTrace();
            result = 0;
        }
        return result;

    }

    /**
     * This is static, so each onCreate replaces the handler shared by all instances. A trim's poll
     * starts on it and then re-posts to its own handler.
     */
    static Handler progressHandler;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trim_video_activity_dedi);
        try {




            Intent intent = getIntent();

            // Intent data takes priority over the extra. Percent escapes such as "%20" are decoded
            // to their characters.
            if (intent.getData() != null) {
                Uri contentUri = intent.getData();
                String path = contentUri.toString();
                if (path != null) {
                    filePath = path;
                    filePath = filePath.replace("file:", "");

                    filePath = URLDecoder.decode(filePath, "UTF-8");
                }
            } else
                filePath = getIntent().getExtras().getString("FileToAdd");




            retriever = new metadataRetriever();
            // The duration read here is what trimdealer receives as the source length.
            retriever.retrieveMetadata(filePath);


            // Video is the default. The extension test below ignores case, so "MP3" and "mp3" both
            // count as audio.
            mediaType = 1;
            String ext = MediaUtils.getExtension(filePath);
            if (ext.compareToIgnoreCase("mp3") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("aac") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("wma") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("ogg") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("ac3") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("mp2") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("flac") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("m4a") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("ape") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("wav") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("aiff") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("aiff") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("aif") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("ape") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("vorbis") == 0)
                mediaType = 2;
            else if (ext.compareToIgnoreCase("amr") == 0)
                mediaType = 2;
            else {
                // anything else is treated as video
                mediaType = 1;
            }



            encoder = new FfmpegWrapper();
            trimDealer = new trimdealer();
            // The source duration is handed over in milliseconds, the same unit as startTime and
            // endTime.
            trimDealer.initialize(this, filePath,
                    MediaUtils.parseTimeToMillis(retriever.duration), findViewById(android.R.id.content), mediaType);


            // Built on the UI thread, so each poll runs there. It can touch the dialog and finish
            // the activity without extra posting.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (FfmpegWrapper.finished) {
                        // Resetting the flag keeps a later trim from seeing this one's finish.
                        FfmpegWrapper.finished = false;
                        try {
                            // Dismissal can throw if the dialog is already gone, for example after
                            // cancel. That must not stop the result from being set.
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent returnIntent = new Intent();
                        // On success the output is registered and returned with resultExtraction
                        // 1. On failure fileOut is empty and resultExtraction is 0.
                        if (!FfmpegWrapper.failed) {
                            insertIntoMediaStore(outputFile);


                            returnIntent.putExtra("resultExtraction", 1);
                            returnIntent.putExtra("fileOut", outputFile);
                        } else {

                            returnIntent.putExtra("resultExtraction", 0);
                            returnIntent.putExtra("fileOut", "");

                        }

                        // RESULT_OK is sent in both cases, so the caller must read
                        // resultExtraction to tell success from failure.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {

                        try {
                            // Shows the output path followed by the encoder's current time text.
                            progressDialog.setContentText(outputFile + "\n\n" +
                                    getString(R.string.done) + "  " + FfmpegWrapper.currentTime);

                            //get progress in seconds and compare with clip duration
                            float progress = FfmpegWrapper.progressSeconds * 1000.0F;
                            // Worked example: progressSeconds 7.5 gives 7500 ms, and 7500 / 15000
                            // sets the bar to 0.5.
                            float normalizedProgress = progress / trimDuration;
                            progressDialog.getProgressHelper().setInstantProgress(normalizedProgress);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Re-posts the poll one second later on this handler, not on the static
                        // one that a recreated activity replaces. The loop stops only when the
                        // finished flag is seen.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };

            // The extra button acts as a second trim trigger. It vibrates for 40 ms and then calls
            // startTrim.
            ImageButton button = findViewById(R.id.extraButton);
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.exporttrimmenu);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(40);
                    startTrim();

                }
            });

            ImageButton buttonSpeed = findViewById(R.id.extraButtonSpeed);
            // Speed change is not offered on this screen.
            buttonSpeed.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        try {
            // The base class is torn down first. Any failure in releasing the player is only
            // logged.
            super.onDestroy();
            // onCreate swallows its exceptions, so trimDealer may never have been created.
            if (trimDealer != null) {
                trimDealer.releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
