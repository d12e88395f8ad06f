package unnamed;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;

/**
 * Writes an animated GIF from ARGB frames, handing the work to animated-gif-lib's
 * AnimatedGifEncoder. The file is opened only when the first frame arrives, so a GIF that got no
 * frame leaves no file and the caller, which judges success by the file's length, sees a failure.
 */
public final class GifEncoder {

    private AnimatedGifEncoder encoder;
    private String outputPath;
    private int delay = 100;
    private int repeat = 0;
    private int quality = 10;
    private boolean opened = false;

    /**
     * Remembers the output path; nothing is written yet.
     */
    public final void start(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Delay between frames in milliseconds.
     */
    public final void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * The loop count: 0 plays forever, -1 plays once.
     */
    public final void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Colour quantizer sample step: 1 is best and slowest, 10 the library's default.
     */
    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final void begin() {
        encoder = new AnimatedGifEncoder();
        opened = false;
    }

    /**
     * Adds one frame of w by h pixels, each an ARGB int, row by row.
     */
    public final void addFrame(int[] argb, int w, int h) {
        if (!opened) {
            encoder.setRepeat(repeat);
            opened = encoder.start(outputPath);
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        encoder.setDelay(delay);
        encoder.setQuality(quality);
        encoder.addFrame(image);
    }

    /**
     * Closes the GIF. With no frame added nothing was opened, so no file is left.
     */
    public final void release() {
        if (opened) {
            encoder.finish();
        }
        opened = false;
    }
}
