package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one frame of a video to an image file with ffmpeg.
 */
public final class FrameGrabber {

    /**
     * Writes the frame at timeMs, scaled to size ("WxH") unless size is "", to out, or when out is
     * "" to a new image in tmpDir. Returns the image's path, or "" when none was written.
     */
    public static String extractFrame(String input, long timeMs, String size, String out) {
        String path = out.length() > 0 ? out : ConverterState.tmpDir + "frame_" + System.nanoTime() + ".jpg";
        List<String> args = new ArrayList<String>();
        args.add(ConverterState.ffmpegPath);
        args.add("-ss");
        args.add(MediaUtils.formatTimeWithMillis(timeMs));
        args.add("-i");
        args.add(input);
        args.add("-frames:v");
        args.add("1");
        if (size.length() > 0) {
            args.add("-s");
            args.add(size);
        }
        args.add("-y");
        args.add(path);
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(path);
        return file.length() > 0 ? path : "";
    }
}
