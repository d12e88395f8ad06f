package com.dralatro.formatfactort.videoEditor;

import net.protyposis.android.mediaplayer.MediaPlayer;

final class trimdealerminimal$10 implements MediaPlayer.OnErrorListener {
    final trimdealerminimal activity;

    trimdealerminimal$10(trimdealerminimal activity) {
        this.activity = activity;
    }

    /**
     * On a playback error, an unset trim end becomes the full duration and the labels are
     * refreshed.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        try {
            activity.resetTrimRange();
        } catch (Exception err) {
            err.printStackTrace();
        }
        // Returning true reports the error as handled.
        return true;
    }
}
