package unnamed;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * The choices for one conversion, read by ConversionEntry, ConversionWorker and
 * ConverterListAdapter. Times are in milliseconds; size, rate and channel texts equal to the
 * "same as original" label leave that option out of the command.
 */
public final class ConversionSettings implements Serializable {
    public String inputPath = "";
    /** 1 video, 2 audio. */
    public int mediaType = 1;
    /** One of the format_* labels. */
    public String format = "";
    public String videoCodec = "";
    public String audioCodec = "";
    public String videoSize = "";
    public String frameRate = "";
    public long videoBitrate = 0;
    public String audioBitrate = "";
    public String sampleRate = "";
    public String channels = "";
    public boolean audioEnabled = true;
    /** The queue row's labels. */
    public String videoOption;
    public String audioOption;

    public boolean compress = false;
    public boolean deleteSource = false;
    public boolean reloadMetadata = false;
    /** 1 makes a thumbnail for the queue row. */
    public int thumbnailMode = 0;

    public long startTime = 0;
    public long endTime = 0;
    public boolean speedEnabled = false;
    public float speed = 1.0f;

    public int transposeMode = 0;
    public int rotateMode = 0;
    public boolean cropEnabled = false;
    public Rect cropRect;
    public boolean delogoEnabled = false;
    public Rect delogoRect;
    public boolean subtitlesEnabled = false;
    public String subtitlePath = "";
}
