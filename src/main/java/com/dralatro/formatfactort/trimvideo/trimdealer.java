/*
 * Builds a media trim screen inside a supplied root view. initialize binds the views, loads the
 * file into a VideoView or switches to an audio-only layout, and adds a RangeSeekBar waveform
 * whose handles set a start and end window in milliseconds. Playback runs inside that window: a 60
 * ms Handler ticker moves the position label and waveform marker, and it rewinds to startTime just
 * before endTime. The start and end can be set by dragging, by flag buttons at the current
 * position, or by ±100 ms buttons; the drag release and the ±100 ms buttons also call
 * refreshPlayers on the host activity. Speed and volume seek bars adjust the same player, and
 * initialize must run before any handler because every view and the player are bound there.
 */
package com.dralatro.formatfactort.trimvideo;

import android.content.Context;
import android.net.Uri;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.videoEditor.addAudioActivity;

import java.io.File;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.VideoView;

import unnamed.ConverterState;
import unnamed.MediaUtils;
import unnamed.RangeSeekBar;

public class trimdealer extends AppCompatActivity {
    
    /**
     * Host context. It supplies the vibrator service for button feedback, and it is cast to
     * addAudioActivity when the host must hear of progress or range changes.
     */
    private Context context;
    private View rootView;

    private RelativeLayout controlsLayout;
    private LinearLayout seekBarLayout;
    public String sourcePath;
    private String path;

    private ImageButton playButton;
    private TextView positionLabel, startLabel, endLabel;
    private ImageButton flagStartButton, flagEndButton, speedButton;

    /**
     * Waveform display mode, copied into the waveform's waveformMode at the end of initialize.
     */
    private int mode = 1;
    public boolean speedBarVisible = false;
    /**
     * Speed shown on the speed bar. It keeps the uncapped value even when the speed passed to the
     * player is capped.
     */
    public float speedValue = 1.0f;
    public boolean wideSpeedRange = true;

    // gestore della traccia di forma d'onda (controller)
    RangeSeekBar waveform;
    VideoView videoView;

    /**
     * endTime starts equal to duration. The ±100 ms buttons keep startTime at or above 0,
     * startTime below endTime and endTime at or below duration, while the drag and flag paths take
     * whatever value the waveform or player reports.
     */
    public long startTime, endTime; //inizio e fine del video in millisecondi;
    private Uri videoUri;
    public float volume = 1.0f;
    /**
     * Media length in milliseconds; the waveform is built over 0 to duration/1000 seconds.
     */
    long duration;

    ProgressBar seekProgress;

    /**
     * The last start and end values pushed to the player. forwardWaveformRange compares against
     * them to tell which handle moved on release, and the flag and ±100 ms paths update them
     * together with the value.
     */
    long lastStart = 0, lastEnd = 0;

    // Gestiamo lo stato di arresto al punto di inizio
    boolean stoppedAtStart = false;

    // Gestore che aggiorna la posizione del video
    Handler handler = new Handler();
    Handler uiHandler = new Handler();
    // Stato di ready per sincronizzazione seek/preparazione
    boolean seekReady = true;

    // Conteggio tick per limitare l'aggiornamento della waveform (aggiorna ogni tre tick)
    int tickCount = 0;

    // Runnable che aggiorna il video in base ai tick
    final Runnable progressTicker = new Runnable() {
        // Runs on the main thread through handler while playing. It reposts itself only when still
        // playing and not yet near endTime, so a pause or pauseAtEnd ends the loop without
        // removing any callbacks.
        public void run() {
            try {
                if (videoView.isPlaying()) {
                    tickCount++;
                    // Aggiorna il label della posizione
                    positionLabel.setText(MediaUtils.formatTimeWithTenths(videoView.getCurrentPosition()));
                    // Aggiorna solo la toppa della waveform ogni tre tick
                    float pos_sec = videoView.getCurrentPosition() / 1000.0f;
                    // The waveform redraws every third tick, about every 180 ms, while the label
                    // changes on every 60 ms tick.
                    if (tickCount >= 3) {
                        waveform.playPosition = waveform.toFraction(pos_sec);
                        waveform.invalidate();
                        tickCount = 0;
                    }
                    // Se raggiunge la fine prestabilita, riporta all'inizio
                    // Playback halts 150 ms before endTime. That margin is more than two 60 ms
                    // tick intervals, so a late tick does not run past the end.
                    if (videoView.getCurrentPosition() >= (endTime - 150)) {
                        pauseAtEnd();
                    } else {
                        // Richiedi il prossimo tick (alta risoluzione = 60ms)
                        handler.postDelayed(this, 60);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // inizializza controlli, player e waveform
    public final void initialize(Context context, String path, long duration, View rootView, int mode) {

        // Stores the context, root view, duration in ms and mode, binds every button and listener,
        // resets the window to the whole file, loads the player and creates the waveform; the
        // click handlers rely on all of this.
        this.context = context;
        sourcePath = path;
        this.rootView = rootView;
        this.duration = duration;
        this.mode = mode;

        controlsLayout = rootView.findViewById(R.id.layoutControl);
        seekBarLayout = rootView.findViewById(R.id.layoutSeekBar);
        videoView = rootView.findViewById(R.id.videoview);
        positionLabel = rootView.findViewById(R.id.currentVideoPosition);
        startLabel = rootView.findViewById(R.id.startVideoPosition);
        endLabel = rootView.findViewById(R.id.endVideoPosition);
        // Binding dei bottoni
        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this::clickplay);
        rootView.findViewById(R.id.stop).setOnClickListener(this::stopVideo);
        rootView.findViewById(R.id.btnStartLess).setOnClickListener(this::start_less);
        rootView.findViewById(R.id.btnStartMore).setOnClickListener(this::start_more);
        rootView.findViewById(R.id.btnEndLess).setOnClickListener(this::end_less);
        rootView.findViewById(R.id.btnEndMore).setOnClickListener(this::end_more);
        // Interfacce per settare l'inizio e la fine
        flagStartButton = rootView.findViewById(R.id.flagstart);
        flagStartButton.setOnClickListener(this::setStartToPosition);
        flagEndButton = rootView.findViewById(R.id.flagend);
        flagEndButton.setOnClickListener(this::setEndToPosition);
        // Progress bar mostrata durante i seek
        seekProgress = rootView.findViewById(R.id.progressSeek);
        if (seekProgress != null) {
            seekProgress.setVisibility(View.GONE);
        }

        // The window resets to 0..duration and lastStart/lastEnd to 0 before loading. Later,
        // onPrepared or fallbackToAudio copy the real bounds into lastStart/lastEnd.
        this.path = "";
        this.startTime = 0;
        this.endTime = this.duration;
        lastStart = 0;
        lastEnd = 0;
        positionLabel.setText(ConverterState.emptyDuration);

        // Configura il player video
        this.path = this.sourcePath;
        // With an empty or null path the player setup is skipped, and on a first call videoUri
        // stays null, so clickplay and the flag buttons ignore clicks.
        if (path != null && !path.equals("")) {
            videoUri = Uri.fromFile(new File(path));

            try {
                // Clearing the layout and nulling waveform makes the block below build a fresh
                // waveform for this file.
                seekBarLayout.removeAllViews();
                waveform = null;
                positionLabel.setText(ConverterState.emptyDuration);

                // Mostra i controlli e il display della posizione corrente
                controlsLayout.setVisibility(View.VISIBLE);
                TextView currentPosition = rootView.findViewById(R.id.currentVideoPosition);
                currentPosition.setVisibility(View.VISIBLE);

                String ext = MediaUtils.getExtension(this.path);

                // Both extension lists are sent to the same VideoView. The split only decides that
                // any other extension skips the player and goes straight to fallbackToAudio.
                boolean isAudio = ext.compareToIgnoreCase("mp3") == 0 ||
                        ext.compareToIgnoreCase("flac") == 0 ||
                        ext.compareToIgnoreCase("aac") == 0 ||
                        ext.compareToIgnoreCase("m4a") == 0 ||
                        ext.compareToIgnoreCase("wav") == 0 ||
                        ext.compareToIgnoreCase("ogg") == 0 ||
                        ext.compareToIgnoreCase("aiff") == 0 ||
                        ext.compareToIgnoreCase("aif") == 0 ||
                        ext.compareToIgnoreCase("wma") == 0 ||
                        ext.compareToIgnoreCase("amr") == 0;

                boolean isMp4 = ext.compareToIgnoreCase("mp4") == 0 ||
                        ext.compareToIgnoreCase("flv") == 0 ||
                        ext.compareToIgnoreCase("webm") == 0 ||
                        ext.compareToIgnoreCase("asf") == 0 ||
                        ext.compareToIgnoreCase("wmv") == 0 ||
                        ext.compareToIgnoreCase("mkv") == 0 ||
                        ext.compareToIgnoreCase("3gp") == 0 ||
                        ext.compareToIgnoreCase("3g2") == 0;

                if (isAudio || isMp4) {
                    videoView.setVideoPath(this.path);
                    videoView.requestFocus();

                    // In caso di errore di riproduzione tratta il file come audio
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // A playback error at any point switches to the audio-only layout, and
                            // startTime and endTime are kept.
                            try { fallbackToAudio(); } catch (Exception e) { e.printStackTrace(); }
                            return true; // errore gestito
                        }
                    });

                    videoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
                        @Override
                        public void onSeek(MediaPlayer mp) {
                            // Mostra la progress bar durante il seek
                            seekProgress.setVisibility(View.VISIBLE);
                            // seekReady stays false from the start of a seek until onSeekComplete
                            // sets it back to true.
                            seekReady = false;
                        }
                    });

                    // Nasconde la progress bar dopo il seek
                    videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            seekProgress.setVisibility(View.GONE);
                            seekReady = true;
                        }
                    });

                    // Quando pronto, imposta inizio/fine e posiziona il player sullo starttime
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Runs once the player is prepared. It fills lastStart/lastEnd from
                            // the current window, so the first waveform release compares against
                            // real bounds, and it uses duration when endTime is not positive. It
                            // then parks the player on startTime with a PRECISE seek, unlike the
                            // FAST seeks used while dragging.
                            try {
                                lastStart = startTime;
                                if (endTime <= 0) {
                                    endTime = duration;
                                }
                                lastEnd = endTime;
                                updateStartLabel();
                                updateEndLabel();
                                // Posiziona il player sullo starttime con la modalità di seek corretta
                                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                                videoView.seekTo((int)startTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Se il tipo di file non è supportato, si presume che sia audio e si fa il fallback
                    fallbackToAudio();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateStartLabel();
        updateEndLabel();

        // Everything up to the end of this block runs only when no waveform exists at this point:
        // the waveform listeners, the speed and volume listeners and the waveform mode.
        if (waveform == null) {
            // The range is in seconds: a duration of 95000 ms gives 0.0..95.0, and a startTime of
            // 2000 becomes 2.0 before toFraction maps it onto the bar.
            waveform = new RangeSeekBar(0.0 , (double)duration /(double)1000 ,context);
            waveform.trackRect = new RectF();
            waveform.srcRect = new Rect();
            waveform.dstRect = new Rect();
            waveform.mediaPath = path;
            waveform.setMinValue(waveform.toFraction(startTime / 1000.0));
            waveform.setMaxValue(waveform.toFraction(endTime / 1000.0));
            waveform.moved=true;

            // While a handle is dragged, the listener receives seconds as a Double and scrubs the
            // player through forwardWaveformProgress.
            waveform.valueListener = new RangeSeekBar.ValueChangeListener() {
                @Override
                public void onValueChanged(Object min) {
                    forwardWaveformProgress((Double)min);
                }
            };

            // On release, both handle values in seconds go to forwardWaveformRange, which commits
            // them as the new window.
            waveform.releaseListener = new RangeSeekBar.ReleaseListener() {
                @Override
                public void onRangeChanged(Object min, Object max) {
                    forwardWaveformRange((Double)min, (Double)max);
                }
            };

            seekBarLayout.addView(waveform);



        speedButton = rootView.findViewById(R.id.extraButtonSpeed);
        speedButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both branches reset the speed to x1.0 and the bar to 50, the neutral point of
                // the mapping below, so opening or closing the bar never leaves a changed speed.
                // Setting the progress also fires the seek bar listener when its value changes.
                speedBarVisible = !speedBarVisible;
                RelativeLayout speedBar = rootView.findViewById(R.id.relativeSpeedBar);
                TextView speedValueText = rootView.findViewById(R.id.speedValue);
                SeekBar speedBarSeek = rootView.findViewById(R.id.seekSpeed);
                if (!speedBarVisible) {
                    speedBar.setVisibility(View.GONE);
                    speedButton.setImageResource(R.drawable.tick_speed);

                    //resetta velocità
                    videoView.setPlaybackSpeed(1.0f);
                    speedValue = 1.0f;
                    speedValueText.setText("x1.0");
                    speedBarSeek.setProgress(50);
                } else {
                    speedBar.setVisibility(View.VISIBLE);
                    speedButton.setImageResource(R.drawable.tick_speed_select);

                    //resetta velocità
                    videoView.setPlaybackSpeed(1.0f);
                    speedValue = 1.0f;
                    speedValueText.setText("x1.0");
                    speedBarSeek.setProgress(50);
                }
            }
        });


        SeekBar speedBarSeek = rootView.findViewById(R.id.seekSpeed);
            if(speedBarSeek!=null)
            {
                speedBarSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            TextView speedValueText = rootView.findViewById(R.id.speedValue);
                            // When wideSpeedRange is false, each step above 50 adds 0.1: 60 gives
                            // x2.0, and from 80 up the player is capped at x4.0 while the label
                            // shows the raw value. Below 50 the speed is progress*0.02, so 25
                            // gives x0.5, and anything under 10 is raised to x0.1.
                            if (!wideSpeedRange) {
                                if (progress == 50) {
                                    speedValueText.setText("x1.0");
                                    videoView.setPlaybackSpeed((float) 1.0);
                                    speedValue = 1.0f;
                                } else if (progress > 50) {
                                    double newSpeed = 1 + (progress - 50) * 0.1;
                                    speedValue = (float) newSpeed;
                                    speedValueText.setText("x" + String.format("%.2f", newSpeed));
                                    final double finalValue = newSpeed >= 4 ? 4 : newSpeed;
                                    videoView.setPlaybackSpeed((float) finalValue);
                                } else if (progress < 50) {
                                    double newSpeed = progress * 0.02;
                                    if (progress < 10) {
                                        newSpeed = 0.1;
                                    }

                                    speedValue = (float) (newSpeed);
                                    speedValueText.setText("x" + String.format("%.2f", newSpeed));
                                    videoView.setPlaybackSpeed((float) newSpeed);
                                }
                            } else{
                                // When wideSpeedRange is true, as it starts, each step above 50
                                // adds 0.02, so 75 gives x1.5, and any value past x2.0 is capped
                                // for the player. Below 50 the speed is 0.5 + 0.01*progress, so 0
                                // gives x0.5 and 49 gives x0.99.
                                if (progress == 50) {
                                    speedValueText.setText("x1.0");
                                    videoView.setPlaybackSpeed((float) 1.0);
                                    speedValue = 1.0f;
                                } else if (progress > 50) {
                                    double newSpeed = 1 + (progress - 50) * 0.02;
                                    speedValue = (float) newSpeed;
                                    speedValueText.setText("x" + String.format("%.2f", newSpeed));
                                    final double finalValue = newSpeed >= 2 ? 2 : newSpeed;
                                    videoView.setPlaybackSpeed((float) finalValue);
                                } else if (progress < 50) {
                                    double newSpeed = 0.5 + 0.01 * progress;
                                    speedValue = (float) (newSpeed);
                                    speedValueText.setText("x" + String.format("%.2f", newSpeed));
                                    videoView.setPlaybackSpeed((float) newSpeed);
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            SeekBar videoVolumeSeekBar = rootView.findViewById(R.id.seekVideoVolume);
            if(videoVolumeSeekBar!=null)
            {

                videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Progress maps linearly to player volume, so 50 gives 0.5. The value is
                        // also stored in volume.
                        float val = progress / 100.0f;
                        try {
                            volume = val;
                            videoView.setVolume(val);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }


            try {
                // waveformMode takes the mode passed to initialize.
                waveform.waveformMode = mode;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses the player as a runnable; any failure is printed and ignored.
     */
    final Runnable pauseTask = new Runnable() {
        public void run() {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called during drags with a position in seconds. The target in ms is raised to startTime and
     * ignored once it reaches endTime: with a 2000..8000 window, 1.5 s seeks to 2000, 5.0 s seeks
     * to 5000 and 9.0 s does nothing. stoppedAtStart is set so that the next play starts from the
     * scrubbed point instead of jumping back to startTime.
     */
    void forwardWaveformProgress(Double newVal) {
        try {
            long pos = (long)(newVal*1000);  
            if (pos < startTime) pos = startTime;
            if (pos < endTime) {
                stoppedAtStart = true;
                videoView.setSeekMode(MediaPlayer.SeekMode.FAST);
                videoView.seekTo((int)pos);

                positionLabel.setText(MediaUtils.formatTimeWithTenths(videoView.getCurrentPosition()));
                float pos_sec = videoView.getCurrentPosition() / 1000.0f;

                waveform.playPosition = waveform.toFraction(pos_sec);
                waveform.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The host progress is in whole seconds relative to the window start, with both values
        // truncated: 5.7 s with a startTime of 2000 gives 5 - 2 = 3. The cast needs the context to
        // be an addAudioActivity; any failure is printed and the drag continues.
        try {
            ((addAudioActivity)context).minimalDealer.setProgress(newVal.longValue() - (startTime/1000));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release handler that converts both handle values from seconds to ms and commits them. Only
     * one seek happens per release, and the start is checked first. With lastStart 2000 and min
     * 3.0 it seeks to 3000 and refreshes the start label; if the start is unchanged but max moved
     * from 8.0 to 7.5, it seeks to 7500 to preview the new end. Clearing stoppedAtStart makes the
     * next play restart at startTime.
     */
    void forwardWaveformRange(Double min, Double max) {
        try {
            waveform.moved=true;
            endTime = (long)(max*1000);
            startTime = (long)(min*1000);
            videoView.setSeekMode(MediaPlayer.SeekMode.FAST);
            stoppedAtStart = false;

            if(startTime != lastStart) {
                videoView.seekTo((int)startTime);
                lastStart = startTime;
                updateStartLabel();
            } else if(endTime != lastEnd) {
                videoView.seekTo((int)endTime);
                lastEnd = endTime;
                updateEndLabel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lets the host activity refresh its players for the new window. A context of another type
        // only prints the exception.
        try {
            ((addAudioActivity)context).refreshPlayers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Aggiorna il label dell'inizio
    final void updateStartLabel() {
        // formatTimeWithTenths takes milliseconds here, as it does with the player positions
        // elsewhere.
        startLabel.setText(MediaUtils.formatTimeWithTenths(startTime));
    }
    // Aggiorna il label della fine
    final void updateEndLabel() {
        endLabel.setText(MediaUtils.formatTimeWithTenths(endTime));
    }

    /**
     * Called by the ticker 150 ms before endTime and acts only while playing. It rewinds with a
     * PRECISE seek to startTime and shows the play icon; because stoppedAtStart is false, the next
     * play also seeks to startTime before starting.
     */
    public void pauseAtEnd() {
        try {
            if (videoView.isPlaying()) {
                // The marker moves to the value for 0 seconds, while the label shows startTime.
                waveform.playPosition = waveform.toFraction(0.0);
                positionLabel.setText(MediaUtils.formatTimeWithTenths((int)startTime));
                videoView.pause();
                stoppedAtStart = false;

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)startTime);
                playButton.setImageResource(R.drawable.play);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //metti in pausa il video
    public void stopVideo(View v) {
        // Stop rewinds to startTime and sets stoppedAtStart, because the player is already parked
        // there and clickplay can skip its own seek.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);

            waveform.playPosition = waveform.toFraction(0.0);
            positionLabel.setText(MediaUtils.formatTimeWithTenths((int)startTime));

            videoView.pause();
            stoppedAtStart=true;

            videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
            videoView.seekTo((int)startTime);
            playButton.setImageResource(R.drawable.play);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //metti in play(pausa/play) il video
    public void clickplay(View v) {
        // Toggles play and pause, but only once a file URI is set. Starting seeks to startTime
        // unless stoppedAtStart shows the player is already placed (after a stop, a pause or a
        // scrub), then posts the ticker 60 ms later. Pausing sets stoppedAtStart so that resuming
        // continues from the paused point, and the ticker stops on its next run because isPlaying
        // is false.
        try {
            if (videoUri != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);

                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);

                if (!videoView.isPlaying()) {
                    if(!stoppedAtStart) {
                        videoView.seekTo((int)startTime);
                    }
                    stoppedAtStart=false;
                    playButton.setImageResource(R.drawable.pause);
                    videoView.start();
                    handler.postDelayed(progressTicker, 60);
                } else {
                    videoView.pause();
                    stoppedAtStart=true;
                    playButton.setImageResource(R.drawable.play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  // metti il tempo dell'end alla posizione attuale del video o dell'audio
    public void setEndToPosition(View v) {
        // Marks the end at the player's current position in ms and updates the waveform, the label
        // and lastEnd. It then seeks PRECISE to that end to show the frame there.
        try {
            if (videoUri != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                endTime = videoView.getCurrentPosition();
                waveform.setMaxValue(waveform.toFraction(endTime / 1000.0));
                updateEndLabel();
                lastEnd = endTime;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   //metti il tempo dell'inizio alla posizione attuale del video o dell'audio
    public void setStartToPosition(View v) {
        // Marks the start at the current position. No seek follows, since the player is already
        // there, and setting lastStart keeps a later release from seeking again.
        try {
            if (videoUri != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                startTime = videoView.getCurrentPosition();
                waveform.setMinValue(waveform.toFraction(startTime / 1000.0));
                updateStartLabel();
                lastStart = startTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // mormalizza un poco l´ inizio  (-100 millisecondi)
    public void start_less(View v) {
        // Moves the start 100 ms earlier only if it stays at or above 0: 250 becomes 150, but 50
        // stays 50 because 50 - 100 < 0. Each accepted step updates the waveform, the label and
        // lastStart, seeks to the new start and notifies the host.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            if (startTime - 100 >= 0) {
                startTime -= 100;
                waveform.setMinValue(waveform.toFraction(startTime / 1000.0));
                updateStartLabel();
                lastStart = startTime;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)startTime);
                notifyActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // nomralizza un poco l´ inizio  (+100 millisecondi)
    public void start_more(View v) {
        // Moves the start 100 ms later only while it stays strictly before endTime: with an end of
        // 5000, 4850 becomes 4950, but 4950 stays because 5050 is not below 5000.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);


            if (startTime+100 < endTime) {
                startTime +=100;
                waveform.setMinValue(waveform.toFraction(startTime / 1000.0));
                updateStartLabel();
                lastStart = startTime;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)startTime);
                notifyActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // nomralizza un poco l´ end  (-100 millisecondi)
    public void end_less(View v) {
        // Moves the end 100 ms earlier only while it stays strictly after startTime: with a start
        // of 1000, 1150 becomes 1050, but 1050 stays.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            if (endTime-100 > startTime) {
                endTime -= 100;
                waveform.setMaxValue(waveform.toFraction(endTime / 1000.0));
                updateEndLabel();
                lastEnd = endTime;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)endTime);
                notifyActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // normalizza un poco l´ end  (+ 100 millisecondi)
    public void end_more(View v) {
        // Moves the end 100 ms later only up to duration: with a duration of 10050, 9900 becomes
        // 10000, but 10000 stays because 10100 exceeds it.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);

            if (endTime + 100 <= duration) {
                endTime += 100;
                waveform.setMaxValue(waveform.toFraction(endTime / 1000.0));
                updateEndLabel();
                lastEnd = endTime;
                videoView.setSeekMode(MediaPlayer.SeekMode.PRECISE);
                videoView.seekTo((int)endTime);
                notifyActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // notifica all´ activity che i limiti sono cambiati
    private void notifyActivity()
    {
        // Shared by the four ±100 ms buttons. A context that is not an addAudioActivity throws
        // ClassCastException, which is printed.
        try {
            ((addAudioActivity)context).refreshPlayers();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    // rilascia il riferimento al video view
     public final void releasePlayer() {
        try {

            // Only the field reference is cleared; no player method is called here.
            videoView = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Switch fallback necessario: tratta il file come audio usando la waveform
    final void fallbackToAudio() {
        // Audio-only layout: hides the controls, the main view and the position label, then sets
        // up the bounds as onPrepared does for video, but without any seek. It is reached from the
        // error listener or for an unlisted extension. videoUri stays set, so play and flag clicks
        // still reach the VideoView.
        try {
            controlsLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutMainView).setVisibility(View.GONE);

            TextView currentPosition = rootView.findViewById(R.id.currentVideoPosition);
            currentPosition.setVisibility(View.GONE);

            // Init inizio/fine senza video view attiva
            lastStart = startTime;
            if (endTime <= 0) {
                endTime = duration;
            }
            lastEnd = endTime;
            updateStartLabel();
            updateEndLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
