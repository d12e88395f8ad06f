package com.dralatro.formatfactort.trimvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

/**
 * Extracts the audio of a range of a media file to an mp3 at a constant bitrate. The range is
 * chosen on trim_video_activity_dedi through trimdealer, as in trimActivity; the bitrate,
 * sample-rate and channel choices are spinner positions, which are extractAudio's tags.
 */
public class extractMP3Activity extends AppCompatActivity {

    private String filePath;
    private FfmpegWrapper encoder;
    long trimDuration = 0;
    private metadataRetriever retriever;
    private trimdealer trimDealer;
    String outputFile;
    SweetAlertDialog progressDialog;
    AlertDialog optionsDialog;

    // Spinner positions: bitrate 7 is 128 kbit/s; sample rate and channels 0 keep the source's.
    int bitrateIndex = 7;
    int sampleRateIndex = 0;
    int channelsIndex = 0;

    /**
     * Static like trimActivity's, so each onCreate replaces the handler. A job's poll starts on it
     * and then re-posts to its own handler.
     */
    static Handler progressHandler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_extractmp3_activity, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menuExtractMp3Now) {
            showOptionsDialog();
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    private void showOptionsDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.confirm_outputmp3_dialog, null);
        final Spinner bitrateSpinner = (Spinner) dialogView.findViewById(R.id.spinnerBitrate);
        final Spinner sampleRateSpinner = (Spinner) dialogView.findViewById(R.id.spinnerSampleRate);
        final Spinner channelsSpinner = (Spinner) dialogView.findViewById(R.id.spinnerChannels);
        bitrateSpinner.setSelection(bitrateIndex);
        sampleRateSpinner.setSelection(sampleRateIndex);
        channelsSpinner.setSelection(channelsIndex);

        dialogView.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrateIndex = bitrateSpinner.getSelectedItemPosition();
                sampleRateIndex = sampleRateSpinner.getSelectedItemPosition();
                channelsIndex = channelsSpinner.getSelectedItemPosition();
                optionsDialog.dismiss();
                startExtraction();
            }
        });
        dialogView.findViewById(R.id.dialogButtonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        optionsDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        optionsDialog.show();
    }

    private void startExtraction() {
        trimDealer.stopVideo(null);

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.getProgressHelper().setRimColor(Color.GRAY);
        progressDialog.getProgressHelper().setInstantProgress(0);
        progressDialog.setTitleText(getString(R.string.mp3_extraction));
        progressDialog.setCancelText(getString(R.string.cancel));
        progressDialog.showCancelButton(true);
        progressDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                encoder.cancel();
                progressDialog.dismiss();
            }
        });
        progressDialog.setCustomImage(R.drawable.audio);
        progressDialog.setCancelable(false);
        progressDialog.show();

        progressHandler.sendEmptyMessage(0);

        new Thread() {
            public void run() {
                try {
                    String originalName = new File(filePath).getName();
                    // extractAudio takes a start and a length, as trimVideo does.
                    trimDuration = trimDealer.endTime - trimDealer.startTime;
                    outputFile = MediaUtils.uniquePath(ConverterState.outputDir,
                            originalName.substring(0, originalName.lastIndexOf(".")), ".mp3");
                    // Mode tag 0 is the constant bitrate; an mp3 source is copied as it is.
                    encoder.extractAudio(trimDealer.startTime, trimDuration, filePath, outputFile,
                            MediaUtils.getExtension(filePath).compareToIgnoreCase("mp3") == 0,
                            0, bitrateIndex, 0, channelsIndex, sampleRateIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The encoder never ran, so the poll is told here that it failed.
                    FfmpegWrapper.failed = true;
                    FfmpegWrapper.finished = true;
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trim_video_activity_dedi);
        try {
            Intent intent = getIntent();
            if (intent.getData() != null) {
                filePath = URLDecoder.decode(intent.getData().toString().replace("file:", ""), "UTF-8");
            } else
                filePath = intent.getExtras().getString("FileToAdd");

            retriever = new metadataRetriever();
            retriever.retrieveMetadata(filePath);

            encoder = new FfmpegWrapper();
            trimDealer = new trimdealer();
            trimDealer.initialize(this, filePath,
                    MediaUtils.parseTimeToMillis(retriever.duration), findViewById(android.R.id.content), 1);

            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (FfmpegWrapper.finished) {
                        FfmpegWrapper.finished = false;
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As the other tools: RESULT_OK either way, "resultExtraction" 1 with the
                        // mp3's path, 0 with an empty one.
                        Intent returnIntent = new Intent();
                        if (!FfmpegWrapper.failed) {
                            MediaUtils.scanFile(extractMP3Activity.this, new File(outputFile));
                            returnIntent.putExtra("resultExtraction", 1);
                            returnIntent.putExtra("fileOut", outputFile);
                        } else {
                            returnIntent.putExtra("resultExtraction", 0);
                            returnIntent.putExtra("fileOut", "");
                        }
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        try {
                            progressDialog.setContentText(outputFile + "\n\n" +
                                    getString(R.string.done) + "  " + FfmpegWrapper.currentTime);
                            progressDialog.getProgressHelper().setInstantProgress(
                                    FfmpegWrapper.progressSeconds * 1000.0F / trimDuration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };

            ImageButton button = (ImageButton) findViewById(R.id.extraButton);
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.audio);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                    showOptionsDialog();
                }
            });
            findViewById(R.id.extraButtonSpeed).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trimDealer != null) {
            trimDealer.releasePlayer();
        }
    }
}
