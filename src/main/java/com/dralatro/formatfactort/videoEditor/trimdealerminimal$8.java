package com.dralatro.formatfactort.videoEditor;

import net.protyposis.android.mediaplayer.MediaPlayer;

import unnamed.RangeSeekBar;

final class trimdealerminimal$8 implements RangeSeekBar.ReleaseListener {
    final trimdealerminimal activity;

    trimdealerminimal$8(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onRangeChanged(Object minValue, Object maxValue) {
        // Slider values arrive as seconds in Double objects and are scaled to milliseconds before
        // the fraction is dropped, so 12.7 s becomes 12700 ms.
        Double startTime = (Double) minValue;
        Double endTime = (Double) maxValue;
        trimdealerminimal activity = this.activity;
        long startLong = (long) (startTime * 1000);
        long endLong = (long) (endTime * 1000);
        try {
            activity.rangeSlider.moved = true;
            activity.trimEnd = endLong;
            activity.trimStart = startLong;


            // FAST seek keeps the preview responsive while a thumb is dragged. The buttons use
            // PRECISE.
            activity.videoView.setSeekMode(MediaPlayer.SeekMode.FAST);

            activity.stopped = false;

            //find out which one to send
            if (activity.trimStart != activity.lastStart) {
                activity.videoView.seekTo((int) activity.trimStart);
                activity.lastStart = activity.trimStart;

                activity.updateStartLabel();
            } else {
                if (activity.trimEnd != activity.lastEnd) {
                    activity.videoView.seekTo((int) activity.trimEnd);
                    activity.lastEnd = activity.trimEnd;

                    activity.updateEndLabel();
                }

            }
            activity.notifyAudioActivity();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
