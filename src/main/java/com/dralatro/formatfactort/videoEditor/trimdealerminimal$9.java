package com.dralatro.formatfactort.videoEditor;

import android.widget.SeekBar;

final class trimdealerminimal$9 implements SeekBar.OnSeekBarChangeListener {
    final trimdealerminimal activity;

    trimdealerminimal$9(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Slider progress is read as a percentage, so 50 gives a volume of 0.5f. The value is
        // stored in volume as well as applied to the player.
        float volumef = i / 100f;

        try {
            activity.volume = volumef;
            activity.videoView.setVolume(volumef);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
