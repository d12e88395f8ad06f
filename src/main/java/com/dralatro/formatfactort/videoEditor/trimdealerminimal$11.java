package com.dralatro.formatfactort.videoEditor;

import android.view.View;

import net.protyposis.android.mediaplayer.MediaPlayer;

final class trimdealerminimal$11 implements MediaPlayer.OnSeekListener {
    final trimdealerminimal activity;

    trimdealerminimal$11(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onSeek(MediaPlayer mediaPlayer) {
        // Shows the spinner and marks a seek in progress. The seek-complete listener clears both.
        activity.seekingIndicator.setVisibility(View.VISIBLE);
        activity.seekReady = false;
    }
}
