package com.dralatro.formatfactort.trimvideo;

import android.view.View;

/**
 * Previous button: moves the seek time back one second and reloads the frame. It is clamped at 0,
 * so it never goes negative.
 */
public final class watermarkRemoverActivity$2 implements View.OnClickListener {
    final watermarkRemoverActivity activity;

    public watermarkRemoverActivity$2(watermarkRemoverActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.seekSecond = activity.seekSecond - 1;
        if (activity.seekSecond < 0) {
            activity.seekSecond = 0;
        }
        activity.loadFrame(activity.videoPath, activity.seekSecond);
    }
}
