package com.dralatro.formatfactort.videoEditor;

import android.view.View;

import net.protyposis.android.mediaplayer.MediaPlayer;

final class trimdealerminimal$12 implements MediaPlayer.OnSeekCompleteListener {
    final trimdealerminimal activity;

    trimdealerminimal$12(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        // Hides the spinner and marks the player ready for the next seek.
        activity.seekingIndicator.setVisibility(View.GONE);
        activity.seekReady = true;
    }
}
