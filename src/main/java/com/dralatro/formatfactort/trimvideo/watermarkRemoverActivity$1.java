package com.dralatro.formatfactort.trimvideo;

import android.view.View;

/**
 * Next button: moves the seek time forward one second and reloads the frame.
 */
public final class watermarkRemoverActivity$1 implements View.OnClickListener {
    final watermarkRemoverActivity activity;

    public watermarkRemoverActivity$1(watermarkRemoverActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.seekSecond = activity.seekSecond + 1;
        activity.loadFrame(activity.videoPath, activity.seekSecond);
    }
}
