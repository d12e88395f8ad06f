package com.dralatro.formatfactort.videoEditor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dralatro.formatfactort.R;

import unnamed.FfmpegWrapper;

/**
 * Runs on the UI thread once per second. It updates the progress dialog until FfmpegWrapper
 * reports it has finished, then returns the result to the caller and closes the activity.
 */
final class addAudioActivity$3 extends Handler {
    final addAudioActivity activity;

    addAudioActivity$3(addAudioActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (FfmpegWrapper.finished) {
            // Cleared at once so a later merge does not see a stale completion.
            FfmpegWrapper.finished = false;
            try {
                activity.pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intConv = new Intent();
            // On failure the caller gets resultExtraction 0 and an empty fileOut. On success the
            // output is registered in MediaStore before it is returned.
            if (FfmpegWrapper.failed) {
                intConv.putExtra("resultExtraction", 0);
                intConv.putExtra("fileOut", "");
            } else {
                activity.registerMedia(activity.outputPath);
                intConv.putExtra("resultExtraction", 1);
                intConv.putExtra("fileOut", activity.outputPath);
            }
            activity.setResult(addAudioActivity.RESULT_OK, intConv);
            activity.finish();
            return;
        }
        activity.pDialog.setContentText(activity.outputPath + "\n\n" + activity.getString(R.string.done) + "  " + FfmpegWrapper.currentTime);
        // Elapsed seconds are turned into milliseconds and divided by the trim length, e.g. 15 s
        // of a 60000 ms trim gives 0.25.
        activity.pDialog.getProgressHelper().setInstantProgress((FfmpegWrapper.progressSeconds * 1000.0f) / ((float) activity.trimDuration));
        // Reschedules itself on this handler, not on the static one, which a recreated activity
        // replaces. The loop stops only through the finished branch, which returns before this
        // line.
        sendEmptyMessageDelayed(0, 1000);
    }
}
