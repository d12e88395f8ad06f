/*
 * Stand-in for net.protyposis.android.mediaplayer.VideoView (MediaPlayer-Extended, not served), a
 * plain stand-in for the device's video player: a View inflatable from XML that "plays" the file
 * it is given. A readable file is prepared (callback posted on the main looper), anything else
 * reports an error. The position advances with the clock while playing, at the set speed; seekTo
 * calls the seek listener at once and the seek-complete listener from the main looper.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class VideoView extends View {

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekListener seekListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.SeekMode seekMode = MediaPlayer.SeekMode.FAST;
    private boolean prepared, playing;
    private long position, playStartedAt;
    private float speed = 1.0f, volume = 1.0f;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        prepared = false;
        playing = false;
        position = 0;
        final boolean readable = path != null && new File(path).canRead();
        handler.post(new Runnable() {
            public void run() {
                if (readable) {
                    prepared = true;
                    if (preparedListener != null) preparedListener.onPrepared(player);
                } else if (errorListener != null) {
                    errorListener.onError(player, 1, 0);
                }
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { preparedListener = l; }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { errorListener = l; }

    public void setOnSeekListener(MediaPlayer.OnSeekListener l) { seekListener = l; }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { seekCompleteListener = l; }

    public void start() {
        if (!prepared || playing) return;
        playStartedAt = SystemClock.uptimeMillis();
        playing = true;
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) return (int) position;
        return (int) (position + (SystemClock.uptimeMillis() - playStartedAt) * speed);
    }

    public void seekTo(int msec) {
        if (playing) playStartedAt = SystemClock.uptimeMillis();
        position = Math.max(0, msec);
        if (seekListener != null) seekListener.onSeek(player);
        handler.post(new Runnable() {
            public void run() {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(player);
            }
        });
    }

    public void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        playStartedAt = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSeekMode(MediaPlayer.SeekMode seekMode) {
        this.seekMode = seekMode;
    }
}
