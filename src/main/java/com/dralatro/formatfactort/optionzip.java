package com.dralatro.formatfactort;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.ConversionEntry;
import unnamed.ConversionSettings;
import unnamed.ConverterState;
import unnamed.FormatProfile;
import unnamed.MediaUtils;

/**
 * Compress options for one file ("FileToAdd"): video bitrate, output size and audio bitrate,
 * starting from the low quality MP4 preset. The output keeps the input's extension with
 * "_compress". Start queues the entry, replies to mediainfo and opens the queue screen.
 */
public class optionzip extends AppCompatActivity {

    FormatProfile profile;
    String filePath;
    int fileType = 1;
    metadataRetriever retriever;

    Spinner resolutionSpinner;
    Spinner audioBitrateSpinner;
    SeekBar bitrateSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optionzip);
        try {
            Bundle extras = getIntent().getExtras();
            filePath = extras.getString("FileToAdd");
            fileType = extras.getInt("FileType", 1);

            retriever = new metadataRetriever();
            retriever.retrieveMetadata(filePath);
            ((TextView) findViewById(R.id.textFileName)).setText(new File(filePath).getName());

            profile = new FormatProfile();
            profile.initFormats(1, this);
            profile.applyPreset(getString(R.string.format_MP4_Low_quality));

            resolutionSpinner = (Spinner) findViewById(R.id.spinnerResolution);
            audioBitrateSpinner = (Spinner) findViewById(R.id.spinnerAudioBitrate);
            bitrateSeekBar = (SeekBar) findViewById(R.id.seekVideoBitrate);

            ArrayList<String> sizes = new ArrayList<String>(profile.resolutions);
            sizes.add("Custom");
            ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sizes);
            sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resolutionSpinner.setAdapter(sizeAdapter);
            resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    optionconvert.showSize(optionzip.this, resolutionSpinner, retriever);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            resolutionSpinner.setSelection(sizes.indexOf(profile.defaultResolution));
            optionconvert.showSize(this, resolutionSpinner, retriever);

            ArrayAdapter<String> audioAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(profile.audioBitrates));
            audioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            audioBitrateSpinner.setAdapter(audioAdapter);
            audioBitrateSpinner.setSelection(profile.audioBitrates.indexOf(profile.defaultAudioBitrate));

            bitrateSeekBar.setOnSeekBarChangeListener(optionconvert.bitrateLabel(this));
            bitrateSeekBar.setMax((int) profile.maxBitrate);
            bitrateSeekBar.setProgress((int) profile.videoBitrate);
            ((TextView) findViewById(R.id.textVideoBitrate)).setText(getString(R.string.opt_video_bitrate_value, (int) profile.videoBitrate));

            // An audio file has only its audio bitrate to choose.
            findViewById(R.id.layoutVideoOptions).setVisibility(fileType == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickStart(View view) {
        try {
            ConversionSettings settings = new ConversionSettings();
            settings.inputPath = filePath;
            settings.mediaType = fileType;
            settings.compress = true;
            settings.format = MediaUtils.getExtension(filePath).toUpperCase();
            settings.videoBitrate = bitrateSeekBar.getProgress();
            // The "same as original" label leaves -s out of the command, as for an audio file.
            String selected = resolutionSpinner.getSelectedItem().toString();
            settings.videoSize = fileType != 1 || selected.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0
                    ? getString(R.string.sameasoriginal) : ((TextView) findViewById(R.id.textVideoSize)).getText().toString();
            settings.audioBitrate = audioBitrateSpinner.getSelectedItem().toString();
            settings.thumbnailMode = fileType == 1 ? 1 : 0;

            ConverterState.tasks.add(new ConversionEntry(retriever, settings, getApplicationContext()));

            // mediainfo closes on any returned data.
            Intent reply = new Intent();
            reply.putExtra("FileToAdd", filePath);
            setResult(RESULT_OK, reply);
            startActivity(new Intent(this, mainList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
