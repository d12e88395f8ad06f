package com.dralatro.formatfactort.trimvideo;

import java.io.File;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

/**
 * Builds a unique output path and runs the crop off the UI thread.
 */
final class CropWorkerThread extends Thread
{
    final cropActivity owner;

    CropWorkerThread(cropActivity owner) { this.owner = owner; }

    @Override
    public final void run()
    {
        try
        {
            File file = new File(this.owner.sourcePath);
            String inputName = file.getName();
            String mediaOutputFolder = ConverterState.outputDir;
            String fileExtension = MediaUtils.getExtension(this.owner.sourcePath);
            String newName;
            // For "clip.mp4" the base is "clip", giving "clip_Crop" plus ".mp4" in
            // ConverterState.outputDir; a name with no dot makes lastPoint -1, substring throws,
            // no crop runs, and the catch reports the crop as failed.
            int lastPoint = inputName.lastIndexOf(".");
            newName = inputName.substring(0, lastPoint);
            newName = newName + "_Crop";
            this.owner.outputPath = MediaUtils.uniquePath(mediaOutputFolder, newName, "." + fileExtension);
            // The crop rectangle is read when the thread runs, not when the button was pressed.
            this.owner.videoCropper.cropVideo(this.owner.cropView.getCropRect(), this.owner.sourcePath, this.owner.outputPath);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            FfmpegWrapper.failed = true;
            FfmpegWrapper.finished = true;
        }
    }
}
