package com.dralatro.formatfactort;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatro.formatfactort.resize.resizerDialog;
import com.dralatro.formatfactort.trimvideo.watermarkRemoverActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConversionEntry;
import unnamed.ConversionSettings;
import unnamed.ConverterState;
import unnamed.FormatProfile;

/**
 * Conversion options for one file ("FileToAdd") or a batch ("batchList" with "batchmode" 1):
 * one of FormatProfile's formats with its codecs, size, rates and bitrates. Start queues one
 * ConversionEntry per file and opens the queue screen.
 */
public class optionconvert extends AppCompatActivity {

    static final int watermarkRequestCode = 8;

    FormatProfile profile;
    ArrayList<String> files = new ArrayList<String>();
    int fileType = 1;
    /** Metadata of the first file; its size fills textVideoSize. */
    metadataRetriever retriever;
    String currentFormat = "";

    Spinner formatSpinner;
    Spinner videoCodecSpinner;
    Spinner resolutionSpinner;
    Spinner frameRateSpinner;
    Spinner audioCodecSpinner;
    Spinner sampleRateSpinner;
    Spinner channelsSpinner;
    Spinner audioBitrateSpinner;
    SeekBar bitrateSeekBar;
    CheckBox audioInclude;

    /** Set by the watermark screen's reply; every queued video entry gets a copy of the rect. */
    boolean delogoEnabled = false;
    Rect delogoRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optionconvert);
        try {
            Bundle extras = getIntent().getExtras();
            fileType = extras.getInt("FileType", 1);
            // 1 comes from convertmenu with several files; otherwise one file from mediainfo.
            if (extras.getInt("batchmode", 0) == 1) {
                files.addAll(extras.getStringArrayList("batchList"));
            } else {
                files.add(extras.getString("FileToAdd"));
            }

            retriever = new metadataRetriever();
            retriever.retrieveMetadata(files.get(0));

            TextView fileName = (TextView) findViewById(R.id.textFileName);
            if (files.size() > 1) {
                fileName.setText(getString(R.string.opt_batch_files, files.size()));
            } else {
                fileName.setText(new File(files.get(0)).getName());
            }

            formatSpinner = (Spinner) findViewById(R.id.spinnerFormat);
            videoCodecSpinner = (Spinner) findViewById(R.id.spinnerVideoCodec);
            resolutionSpinner = (Spinner) findViewById(R.id.spinnerResolution);
            frameRateSpinner = (Spinner) findViewById(R.id.spinnerFrameRate);
            audioCodecSpinner = (Spinner) findViewById(R.id.spinnerAudioCodec);
            sampleRateSpinner = (Spinner) findViewById(R.id.spinnerSampleRate);
            channelsSpinner = (Spinner) findViewById(R.id.spinnerChannels);
            audioBitrateSpinner = (Spinner) findViewById(R.id.spinnerAudioBitrate);
            bitrateSeekBar = (SeekBar) findViewById(R.id.seekVideoBitrate);
            audioInclude = (CheckBox) findViewById(R.id.checkBoxAudioInclude);

            bitrateSeekBar.setOnSeekBarChangeListener(optionconvert.bitrateLabel(this));

            resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    showSize(optionconvert.this, resolutionSpinner, retriever);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            profile = new FormatProfile();
            profile.initFormats(fileType, this);
            fillSpinner(formatSpinner, profile.formatNames, null);
            formatSpinner.setSelection(profile.defaultIndex);
            applyFormat(formatSpinner.getSelectedItem().toString());
            formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The first call repeats the format already applied and keeps the choices.
                    String selected = formatSpinner.getSelectedItem().toString();
                    if (selected.compareTo(currentFormat) != 0) {
                        applyFormat(selected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the preset of the format and sets every option spinner to the preset's default.
     */
    final void applyFormat(String format) {
        currentFormat = format;
        profile.applyPreset(format);
        fillSpinner(videoCodecSpinner, profile.videoCodecs, profile.defaultVideoCodec);
        ArrayList<String> sizes = new ArrayList<String>(profile.resolutions);
        sizes.add("Custom");
        fillSpinner(resolutionSpinner, sizes, profile.defaultResolution);
        fillSpinner(frameRateSpinner, profile.frameRates, profile.defaultFrameRate);
        fillSpinner(audioCodecSpinner, profile.audioCodecs, profile.defaultAudioCodec);
        fillSpinner(sampleRateSpinner, profile.sampleRates, profile.defaultSampleRate);
        fillSpinner(channelsSpinner, profile.channelLayouts, profile.defaultChannels);
        fillSpinner(audioBitrateSpinner, profile.audioBitrates, profile.defaultAudioBitrate);
        bitrateSeekBar.setMax((int) profile.maxBitrate);
        bitrateSeekBar.setProgress((int) profile.videoBitrate);
        ((TextView) findViewById(R.id.textVideoBitrate)).setText(getString(R.string.opt_video_bitrate_value, (int) profile.videoBitrate));

        // Audio Only offers no video choices.
        boolean audioOnly = format.compareToIgnoreCase(getString(R.string.format_Audio_Only)) == 0;
        findViewById(R.id.layoutVideoOptions).setVisibility(audioOnly ? View.GONE : View.VISIBLE);
    }

    private void fillSpinner(Spinner spinner, List values, String selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(values));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int index = selected == null ? -1 : values.indexOf(selected);
        if (index >= 0) {
            spinner.setSelection(index);
        }
        // Filling the list does not call the listener at once, so the size text follows here.
        if (spinner == resolutionSpinner && index >= 0) {
            showSize(this, resolutionSpinner, retriever);
        }
    }

    /**
     * Puts the size chosen in the screen's size spinner into its textVideoSize, worked out from the
     * source; "Custom" opens resizerDialog, which writes the size it saves there.
     */
    static void showSize(AppCompatActivity screen, Spinner sizes, metadataRetriever source) {
        String selected = sizes.getSelectedItem().toString();
        TextView textVideoSize = (TextView) screen.findViewById(R.id.textVideoSize);
        if (selected.compareToIgnoreCase("Custom") == 0) {
            resizerDialog customizer = new resizerDialog();
            customizer.showDialog(screen, screen.findViewById(android.R.id.content), textVideoSize.getText().toString());
        } else if (selected.compareToIgnoreCase(screen.getString(R.string.sameasoriginal)) == 0) {
            textVideoSize.setText(source.getResolution());
        } else {
            textVideoSize.setText(computeScaledSize(source, selected));
        }
    }

    /** Shows the video bitrate slider's value in the screen's textVideoBitrate. */
    static SeekBar.OnSeekBarChangeListener bitrateLabel(final AppCompatActivity screen) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) screen.findViewById(R.id.textVideoBitrate)).setText(screen.getString(R.string.opt_video_bitrate_value, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * "NP" (or "N") to "WxH" from the source's size: N is the short side, the long side keeps the
     * source's aspect and is made even. A 90/-90 rotation, or a display rotation without one,
     * swaps the source's sides. 320x240 with "144P" gives "192x144". Falls back to "568x320".
     */
    static String computeScaledSize(metadataRetriever source, String selectedSize) {
        String resultString = "568x320";
        try {
            long sourceWidth = 568;
            long sourceHeight = 320;
            String actualRes = source.getResolution();
            if (actualRes.contains("x")) {
                String[] dim = actualRes.split("x");
                sourceWidth = Long.valueOf(dim[0].trim());
                sourceHeight = Long.valueOf(dim[1].trim());
                String rotation = source.rotation == null ? "" : source.rotation;
                String altRotation = source.displayRotation == null ? "" : source.displayRotation;
                if (rotation.compareTo("90") == 0 || rotation.compareTo("-90") == 0
                        || (altRotation.length() > 0 && rotation.length() <= 0)) {
                    sourceWidth = Long.valueOf(dim[1].trim());
                    sourceHeight = Long.valueOf(dim[0].trim());
                }
            }
            selectedSize = selectedSize.replace("P", "");
            int shortSide = Integer.valueOf(selectedSize);
            if (sourceHeight > sourceWidth) {
                int destHeight = (int) Math.floor(((double) sourceHeight / (double) sourceWidth) * shortSide);
                if (destHeight % 2 != 0) {
                    destHeight += 1;
                }
                resultString = shortSide + "x" + destHeight;
            } else {
                int destWidth = (int) Math.floor(((double) sourceWidth / (double) sourceHeight) * shortSide);
                if (destWidth % 2 != 0) {
                    destWidth += 1;
                }
                resultString = destWidth + "x" + shortSide;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "568x320";
        }
        return resultString;
    }

    /**
     * The size ffmpeg gets for one file: the "same as original" label (no -s), the custom text, or
     * the preset scaled from that file's own size.
     */
    private String videoSizeFor(metadataRetriever source) {
        String selected = resolutionSpinner.getSelectedItem().toString();
        if (selected.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0) {
            return selected;
        }
        if (selected.compareToIgnoreCase("Custom") == 0) {
            return ((TextView) findViewById(R.id.textVideoSize)).getText().toString();
        }
        return computeScaledSize(source, selected);
    }

    /** Opens the watermark screen on the (first) file; its reply is the rectangle to remove. */
    public void clickWatermark(View view) {
        try {
            Intent intent = new Intent(this, watermarkRemoverActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FileToAdd", files.get(0));
            intent.putExtras(bundle);
            startActivityForResult(intent, watermarkRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == watermarkRequestCode && data != null) {
            Rect rect = data.getParcelableExtra("delogoRect");
            if (rect != null) {
                delogoEnabled = true;
                delogoRect = rect;
                ((TextView) findViewById(R.id.textWatermark)).setText(getString(R.string.opt_watermark_area,
                        rect.width(), rect.height(), rect.left, rect.top));
            }
        }
    }

    /** Queues one entry per file with the chosen options, then shows the queue screen. */
    public void clickStart(View view) {
        try {
            String format = formatSpinner.getSelectedItem().toString();
            boolean audioOnly = format.compareToIgnoreCase(getString(R.string.format_Audio_Only)) == 0;
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                metadataRetriever fileRetriever = retriever;
                if (i > 0) {
                    fileRetriever = new metadataRetriever();
                    fileRetriever.retrieveMetadata(path);
                }

                ConversionSettings settings = new ConversionSettings();
                settings.inputPath = path;
                settings.mediaType = fileType;
                settings.format = format;
                settings.audioEnabled = audioInclude.isChecked();
                settings.audioCodec = audioCodecSpinner.getSelectedItem().toString();
                settings.sampleRate = sampleRateSpinner.getSelectedItem().toString();
                settings.channels = channelsSpinner.getSelectedItem().toString();
                settings.audioBitrate = audioBitrateSpinner.getSelectedItem().toString();
                settings.audioOption = settings.audioBitrate + "k";
                settings.thumbnailMode = fileType == 1 ? 1 : 0;
                if (!audioOnly) {
                    settings.videoCodec = videoCodecSpinner.getSelectedItem().toString();
                    settings.videoSize = videoSizeFor(fileRetriever);
                    settings.frameRate = frameRateSpinner.getSelectedItem().toString();
                    settings.videoBitrate = bitrateSeekBar.getProgress();
                    settings.videoOption = resolutionSpinner.getSelectedItem().toString();
                    if (delogoEnabled) {
                        // ConversionEntry shrinks the rect it is given, so each entry has its own.
                        settings.delogoEnabled = true;
                        settings.delogoRect = new Rect(delogoRect);
                    }
                }

                ConverterState.tasks.add(new ConversionEntry(fileRetriever, settings, getApplicationContext()));
            }

            startActivity(new Intent(this, mainList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
