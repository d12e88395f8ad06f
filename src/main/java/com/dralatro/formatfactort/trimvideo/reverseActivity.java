/*
 * Lets the user pick a range of an audio or video file, choose output size, bitrate and whether to
 * keep audio, and export that range reversed through FfmpegWrapper. onCreate resolves the input
 * path, reads metadata to derive two rotation codes and the media type, builds the exporter and
 * trim controller, and wires the controls. An export goes confirmExport, then startExport, which
 * opens a progress dialog, starts the handler's one-second poll and runs reverseVideo on a worker
 * thread. The worker and the poll share the exporter's finished, failed and progress fields plus
 * outputPath and durationMs. When the poll sees finished, it registers the output with MediaStore,
 * sets the activity result and finishes.
 */
package com.dralatro.formatfactort.trimvideo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;
import com.dralatro.formatfactort.resize.resizerDialog;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

public class reverseActivity extends AppCompatActivity {

    /**
     * Holds the input's metadata after onCreate; the size spinner listener reads its resolution
     * and onCreate reads its rotation and duration.
     */
    private metadataRetriever retriever;
    /**
     * Comes either from the intent's data URI, with "file:" stripped and URL-decoded, or from the
     * "FileToAdd" extra.
     */
    private String inputPath;
    /**
     * Set on the export thread before reverseVideo runs, then read by the poll for the progress
     * text and the result intent.
     */
    String outputPath;
    private trimdealer trimDealer;
    private FfmpegWrapper exporter;
    /**
     * 1 for video and 2 for audio, chosen from the file extension; it selects the trim
     * controller's mode and the MediaStore table the output is added to.
     */
    private int mediaType;
    /**
     * The length of the trimmed range, the same unit as trimDealer's times; the poll divides the
     * exporter's progressSeconds times 1000 by it.
     */
    long durationMs = 0;
    /**
     * The raw rotation string from metadata; computeScaledSize swaps width and height when it is
     * "90" or "-90".
     */
    String rotation = "";
    /**
     * The display rotation string; when non-empty, computeScaledSize treats the default frame as
     * vertical.
     */
    String altRotation="";
    /**
     * Index of the selected size preset; onCreate sets it to 4 before selecting it in the spinner.
     */
    int presetPosition=2;
    /**
     * Mirrors the size text the spinner listener last wrote to textVideoSize.
     */
    String videoSize="";
    /**
     * Transpose code derived from the rotation tag in onCreate; -1 when the tag is empty or not
     * one of the mapped angles.
     */
    private int transposeCode = -1;
    /**
     * Code derived from the display rotation in onCreate, -1 when unmapped; passed to reverseVideo
     * next to transposeCode.
     */
    private int rotateTagCode = -1;

    Spinner sizePresetSpinner;
    SeekBar bitrateSeekBar;
    /**
     * Created fresh by each startExport and dismissed by the poll when the export finishes.
     */
    SweetAlertDialog progressDialog;

    /**
     * Returning true shows the inflated menu, whose reverse item leads to the same confirmExport
     * as the extra button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reverse_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuReverseNow) {
            confirmExport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Guards the export on the trimmed length. Zero or negative shows a warning with only a close
     * button and exports nothing. 10000 or more asks first, for example a start of 2000 and an end
     * of 14000 gives 12000 and needs confirmation. Anything shorter exports at once.
     */
    private void confirmExport() {
        //controllo se la durata e' nulla.  in quel caso non faccio l'export
        if ((trimDealer.endTime - trimDealer.startTime ) <= 0) {
            SweetAlertDialog sDialog = new SweetAlertDialog(reverseActivity.this, SweetAlertDialog.WARNING_TYPE);
            sDialog.setTitleText(getString(R.string.warning))
                    .setContentText(getString(R.string.msgduration4))
                    .showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
        } else if  ((trimDealer.endTime - trimDealer.startTime ) >= 10000) {
            // This dialog offers cancel or continue; only the confirm path calls startExport.
            SweetAlertDialog sDialog = new SweetAlertDialog(reverseActivity.this, SweetAlertDialog.WARNING_TYPE);
            sDialog.setTitleText(getString(R.string.warning))
                    .setContentText(getString(R.string.msgduration3))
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
                            // The warning closes before startExport so the progress dialog is the
                            // only one showing.
                            sDialog.cancel();startExport();
                        }
                    })
                    .show();

        } else {
            startExport();
        }

    }

    /**
     * The worker thread builds the output path and calls reverseVideo. If any step throws, it sets
     * the exporter's failed and finished flags so the poll still ends and reports failure.
     */
    private void startExport() {
        progressDialog = new SweetAlertDialog(reverseActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.getProgressHelper().setRimColor(Color.GRAY);
        progressDialog.getProgressHelper().setInstantProgress(0);
        progressDialog.setTitleText(getString(R.string.reverse_process));
        progressDialog.setCancelText(getString(R.string.cancel));
        progressDialog.showCancelButton(true);
        // The cancel button stops the exporter and closes the dialog. The poll keeps rescheduling
        // until the exporter's finished flag is set.
        progressDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                exporter.cancel();
                progressDialog.dismiss();
            }
        });
        progressDialog.setCustomImage(R.drawable.ic_action_trim);
        // Back and outside touches cannot close the dialog, so cancelling always goes through the
        // listener that stops the exporter.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Starts the poll on the main thread before the worker starts; handleMessage then
        // reschedules itself every second.
        handler.sendEmptyMessage(0);

        //procedo con l'esportazione
        new Thread() {
            public void run() {
                try {

                    String filenameOnly = "";
                    // The output keeps the input's extension, so it uses the same container.
                    String fileExt = MediaUtils.getExtension(inputPath);

                    File tempOrigFile = new File(inputPath);
                    filenameOnly = tempOrigFile.getName();
                    // Outputs always go to the shared output directory, not next to the input.
                    String finalPath = ConverterState.outputDir;

                    // Written here on the worker thread before reverseVideo, so the poll's
                    // progress uses the final range length.
                    durationMs = trimDealer.endTime - trimDealer.startTime;

                    // Requires a dot in the file name. Without one, substring throws, reverseVideo
                    // is never called, and the catch reports the export as failed.
                    String tempfileName = filenameOnly.substring(0, filenameOnly.lastIndexOf("."));  //remove the extension
                    tempfileName += "_reverse";

                    // For example "clip.mp4" becomes base name "clip_reverse" with extension
                    // ".mp4", and uniquePath builds the path in the output directory from those
                    // parts.
                    outputPath = MediaUtils.uniquePath(finalPath, tempfileName,"." + fileExt);

                    //need to retrieve all seekbar parameters
                    //and pass them to the exporter
                    TextView textVideoSize = findViewById(R.id.textVideoSize);
                    CheckBox keepAudio = findViewById(R.id.checkBoxAudioInclude);
                    // The size string is whatever textVideoSize shows, filled by the spinner or
                    // the custom-size dialog. The bitrate is the seek bar's 0 to 6000 kbps value.
                    // The two rotation codes come from onCreate.
                    exporter.reverseVideo(reverseActivity.this, trimDealer.startTime, durationMs, inputPath, outputPath, trimDealer.speedBarVisible,
                            trimDealer.speedValue, textVideoSize.getText().toString(), bitrateSeekBar.getProgress(), keepAudio.isChecked(),transposeCode,rotateTagCode);

                } catch (Exception e) {
                    e.printStackTrace();
                    // failed is set before finished so a poll that sees finished also sees the
                    // failure.
                    exporter.failed = true;
                    exporter.finished = true;
                }
            }
        }.start();
    }

    /**
     * Registers a finished output with MediaStore. Returns 1 after inserting a row when the file
     * has data, and 0 when its length is 0 or an exception escapes. java.io.File reports length 0
     * for a missing file too.
     */
    final  int addToMediaStore(String path) {
        //ritorna 1 OK da aggiungere alla lista
        //ritorna 0 non NON e' un file audiovideo valido

        long duration = 0;
        try {
            File file =  new File(path);
            if (file.length() > 0) {
                try {
                    metadataRetriever metadata = new metadataRetriever();
                    metadata.retrieveMetadata(path);
                    // Unreadable or missing metadata falls back to a duration of 0, and the row is
                    // still inserted.
                    duration = MediaUtils.parseTimeToMillis(metadata.duration);
                } catch (Exception e) {
                    e.printStackTrace();
                    duration = 0;
                }

                // Initial capacity matches the six columns put in either branch.
                ContentValues values = new ContentValues(6);
                if (mediaType == 1) {
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName() );
                    values.put(MediaStore.Video.Media.TITLE, file.getName() );
                    values.put(MediaStore.Video.Media.DATA, path);
                    values.put(MediaStore.Video.Media.SIZE, file.length() );
                    // The MIME subtype is the text after the last dot, for example
                    // "/out/clip_reverse.mp4" gives "video/mp4".
                    values.put(MediaStore.Video.Media.MIME_TYPE,"video/" + path.substring(path.lastIndexOf(".")+1,path.length()));
                    values.put(MediaStore.Video.Media.DURATION, duration);

                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName() );
                    values.put(MediaStore.Audio.Media.TITLE, file.getName() );
                    values.put(MediaStore.Audio.Media.DATA, path);
                    values.put(MediaStore.Audio.Media.SIZE, file.length() );
                    values.put(MediaStore.Audio.Media.MIME_TYPE,"audio/" + path.substring(path.lastIndexOf(".")+1,path.length()));
                    values.put(MediaStore.Audio.Media.DURATION, duration);

                    getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Reached when the file is empty or missing, and nothing is inserted.
        return 0;
    }




    /**
     * This is static and reassigned on every onCreate, so it always refers to the latest activity
     * instance. An export's poll starts on it and then reposts to its own handler.
     */
    static Handler handler ;

    /**
     * Everything after setContentView runs inside one try. An exception is printed, and every step
     * after the failing one is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_video_activity_dedi);

        // Keeps the screen on so the device does not sleep during a long export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//to keep screen on

        try {
            Intent intent = getIntent();
            //if from media gallery
            if (intent.getData() != null) {
                // For example "file:/sdcard/My%20Clip.mp4" becomes "/sdcard/My Clip.mp4". The
                // scheme is stripped first, then the percent escapes are decoded.
                String path = intent.getData().toString();
                if (path != null) {
                    inputPath = path;
                    inputPath = inputPath.replace("file:","");
                    //decodifica i caratteri codificati nell'URI
                    inputPath = URLDecoder.decode(inputPath, "UTF-8");
                }
            } else { //if internal to app from gallerylist
                inputPath = getIntent().getExtras().getString("FileToAdd");
            }


            //retrieve metadata and display
            retriever = new metadataRetriever();
            // The metadata must load here, before the rotation codes and media type are worked
            // out, since both read from it.
            retriever.retrieveMetadata(inputPath);
            rotation = retriever.rotation;
            altRotation = retriever.displayRotation;
            if (retriever.rotation != null) {
                if (retriever.rotation.length() > 0) {
                    long rotateCode = Long.valueOf(retriever.rotation);
                    // Equivalent angles map to the same code: 90 and -270 give 2, -90 and 270 give
                    // 3, and 180 gives 5. Any other value leaves transposeCode at -1, and it is
                    // passed as is to reverseVideo.
                    if (rotateCode == 90) {
                        transposeCode = 2;
                    } else if (rotateCode == -90) {
                        transposeCode = 3;
                    } else if (rotateCode == 270) {
                        transposeCode = 3;
                    } else if (rotateCode == -270) {
                        transposeCode = 2;
                    } else if (rotateCode == 180) {
                        transposeCode = 5;
                    }
                }
            }
            if (retriever.displayRotation != null) {
                if (retriever.displayRotation.length() > 0) {
                    long rotateCode = Long.valueOf(retriever.displayRotation);
                    // These codes differ from transposeCode: 90 and -270 give 2, 180 and -180 give
                    // 3, 270 and -90 give 4. Anything else leaves -1.
                    if (rotateCode == 90) {
                        rotateTagCode = 2;
                    } else if (rotateCode == 180) {
                        rotateTagCode = 3;
                    } else if (rotateCode == 270) {
                        rotateTagCode = 4;
                    } else if (rotateCode == -90) {
                        rotateTagCode = 4;
                    } else if (rotateCode == -180) {
                        rotateTagCode = 3;
                    } else if (rotateCode == -270) {
                        rotateTagCode = 2;
                    }
                }
            }

            // Defaults to video. Only the listed extensions, matched without regard to case, mark
            // the file as audio, so "Song.FLAC" gives 2 and an unknown extension gives 1.
            mediaType = 1;
            String ext = MediaUtils.getExtension(inputPath);
            if (ext.compareToIgnoreCase("mp3") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("aac") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("wma") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("ogg") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("ac3") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("mp2") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("flac") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("m4a") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("ape") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("wav") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("aiff") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("mpc") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("ape") == 0) {
                mediaType = 2;
            } else if (ext.compareToIgnoreCase("vorbis") == 0) {
                mediaType = 2;
            } else {
                mediaType = 1;
            }

            // Created per activity; the poll reads its finished, failed, currentTime and
            // progressSeconds fields.
            exporter = new FfmpegWrapper();
            trimDealer = new trimdealer();
            trimDealer.wideSpeedRange = false;
            // The trim controller receives the parsed duration in milliseconds, the root view and
            // the media type. Its startTime, endTime, speedBarVisible and speedValue are what the
            // export later reads.
            trimDealer.initialize(reverseActivity.this,inputPath, MediaUtils.parseTimeToMillis(retriever.duration),findViewById(android.R.id.content),mediaType);

            // Assigned to the static field here, so an export started from this instance polls
            // this handler.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (exporter.finished) {
                        exporter.finished = false;
                        // An exception from dismiss is only printed, and the result is still
                        // delivered and the activity finished.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent returnIntent = new Intent();
                        // Success adds the output to MediaStore and returns resultExtraction 1
                        // with the path. Failure returns 0 with an empty path.
                        if (exporter.failed == false) {
                            //vado ad aggiungere manualmente il file alla media library
                            addToMediaStore(outputPath);

                            returnIntent.putExtra("resultExtraction", 1);
                            returnIntent.putExtra("fileOut", outputPath);

                        } else {
                            returnIntent.putExtra("resultExtraction", 0);
                            returnIntent.putExtra("fileOut", "");
                        }
                        // RESULT_OK is set for both outcomes, so a caller must check
                        // resultExtraction to tell them apart.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        progressDialog.setContentText(outputPath + "\n\n" + getString(R.string.done) + "  " +  exporter.currentTime);
                        // For example 3 progress seconds of a 12000 ms range gives 3000 / 12000 =
                        // 0.25.
                        float progress = ( ((float)exporter.progressSeconds * (float)1000) / durationMs) ;

                        progressDialog.getProgressHelper().setInstantProgress(progress);

                        // Reschedules itself every 1000 ms until the exporter reports finished, so
                        // the progress text and bar keep updating while the export thread runs. It
                        // posts to this handler, not to the static one that a recreated activity
                        // replaces.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };


            ImageButton extraButton = findViewById(R.id.extraButton);
            extraButton.setVisibility(View.VISIBLE);
            extraButton.setImageResource(R.drawable.exportreversemenu);
            // Vibrates for 40 ms as tap feedback, then follows the same confirmation path as the
            // menu item.
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(40);

                    confirmExport();

                }
            });

            // Shows the output size, bitrate and audio rows of the layout, which this screen needs
            // for reverse export.
            findViewById(R.id.relativeOutSizeBar).setVisibility(View.VISIBLE); //switch on
            findViewById(R.id.relativeBitrateBar).setVisibility(View.VISIBLE); //switch on
            findViewById(R.id.relativeAudioIncludeBar).setVisibility(View.VISIBLE); //switch on

            presetPosition=4;
            sizePresetSpinner =  findViewById(R.id.spinnerVideoSizePreset);
            // "Same as original" shows the source resolution, or 568x320 without metadata.
            // "Custom" leaves the text as it is. Any other preset is scaled by computeScaledSize
            // from the source resolution, or from 1280x720 when the resolution is empty.
            sizePresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    presetPosition = sizePresetSpinner.getSelectedItemPosition();
                    String selected = sizePresetSpinner.getSelectedItem().toString();
                    if (selected.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0) {
                        //take the metadat value
                        if (retriever != null) {
                            ((TextView)findViewById(R.id.textVideoSize)).setText(retriever.getResolution());
                            videoSize = retriever.getResolution();
                        } else {
                            ((TextView)findViewById(R.id.textVideoSize)).setText("568x320");
                            videoSize = "568x320";
                        }
                    } else {
                        String selectedSize = sizePresetSpinner.getSelectedItem().toString();
                        if (selectedSize.compareToIgnoreCase("Custom")!= 0) {
                            //sostituisco i valori del textbox avendo in mente il formato x altezza
                            String actualRes="1280x720";
                            if (retriever != null) {
                                actualRes = retriever.getResolution();
                                if (actualRes.length() > 0) {
                                    selectedSize =computeScaledSize(actualRes,selectedSize);
                                } else {
                                    selectedSize = computeScaledSize("1280x720",selectedSize);
                                }
                            } else {
                                selectedSize =computeScaledSize("1280x720",selectedSize);
                            }
                            ((TextView)findViewById(R.id.textVideoSize)).setText(selectedSize);
                            videoSize = selectedSize;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Any stored index above 12 falls back to the default preset 4.
            if (presetPosition>12) {
                presetPosition=4; //default
            }
            // Selecting the preset fires onItemSelected, which fills textVideoSize before the user
            // touches the spinner.
            sizePresetSpinner.setSelection(presetPosition);


            // Opens resizerDialog seeded with the size text currently shown, so custom edits start
            // from the last computed value.
            findViewById(R.id.textCustomSize).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //prendo il contenuto del textbox e lo analizzo.
                        TextView textCustom = findViewById(R.id.textVideoSize);
                        String currentRes = textCustom.getText().toString();
                        resizerDialog customizer = new resizerDialog();
                        View rootView = findViewById(android.R.id.content);
                        retriever.getResolution();
                        customizer.showDialog(reverseActivity.this, rootView, currentRes);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });




            //BITRATE CONTROLLER
            bitrateSeekBar = findViewById(R.id.seekDetailVideoBitrate);
            // The listener is attached before setMax and setProgress, so the initial progress also
            // updates the "Kbps" label.
            bitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ((TextView)findViewById(R.id.textVideoBitrate)).setText(String.valueOf(progress) + "Kbps");
                }
            });
            // setMax must come first: with the default maximum of 100, setProgress(1500) would be
            // clamped to 100.
            bitrateSeekBar.setMax(6000);
            bitrateSeekBar.setProgress(1500); //default medium


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a "WxH" string in which the chosen preset becomes the shorter side and the longer
     * side follows the source's aspect ratio. Any exception, such as a preset that is not a
     * number, returns 568x320.
     */
    private String  computeScaledSize(String actualRes, String selectedSize) {
        String resultString ="568x320";
        try {
            //here make sure device portrait mode and displayMatrixRotaton
            long tempoW = 568;
            long tempoH = 320;

            // When the resolution lacks an "x", this branch falls back to 320x568 if a display
            // rotation exists, and 568x320 otherwise; a valid resolution is returned unchanged.
            if (selectedSize.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0) {
                //use the actualRes
                if (actualRes.contains("x")==false) {
                    if (altRotation.length() > 0) {
                        tempoW = 320;
                        tempoH = 568;
                    } else {
                        //default case is h264 android phone orientation
                        tempoW = 568;
                        tempoH = 320;
                    }
                    resultString = String.valueOf(tempoW) + "x" + tempoH;
                } else {
                    resultString =actualRes;
                }
            } else {
                //metadati coded video dimension

                if (altRotation.length() > 0) {
                    //default video is vertical
                    tempoW = 320;
                    // These defaults are used only when actualRes has no "x" to parse.
                    tempoH = 568;
                } else {
                    //default case is h264
                    tempoH = 320;
                    tempoW = 568;
                }

                if (actualRes.contains("x")) {
                    //analizzare e calcolare width ed height
                    String[] dim = actualRes.split("x");
                    //todo: add new case 270 9.. 180 6...
                    if (rotation.compareTo("90")==0 ||rotation.compareTo("-90")==0) {
                        // A 90 or -90 tag means the stored frame is sideways, so "1920x1080"
                        // becomes width 1080 and height 1920.
                        tempoW = Long.valueOf(dim[1]); //swap
                        tempoH = Long.valueOf(dim[0]);
                    } else if (altRotation.length() > 0 && rotation.length() <= 0) {
                        tempoW = Long.valueOf(dim[1]); //swap
                        tempoH = Long.valueOf(dim[0]);
                    } else {
                        //no rotation standard
                        tempoW = Long.valueOf(dim[0]);
                        tempoH = Long.valueOf(dim[1]);
                    }
                }
                //default case is h264 android video Recording mode
                int destHeight=0;
                String newDim="";
                // Only an upper-case "P" is removed, so "1080P" becomes 1080; any other
                // non-numeric text makes Integer.valueOf throw.
                selectedSize = selectedSize.replace("P",""); //remove P char from 1080p case
                // Portrait example: 1080 wide by 1920 high with preset 720 gives floor(1920 / 1080
                // * 720) = 1280, so the result is "720x1280".
                if (tempoH > tempoW) {
                    //escono le immagini 16:9 ma sono per esempio 640x320
                    destHeight = (int) Math.floor(((double) tempoH / (double) tempoW) * Integer.valueOf(selectedSize));
                    // The longer side is rounded down, then raised by one when odd, so both sides
                    // stay even.
                    if (destHeight % 2 != 0) {  //make sure always even number of width and height
                        destHeight+=1;
                    }
                    newDim = selectedSize + "x" + String.valueOf(destHeight);
                    resultString = newDim;
                } else {
                    // Landscape example: 1280x720 with preset 480 gives floor(853.33) = 853, which
                    // is odd and becomes 854, so the result is "854x480".
                    destHeight = (int) Math.floor(((double) tempoW / (double) tempoH) * Integer.valueOf(selectedSize));
                    if (destHeight % 2 != 0) {  //make sure always even number of width and height
                        destHeight+=1;
                    }
                    newDim = String.valueOf(destHeight) + "x" + selectedSize;
                    resultString = newDim;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            resultString ="568x320";
        }
        return resultString;
    }


    /**
     * Calls super first, then releases the trim controller's player. That step is skipped when
     * onCreate failed before creating it, and any exception is only printed.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (trimDealer != null) {
                trimDealer.releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
