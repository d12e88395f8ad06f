package com.dralatro.formatfactort.videoEditor;

import android.widget.CheckBox;

import com.dralatro.formatfactort.R;

import java.io.File;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

/**
 * Runs the merge off the UI thread. Completion is picked up by the progress handler through
 * FfmpegWrapper's static flags, which are set from here only when the merge could not start.
 */
final class addAudioActivity$2 extends Thread {
    final addAudioActivity activity;

    addAudioActivity$2(addAudioActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        try {
            File file = new File(activity.filePath);
            String fileName = file.getName();
            file.getParent();
            String folderOut = ConverterState.outputDir;
            // Stored so the progress handler can turn elapsed time into a fraction.
            activity.trimDuration = activity.videoDealer.endTime - activity.videoDealer.startTime;
            // The name is the source base name plus "_audiotrack" with the source extension,
            // passed to MediaUtils.uniquePath with the output folder.
            activity.outputPath = MediaUtils.uniquePath(folderOut, fileName.substring(0, fileName.lastIndexOf(".")) + "_audiotrack", "." + MediaUtils.getExtension(activity.filePath));
            boolean overlayAudio = ((CheckBox) activity.findViewById(R.id.checkBoxAudioInclude)).isChecked();
            // If the source reports no audio stream, its audio cannot be kept, so overlay is
            // forced off whatever the checkbox says.
            if (activity.retriever.audioLine == null || activity.retriever.audioLine.length() == 0) {
                overlayAudio = false;
            }
            activity.mixer.mergeAudioTrim(activity.filePath, activity.audioPath, activity.outputPath, activity.videoDealer.volume, activity.minimalDealer.volume, activity.videoDealer.startTime, activity.videoDealer.endTime, activity.minimalDealer.trimStart, activity.minimalDealer.trimEnd, overlayAudio);
        } catch (Exception e) {
            e.printStackTrace();
            // The merge never ran, so the progress handler is told here that it failed.
            FfmpegWrapper.failed = true;
            FfmpegWrapper.finished = true;
        }
    }
}
