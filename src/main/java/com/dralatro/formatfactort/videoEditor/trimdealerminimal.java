package com.dralatro.formatfactort.videoEditor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.VideoView;

import unnamed.MediaUtils;
import unnamed.WaveformRangeSlider;

/**
 * Minimal trim screen: plays a video between trimStart and trimEnd, both in milliseconds, and lets
 * the user nudge either edge in 100 ms steps.
 */
public class trimdealerminimal extends AppCompatActivity {

    View rootView;

    //elements
    public VideoView videoView;
    Context context;
    ProgressBar seekingIndicator;
    public TextView positionLabel;
    TextView startLabel;
    TextView endLabel;
    LinearLayout controlsLayout;

    //media details
    public long duration;
    int mode = 1;
    public long trimStart;
    public long trimEnd;
    public boolean looping = false;
    public float speed = 1;
    public boolean enabled = true;
    public float volume = 1;

    //behaviors
    public WaveformRangeSlider rangeSlider;
    public boolean stopped = false;
    /**
     * lastStart and lastEnd hold the edge values last sent to the player, so the range listener
     * can tell which edge moved.
     */
    long lastStart;
    long lastEnd;

    //handlers
    Handler uiHandler = new Handler();
    Handler seekHandler = new Handler();
    boolean seekReady = true;

    long lastTime;


    public String filePath;
    Uri videoUri;
    /**
     * Runs every 40 ms while playing. Once playback is paused it stops posting itself, so
     * clickplay must post it again.
     */
    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {

                if (videoView.isPlaying()) {

                    positionLabel.setText(MediaUtils.formatTimeWithTenths(videoView.getCurrentPosition()));
                    // Slider progress is in seconds, e.g. 12345 ms becomes 12.345.
                    float total = duration / 1000f;
                    float current = videoView.getCurrentPosition() / 1000f;
                    rangeSlider.setProgress(current, total);
                    videoView.getCurrentPosition();

                    // stop slightly before the trim end is reached
                    if (videoView.getCurrentPosition() >= (trimEnd - 150)) {

                        // With trimEnd at 5000 ms, playback is rewound once the position reaches
                        // 4850 ms.
                        pauseAndRewind();
                    } else {

                        uiHandler.postDelayed(progressUpdater, 40);
                    }

                }

            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    };
    final Runnable pausePlayback = new Runnable() {
        @Override
        public void run() {
            try {
                videoView.pause();

            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    };
    String videoName;

    /**
     * Called from the error listener. A trimEnd of zero or less falls back to the full duration.
     */
    final void resetTrimRange() {
        try {

            rootView.findViewById(R.id.currentVideoPositionAuioTrackControl).setVisibility(View.GONE);



            lastStart = trimStart;

            if (trimEnd <= 0) {
                trimEnd = duration;
            }
            lastEnd = trimEnd;
            updateStartLabel();
            updateEndLabel();

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    final void updateEndLabel() {
        endLabel.setText(MediaUtils.formatTimeWithTenths(trimEnd));
    }

    final void updateStartLabel() {
        startLabel.setText(MediaUtils.formatTimeWithTenths(trimStart));
    }

    /**
     * Does nothing if already paused. It leaves stopped false, so the next clickplay seeks back to
     * trimStart.
     */
    final void pauseAndRewind() {
        try {

            if (videoView.isPlaying()) {
                float total = duration / 1000f;

                rangeSlider.setProgress(0, total);
                positionLabel.setText(MediaUtils.formatTimeWithTenths((int) trimStart));
                videoView.pause();
                stopped = false;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimStart);

            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Works only when the hosting context is an addAudioActivity. Any other context makes the cast
     * throw, which is caught and printed.
     */
    final void notifyAudioActivity ()
    {
        try {
            addAudioActivity activity=(addAudioActivity) context;
            activity.refreshPlayers();
        }catch (Exception err)
        {
            err.printStackTrace();
        }


    }

    /**
     * Sets stopped because the player already sits at trimStart, so the next clickplay starts
     * without seeking again.
     */
    public void stopVideo(View view) {
        try {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
            float total = duration / 1000f;
            rangeSlider.setProgress(0, total);
            positionLabel.setText(MediaUtils.formatTimeWithTenths((int) trimStart));
            videoView.pause();
            stopped = true;
            videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
            videoView.seekTo((int) trimStart);

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public void clickplay(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);


                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                if (!videoView.isPlaying()) {


                    // A pause from this button sets stopped, so play resumes where it paused.
                    // After pauseAndRewind or a slider drag, stopped is false and play restarts at
                    // trimStart.
                    if (!stopped) {
                        videoView.seekTo((int) trimStart);
                    }
                    stopped = false;
                    videoView.start();

                    // Restarts the progress poll, which ends itself on pause.
                    uiHandler.postDelayed(progressUpdater, 40);

                } else {
                    videoView.pause();
                    stopped = true;

                }

            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Takes the current playback position as trimEnd and moves the slider's upper thumb there.
     */
    public void setPosElementStart(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
                trimEnd = (long)videoView.getCurrentPosition();
                rangeSlider.setMaxPosition(trimEnd / 1000d);
                updateEndLabel();
                lastEnd = trimEnd;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimEnd);


                notifyAudioActivity();

            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Takes the current playback position as trimStart and moves the slider's lower thumb there.
     */
    public void setPosElementEnd(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
                trimStart = (long)videoView.getCurrentPosition();
                rangeSlider.setMinValue(Double.valueOf(trimStart / 1000d));
                updateStartLabel();
                lastStart = trimStart;

                notifyAudioActivity();

            }
        } catch (Exception er) {
            er.printStackTrace();
        }

    }

    public void start_less(View view) {
        try {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            long diff = 100L;
            // Never goes below zero. At 50 ms the step is refused rather than clamped.
            if ((trimStart - diff) >= 0) {
                trimStart = trimStart - diff;
                rangeSlider.setMinValue(Double.valueOf(trimStart / 1000d));
                updateStartLabel();

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimStart);
                notifyAudioActivity();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public void start_more(View view) {
        try {


            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            long diff = 100L;
            // Keeps trimStart strictly below trimEnd. With trimStart 900 and trimEnd 1000 the step
            // is refused, since 1000 is not below 1000.
            if ((trimStart + diff) < trimEnd) {
                trimStart = trimStart + diff;
                rangeSlider.setMinValue(Double.valueOf(trimStart / 1000d));
                updateStartLabel();
                lastStart = trimStart;

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimStart);
                notifyAudioActivity();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public void end_less(View view) {
        try {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            long diff = 100L;
            // Keeps trimEnd strictly above trimStart.
            if ((trimEnd - diff) > trimStart) {
                trimEnd = trimEnd - diff;
                rangeSlider.setMaxPosition(trimEnd / 1000d);
                updateEndLabel();

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimEnd);
                notifyAudioActivity();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public void end_more(View view) {
        try {

            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            long diff = 100L;
            // trimEnd may reach exactly duration, never beyond it.
            if ((trimEnd + diff) <= duration) {
                trimEnd = trimEnd + diff;
                rangeSlider.setMaxPosition(trimEnd / 1000d);
                updateEndLabel();
                lastEnd = trimEnd;

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int) trimEnd);


                notifyAudioActivity();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }
}
