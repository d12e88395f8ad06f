/*
 * Stand-in for net.protyposis.android.mediaplayer.MediaPlayer (MediaPlayer-Extended, not served):
 * only the members this app names, the four listener interfaces and the seek modes. The playing
 * itself is done by the VideoView stand-in beside it, which hands itself this player object.
 */
package net.protyposis.android.mediaplayer;

public class MediaPlayer {

    public enum SeekMode {
        PRECISE, FAST
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
}
