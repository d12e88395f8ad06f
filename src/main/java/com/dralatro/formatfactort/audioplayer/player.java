/*
 * Plays one audio file inside a host view and keeps that view in step with playback. initPlayer
 * must run first: it stores the path, root view, context and duration, and adds a seek bar whose
 * moves come back through PlayerSeekListener. playMusic acts as a toggle. It prepares a new
 * MediaPlayer asynchronously, and onPrepared then shows the seek bar, starts playback and begins a
 * 100 ms polling loop in updateProgress. Completion, a poll that finds playback stopped, or a
 * second playMusic call all go through resetPlayback, which releases the player and restores the
 * idle screen. onError shows a dialog and restores the same idle views.
 */
package com.dralatro.formatfactort.audioplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

import java.util.Random;

import unnamed.MediaUtils;
import unnamed.RangeSeekBar;

public class player extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Length in milliseconds as passed to initPlayer; updateProgress divides the current position
     * by it to place the play marker.
     */
    public long duration;
    /**
     * Null whenever nothing is loaded; PlayerSeekListener and updateProgress read it directly and
     * skip their work when it is null.
     */
    public MediaPlayer mediaPlayer;
    public Context context;
    public View rootView;
    public String currentPath;
    public RangeSeekBar waveformView;
    /**
     * When set, resetPlayback uses it as the header image instead of picking one of the bundled
     * drawables.
     */
    public Drawable background;

    public LinearLayout seekbarLayout;

    /**
     * Counts polls since the last screen refresh; with polls every 100 ms, refreshing on every
     * third call redraws about every 300 ms.
     */
    int updateCounter = 0;

    /**
     * Binds the player to the screen in rootView: the seek bar over durationMs goes into
     * frameLayoutSeekbar, and moving it seeks the playback.
     */
    public void initPlayer(String path, View rootView, Context context, long durationMs) {
        this.currentPath = path;
        this.rootView = rootView;
        this.context = context;
        this.duration = durationMs;

        // The bar's range is in seconds. For example, 95000 ms gives 0.0 to 95.0, so the values it
        // reports are seconds, which PlayerSeekListener multiplies back by 1000.
        waveformView = new RangeSeekBar(0.0, durationMs / 1000.0, context);
        waveformView.context = context;
        waveformView.mediaPath = path;
        waveformView.trackRect = new RectF();
        waveformView.srcRect = new Rect();
        waveformView.dstRect = new Rect();
        waveformView.valueListener = new PlayerSeekListener(this);

        seekbarLayout = (LinearLayout) rootView.findViewById(R.id.frameLayoutSeekbar);
        seekbarLayout.addView(waveformView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts playing currentPath, or stops when it is already playing. Playback starts in
     * onPrepared; a file that cannot be opened throws to the caller.
     */
    public void playMusic() throws Exception {
        // A call while audio is playing acts as Stop, so one button can both start and stop
        // playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            resetPlayback();
            return;
        }
        // Releases any earlier player, including one that is prepared but not playing, so only one
        // MediaPlayer is held at a time.
        stopPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // An unreadable path throws here and the exception propagates out of playMusic; no
        // listener has run yet and the screen is unchanged.
        mediaPlayer.setDataSource(currentPath);
        // Returns at once; onPrepared does the actual start, or onError runs if preparation fails.
        mediaPlayer.prepareAsync();
    }

    /**
     * Stops any playback and returns the screen to its idle state.
     */
    public void stopPlayer() {
        // An idle call with no player leaves the views untouched.
        if (mediaPlayer != null) resetPlayback();
    }

    /**
     * Frees the MediaPlayer and stops the progress polls; the screen is going away.
     */
    public void releasePlayer() {
        // A null token removes every pending postDelayed poll, so updateProgress cannot run
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops and releases the player, then restores the idle screen: play icon and label, hidden
     * seek bar and time row, header shown with a fade-in, and detail texts shown. A failure while
     * releasing does not skip the view updates. The header and animation stage has its own catch,
     * so a drawable or animation failure still lets the header and detail texts become visible.
     */
    public final void resetPlayback() {
        try {
            if (this.mediaPlayer != null) {
                try {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                    this.mediaPlayer.release();

                    // Cleared so stopPlayer, updateProgress and the seek listener all see that no
                    // player exists.
                    this.mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                ImageView imageView = (ImageView) this.rootView.findViewById(R.id.imageView);
                imageView.setBackgroundResource(R.drawable.tool_icon_play);
                TextView textView = (TextView) this.rootView.findViewById(R.id.textView);
                textView.setText(context.getString(R.string.info_media_play));

                LinearLayout linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.frameLayoutSeekbar);
                linearLayoutSeekbar.setVisibility(View.GONE);

                linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.playerTimeLayout);
                linearLayoutSeekbar.setVisibility(View.GONE);

                try {
                    if (background != null) {
                        ImageView headerView = (ImageView) rootView.findViewById(R.id.header);
                        headerView.setBackground(background);
                        headerImage = headerView;
                    } else {

                        // no custom background: pick one of the three bundled headers at random
                        int randomInt = new Random().nextInt(3);
                        // nextInt(3) returns 0, 1 or 2: 1 picks audiobackground, 2 picks
                        // headerlibrary1 and 0 picks headerlibrary2.
                        if (randomInt == 1) {
                            Drawable headerDrawable = ContextCompat.getDrawable(context, R.drawable.audiobackground);
                            ImageView headerView = (ImageView) rootView.findViewById(R.id.header);
                            headerView.setBackground(headerDrawable);
                            headerImage = headerView;
                        } else {
                            if (randomInt == 2) {
                                Drawable headerDrawable = ContextCompat.getDrawable(context, R.drawable.headerlibrary1);
                                ImageView headerView = (ImageView) rootView.findViewById(R.id.header);

                                headerView.setBackground(headerDrawable);
                                headerImage = headerView;
                            } else {
                                // Reached when randomInt is 0.
                                Drawable headerDrawable = ContextCompat.getDrawable(context, R.drawable.headerlibrary2);
                                ImageView headerView = (ImageView) rootView.findViewById(R.id.header);

                                headerView.setBackground(headerDrawable);
                                headerImage = headerView;
                            }

                        }
                    }
                    // setFillAfter(true) keeps the header at the animation's final frame instead
                    // of snapping back when it ends.
                    fadeInAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.welcome_fade_in_scale);
                    fadeInAnimation.setDuration(1500);
                    fadeInAnimation.setFillAfter(true);

                    fadeOutAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.welcome_fade_out);
                    fadeOutAnimation.setDuration(5000);
                    fadeOutAnimation.setFillAfter(true);

                    // headerImage was assigned by whichever branch above ran.
                    headerImage.startAnimation(fadeInAnimation);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Made visible again because onPrepared hid the header while playing.
                ImageView imageHeader = (ImageView) this.rootView.findViewById(R.id.header);
                imageHeader.setVisibility(View.VISIBLE);
                TextView textHeader = (TextView) this.rootView.findViewById(R.id.textDetailAudio);
                textHeader.setVisibility(View.VISIBLE);
                textHeader = (TextView) this.rootView.findViewById(R.id.textDetailDuration);
                textHeader.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // Reached when playback runs to the end, and also after an unhandled error (see onError's
        // return).
        resetPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        try {

            // Only the views are reset here; the player itself is left for the completion
            // callback.
            MediaUtils.showErrorDialog(context, context.getString(R.string.errorplay));

            LinearLayout linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.frameLayoutSeekbar);
            linearLayoutSeekbar.setVisibility(View.GONE);
            linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.playerTimeLayout);
            linearLayoutSeekbar.setVisibility(View.GONE);

            ImageView imageView = (ImageView) this.rootView.findViewById(R.id.imageView);
            imageView.setBackgroundResource(R.drawable.tool_icon_play);
            TextView textView = (TextView) this.rootView.findViewById(R.id.textView);
            textView.setText(context.getString(R.string.info_media_play));

            ImageView imageHeader = (ImageView) this.rootView.findViewById(R.id.header);
            imageHeader.setVisibility(View.VISIBLE);
            TextView textHeader = (TextView) this.rootView.findViewById(R.id.textDetailAudio);
            textHeader.setVisibility(View.VISIBLE);
            textHeader = (TextView) this.rootView.findViewById(R.id.textDetailDuration);
            textHeader.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false reports the error as unhandled, so MediaPlayer then calls onCompletion,
        // which runs resetPlayback and releases the player.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mp.getDuration();

            ImageView imageHeader = (ImageView) this.rootView.findViewById(R.id.header);
            imageHeader.setVisibility(View.GONE);

            LinearLayout linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.frameLayoutSeekbar);
            linearLayoutSeekbar.setVisibility(View.VISIBLE);
            linearLayoutSeekbar = (LinearLayout) this.rootView.findViewById(R.id.playerTimeLayout);
            linearLayoutSeekbar.setVisibility(View.VISIBLE);

            // start must come before updateProgress: a poll that finds the player not playing
            // calls resetPlayback and would end playback straight away.
            mp.start();

            updateProgress();

            ImageView imageView = (ImageView) this.rootView.findViewById(R.id.imageView);
            imageView.setBackgroundResource(R.drawable.tool_icon_stop);
            TextView textView = (TextView) this.rootView.findViewById(R.id.textView);
            textView.setText(context.getString(R.string.stop));
        } catch (Exception e) {
            // If any step fails, playback is paused rather than left running behind a screen that
            // was not switched over.
            mp.pause();
        }
    }

    /**
     * Created with the activity on the main thread, so posted polls run there too, where the views
     * can be touched.
     */
    private final Handler handler = new Handler();
    private long lastPosition = 0;
    private long lastDuration = 0;

    /**
     * One poll. On every third call it sets the seek bar's playPosition to position/duration and,
     * while playing, shows the elapsed time. It then reposts itself after 100 ms while playing, or
     * resets to idle once playback has stopped. For example, duration 200000 ms and position 50000
     * ms give 200.0 and 50.0 seconds, so playPosition is 0.25.
     */
    public final void updateProgress() {
        try {
            updateCounter++;

            if (mediaPlayer != null) {
                long pos = mediaPlayer.getCurrentPosition();

                float totalDur = (float) duration / 1000;
                float curPos = (float) pos / 1000;

                // refresh the seek bar and the elapsed label only every third tick
                if (updateCounter >= 3) {
                    if (waveformView != null) {
                        double position = curPos;
                        double total = totalDur;
                        try {
                            // A zero duration would divide to NaN or Infinity, so the marker is
                            // parked at 0.0 instead.
                            if (total > 0.0)
                                waveformView.playPosition = position / total;
                            else
                                waveformView.playPosition = 0.0;
                        } catch (Exception e) {
                            waveformView.playPosition = 0.0;
                        }
                        waveformView.invalidate();
                    }
                    updateCounter = 0;

                    if (mediaPlayer.isPlaying()) {
                        ((TextView) this.rootView.findViewById(R.id.txtPlayerElapsed)).setText(MediaUtils.formatTimeWithTenths(pos));
                    }
                }
            }


            // A null player ends the loop without a reset; this is how polling stops after
            // resetPlayback or releasePlayer has cleared it.
            if (mediaPlayer != null) {


                if (mediaPlayer.isPlaying()) {
                    Runnable nextUpdate = new Runnable() {
                        public void run() {
                            updateProgress();
                        }
                    };
                    handler.postDelayed(nextUpdate, 100);
                } else {
                    // Playback has stopped, so no further poll is posted and the idle screen is
                    // restored.
                    resetPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt by each resetPlayback with fixed durations of 1.5 s in and 5 s out.
     */
    private Animation fadeInAnimation, fadeOutAnimation;
    /**
     * The header view most recently given a background and animated by resetPlayback.
     */
    ImageView headerImage;
}
