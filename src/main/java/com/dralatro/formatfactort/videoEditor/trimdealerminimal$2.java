package com.dralatro.formatfactort.videoEditor;

import net.protyposis.android.mediaplayer.MediaPlayer;

final class trimdealerminimal$2 implements MediaPlayer.OnPreparedListener {
    final trimdealerminimal activity;

    trimdealerminimal$2(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Once prepared, a trimEnd of zero or less becomes the full duration. The player is then
        // parked on trimStart with a precise seek, so the first frame shown is the trim start.
        try {
            activity.lastStart = activity.trimStart;
            if (activity.trimEnd <= 0) {
                activity.trimEnd = activity.duration;
            }
            activity.lastEnd = activity.trimEnd;
            activity.updateStartLabel();
            activity.updateEndLabel();

            activity.videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
            activity.videoView.seekTo((int) activity.trimStart);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
