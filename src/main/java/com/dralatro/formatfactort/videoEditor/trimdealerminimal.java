/*
 * Drives a second player for an added track inside an editor screen. setup looks up the controls
 * under a given root view, loads the file into the VideoView and builds a RangeSeekBar in seconds
 * that mirrors the trim range, which is kept in milliseconds in trimStart and trimEnd. The range
 * is edited in three ways: nudge buttons step an edge by 100 ms, flag buttons take the current
 * playback position, and releasing the slider takes its values. Each accepted edit refreshes the
 * labels and lastStart/lastEnd, seeks the player to the moved edge and asks the host
 * addAudioActivity to refresh its players. During playback progressUpdater polls every 40 ms to
 * move the play marker, and it pauses near the trim end. setProgress lets the main editor scrub
 * this track in step with its own player.
 */
package com.dralatro.formatfactort.videoEditor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

import java.io.File;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.VideoView;

import unnamed.ConverterState;
import unnamed.MediaUtils;
import unnamed.RangeSeekBar;

/**
 * Its controls and player are bound by setup against the context and root view it receives, so
 * setup has to run before any other method here uses the views or rangeSlider.
 */
public class trimdealerminimal extends AppCompatActivity {

    /**
     * Container that every control is looked up from. setup stores it, and resetTrimRange reads it
     * again later.
     */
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
    /**
     * Passed to the slider as its waveformMode.
     */
    int mode = 1;
    /**
     * Trim edges in milliseconds of the track. The nudge methods keep 0 <= trimStart < trimEnd <=
     * duration.
     */
    public long trimStart;
    public long trimEnd;
    public boolean looping = false;
    public float speed = 1;
    public boolean enabled = true;
    public float volume = 1;

    //behaviors
    public RangeSeekBar rangeSlider;
    /**
     * Read by clickplay: when false, play first seeks back to trimStart; when true, it resumes
     * from wherever the player currently is, such as a spot reached by scrubbing.
     */
    public boolean stopped = false;
    /**
     * Edges last applied. RangeReleaseListener compares the new slider values against these to
     * tell which handle moved.
     */
    long lastStart;
    long lastEnd;

    //handlers
    Handler uiHandler = new Handler();
    Handler seekHandler = new Handler();
    /**
     * Set false when a seek starts and true when it completes, by the seek listeners below.
     */
    boolean seekReady = true;

    long lastTime;


    public String filePath;
    Uri videoUri;
    /**
     * Polling loop, started by clickplay. It posts itself again only while the player is playing
     * and short of the end cutoff, so a pause or rewind ends the chain. With trimEnd 5000, a
     * position of 4860 is at or past 4850, so playback pauses and rewinds.
     */
    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {

                if (videoView.isPlaying()) {

                    positionLabel.setText(MediaUtils.formatTimeWithTenths(videoView.getCurrentPosition()));
                    // The slider's scale is in seconds, so the millisecond position is divided by
                    // 1000 before it becomes a fraction.
                    float current = videoView.getCurrentPosition() / 1000f;
                    rangeSlider.playPosition = rangeSlider.toFraction(current);
                    rangeSlider.invalidate();
                    videoView.getCurrentPosition();

                    // stop slightly before the trim end is reached
                    if (videoView.getCurrentPosition() >= (trimEnd - 150)) {

                        // This also clears stopped, so the next press of play starts again from
                        // trimStart.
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
    /**
     * Runnable that pauses the player and prints any exception instead of throwing it.
     */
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
     * Binds the added-track block of the editor and loads the track. Its range starts at 0 and
     * spans the main player's trim span, cut to the track's own duration (both in milliseconds).
     */
    public final void setup(Context context, String path, long trimSpan, long duration, View rootView, int mode) {
        try {
            this.context = context;
            this.filePath = path;
            this.rootView = rootView;
            this.duration = duration;
            this.mode = mode;

            videoView = rootView.findViewById(R.id.videoviewAuioTrackControl);
            positionLabel = rootView.findViewById(R.id.currentVideoPositionAuioTrackControl);
            startLabel = rootView.findViewById(R.id.startVideoPositionAuioTrackControl);
            endLabel = rootView.findViewById(R.id.endVideoPositionAuioTrackControl);
            controlsLayout = rootView.findViewById(R.id.layoutControlAuioTrackControl);
            controlsLayout.setVisibility(View.VISIBLE);
            seekingIndicator = rootView.findViewById(R.id.progressSeekAuioTrackControl);
            seekingIndicator.setVisibility(View.GONE);
            // Each of these buttons moves one edge by 100 ms through start_less, start_more,
            // end_less or end_more.
            rootView.findViewById(R.id.btnStartLessAuioTrackControl).setOnClickListener(new StartLessListener(this));
            rootView.findViewById(R.id.btnStartMoreAuioTrackControl).setOnClickListener(new StartMoreListener(this));
            rootView.findViewById(R.id.btnEndLessAuioTrackControl).setOnClickListener(new EndLessListener(this));
            rootView.findViewById(R.id.btnEndMoreAuioTrackControl).setOnClickListener(new EndMoreListener(this));
            // The flag buttons copy the player's current position into the start or the end edge.
            rootView.findViewById(R.id.flagstartAuioTrackControl).setOnClickListener(this::setStartToPosition);
            rootView.findViewById(R.id.flagendAuioTrackControl).setOnClickListener(this::setEndToPosition);

            trimStart = 0;
            // A main trim span of 8000 ms with a track of 5000 ms gives trimEnd 5000; a span of
            // 3000 gives 3000.
            trimEnd = Math.min(trimSpan, duration);
            // These stay at 0 until PlayerPreparedListener copies the trim edges into them.
            lastStart = 0;
            lastEnd = 0;
            positionLabel.setText(ConverterState.emptyDuration);
            updateStartLabel();
            updateEndLabel();

            // A non-null videoUri is what clickplay and the flag handlers check before they act.
            videoUri = Uri.fromFile(new File(path));
            videoView.setOnErrorListener(new PlayerErrorListener(this));
            videoView.setOnSeekListener(new SeekStartListener(this));
            videoView.setOnSeekCompleteListener(new SeekCompleteListener(this));
            // Once the file is ready, the prepared listener fills the labels and seeks to
            // trimStart.
            videoView.setOnPreparedListener(new PlayerPreparedListener(this));
            videoView.setVideoPath(path);

            // The bar works in seconds over the track's duration.
            rangeSlider = new RangeSeekBar(0.0, duration / 1000d, context);
            // The bar gets its own fresh rect instances before it is added to the layout.
            rangeSlider.trackRect = new RectF();
            rangeSlider.srcRect = new Rect();
            rangeSlider.dstRect = new Rect();
            rangeSlider.mediaPath = path;
            rangeSlider.waveformMode = mode;
            rangeSlider.setMinValue(rangeSlider.toFraction(trimStart / 1000d));
            rangeSlider.setMaxValue(rangeSlider.toFraction(trimEnd / 1000d));
            rangeSlider.moved = true;
            rangeSlider.releaseListener = new RangeReleaseListener(this);
            LinearLayout seekBarLayout = rootView.findViewById(R.id.layoutSeekBarAuioTrackControl);
            // Clearing first means that calling setup again replaces the bar instead of adding a
            // second one.
            seekBarLayout.removeAllViews();
            seekBarLayout.addView(rangeSlider);

            ((SeekBar) rootView.findViewById(R.id.seekVolumeAuioTrackControl)).setOnSeekBarChangeListener(new VolumeChangeListener(this));
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Follows the main player's scrubbing: seconds is the offset from the main trim start, and the
     * track is shown at the same offset from its own trim start (a scrub before the main start
     * shows the track's start, as the main player is pulled up to its own).
     */
    public void setProgress(long seconds) {
        try {
            // With trimStart 2000, a scrub of 3 s gives pos 5000, which is seeked only if trimEnd
            // is above 5000. A negative scrub is clamped to 0 and so gives pos 2000.
            long pos = trimStart + Math.max(0, seconds) * 1000;
            if (pos < trimEnd) {
                // Setting stopped keeps the scrubbed spot, so a following clickplay resumes here
                // rather than rewinding. FAST seek mode favours speed while the main player is
                // being dragged.
                stopped = true;
                videoView.setSeekMode(MediaPlayer.SeekMode.FAST);
                videoView.seekTo((int) pos);
                positionLabel.setText(MediaUtils.formatTimeWithTenths(pos));
                rangeSlider.playPosition = rangeSlider.toFraction(pos / 1000d);
                rangeSlider.invalidate();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Run from PlayerErrorListener. It hides the live position label, gives trimEnd the full
     * duration if it is not positive, and syncs lastStart/lastEnd with the edges.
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
     * Does anything only while the player is playing. The play marker goes to the slider fraction
     * for 0 seconds, while the player itself seeks precisely to trimStart.
     */
    final void pauseAndRewind() {
        try {

            if (videoView.isPlaying()) {
                rangeSlider.playPosition = rangeSlider.toFraction(0);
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
     * The context given to setup is cast to addAudioActivity. If it is another type, the
     * ClassCastException is caught and printed, and no refresh happens.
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
     * Unlike pauseAndRewind, this runs whether or not the player is playing, and it leaves stopped
     * true. The next play therefore resumes from the trimStart it has just seeked to.
     */
    public void stopVideo(View view) {
        try {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
            rangeSlider.playPosition = rangeSlider.toFraction(0);
            positionLabel.setText(MediaUtils.formatTimeWithTenths((int) trimStart));
            videoView.pause();
            stopped = true;
            videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
            videoView.seekTo((int) trimStart);

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Toggles playback. When the player is paused, it rewinds to trimStart unless stopped is set,
     * then starts and begins polling. When the player is playing, it pauses and sets stopped so
     * that the next press resumes in place.
     */
    public void clickplay(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);


                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                if (!videoView.isPlaying()) {


                    if (!stopped) {
                        videoView.seekTo((int) trimStart);
                    }
                    stopped = false;
                    videoView.start();

                    // Starts the progressUpdater chain. That chain ends on its own once playback
                    // stops or reaches the cutoff.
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
     * The end edge becomes the current position, and the slider, label and lastEnd follow it. The
     * player seeks to the new end, so the frame shown is the cut point.
     */
    public void setEndToPosition(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
                trimEnd = videoView.getCurrentPosition();
                rangeSlider.setMaxValue(rangeSlider.toFraction(trimEnd / 1000d));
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
     * The start edge becomes the current position. No seek is made, because the player is already
     * at that spot.
     */
    public void setStartToPosition(View view) {

        try {
            if (videoUri != null) {
                ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
                trimStart = videoView.getCurrentPosition();
                rangeSlider.setMinValue(rangeSlider.toFraction(trimStart / 1000d));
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
            // Each nudge steps 100 ms. Here the start must stay at or above 0, so a trimStart of
            // 50 would go to -50 and is left unchanged.
            long diff = 100L;
            if ((trimStart - diff) >= 0) {
                trimStart = trimStart - diff;
                rangeSlider.setMinValue(rangeSlider.toFraction(trimStart / 1000d));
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

    public void start_more(View view) {
        try {


            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            // The start must stay strictly below the end. With trimStart 4950 and trimEnd 5000,
            // the step to 5050 is refused.
            long diff = 100L;
            if ((trimStart + diff) < trimEnd) {
                trimStart = trimStart + diff;
                rangeSlider.setMinValue(rangeSlider.toFraction(trimStart / 1000d));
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
            // The end must stay strictly above the start. With trimStart 4950 and trimEnd 5050,
            // the step to 4950 is refused.
            long diff = 100L;
            if ((trimEnd - diff) > trimStart) {
                trimEnd = trimEnd - diff;
                rangeSlider.setMaxValue(rangeSlider.toFraction(trimEnd / 1000d));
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

    public void end_more(View view) {
        try {

            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            // The end may reach the duration exactly. With duration 5000, trimEnd 4900 can step to
            // 5000 but not beyond it.
            long diff = 100L;
            if ((trimEnd + diff) <= duration) {
                trimEnd = trimEnd + diff;
                rangeSlider.setMaxValue(rangeSlider.toFraction(trimEnd / 1000d));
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
     * The click listeners below each keep a reference to the activity and pass the click straight
     * to the matching nudge method.
     */
    static final class StartLessListener implements View.OnClickListener {
        final trimdealerminimal activity;

        StartLessListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.start_less(view);
        }
    }

    static final class StartMoreListener implements View.OnClickListener {
        final trimdealerminimal activity;

        StartMoreListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.start_more(view);
        }
    }

    static final class EndLessListener implements View.OnClickListener {
        final trimdealerminimal activity;

        EndLessListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.end_less(view);
        }
    }

    static final class EndMoreListener implements View.OnClickListener {
        final trimdealerminimal activity;

        EndMoreListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.end_more(view);
        }
    }

    /**
     * Resets the trim range after a player error. It returns true, which reports the error to the
     * player as handled.
     */
    static final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
        final trimdealerminimal activity;

        PlayerErrorListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            try {
                activity.resetTrimRange();
            } catch (Exception err) {
                err.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Shows the seeking spinner and clears seekReady from the moment a seek begins.
     */
    static final class SeekStartListener implements MediaPlayer.OnSeekListener {
        final trimdealerminimal activity;

        SeekStartListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onSeek(MediaPlayer mediaPlayer) {
            activity.seekingIndicator.setVisibility(View.VISIBLE);
            activity.seekReady = false;
        }
    }

    /**
     * Hides the spinner and sets seekReady again once the seek finishes.
     */
    static final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        final trimdealerminimal activity;

        SeekCompleteListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onSeekComplete(MediaPlayer mediaPlayer) {
            activity.seekingIndicator.setVisibility(View.GONE);
            activity.seekReady = true;
        }
    }

    /**
     * Runs once the file is loaded. It syncs lastStart/lastEnd, fills both labels and seeks
     * precisely to trimStart, so the first frame shown is the trim start.
     */
    static final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
        final trimdealerminimal activity;

        PlayerPreparedListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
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

    /**
     * Applies a released slider range to the trim edges, seeks to the edge that moved and notifies
     * the host activity.
     */
    static final class RangeReleaseListener implements RangeSeekBar.ReleaseListener {
        final trimdealerminimal activity;

        RangeReleaseListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onRangeChanged(Object minValue, Object maxValue) {
            // Slider values arrive as seconds in Double objects and are scaled to milliseconds before
            // the fraction is dropped, so 12.7 s becomes 12700 ms.
            Double startTime = (Double) minValue;
            Double endTime = (Double) maxValue;
            long startLong = (long) (startTime * 1000);
            long endLong = (long) (endTime * 1000);
            try {
                activity.rangeSlider.moved = true;
                activity.trimEnd = endLong;
                activity.trimStart = startLong;


                activity.videoView.setSeekMode(MediaPlayer.SeekMode.FAST);

                // Clearing stopped makes the next clickplay rewind to the new trimStart.
                activity.stopped = false;

                //find out which one to send
                if (activity.trimStart != activity.lastStart) {
                    // The start is checked first. If both edges changed in one release, only the
                    // start is seeked and recorded, and the end's label and lastEnd wait for a
                    // later release.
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
                // The host is notified even when neither edge differs from the last values.
                activity.notifyAudioActivity();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Maps the volume bar to the player's gain and keeps that value in the activity's volume
     * field.
     */
    static final class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
        final trimdealerminimal activity;

        VolumeChangeListener(trimdealerminimal activity) {
            this.activity = activity;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A progress of 50 gives 0.5 and 100 gives 1.0. The same value goes to the field and
            // to the player.
            float volume = progress / 100f;

            try {
                activity.volume = volume;
                activity.videoView.setVolume(volume);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        /**
         * Only progress changes matter here, so the touch start and stop callbacks are left empty.
         */
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
