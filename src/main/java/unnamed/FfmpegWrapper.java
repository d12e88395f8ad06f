/*
 * Runs the ffmpeg binary as a child process to merge audio into video, crop, trim, extract audio,
 * reverse clips and build GIFs. Each public method builds a command in the shared args list and
 * launches it with Runtime.exec. It then reads ffmpeg's stderr line by line to update the static
 * progress fields, and stops when the final summary appears. After destroying the process it
 * judges the result by the output file's length, returning 1, 0 or -1. cancel writes a quit
 * request to the latest process's stdin and sets a flag that the running method checks afterwards.
 * GIFs take two steps: convertToGif has ffmpeg write numbered bitmaps, then hands them to
 * encodeGif.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.dralatro.formatfactort.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FfmpegWrapper {

    /**
     * Progress state is static, so every instance writes the same fields. Each conversion method
     * updates them while reading ffmpeg's stderr, and sets finished and failed when it ends.
     * progressSeconds and currentTime come from the text after the last " time=" seen, up to the
     * first dot.
     */
    public static long progressSeconds = 0L;
    public static String currentTime = "00:00:00";
    public static boolean finished = false;
    public static boolean failed = false;
    /**
     * totalFrames is the frame count parsed from ffmpeg during convertToGif and bounds the GIF
     * encoding loop; frameText and currentFrame then report the frame being encoded.
     */
    public static int totalFrames = 0;
    public static String frameText = "0";
    public static int currentFrame = 0;
    public String outputPath;
    /**
     * running is cleared when convertToGif starts and set just before its GIF encoding step.
     */
    public boolean running = false;
    /**
     * quality, size, framerate, framerateIndex and repeat are saved by convertToGif; of these,
     * encodeGif reads framerate, repeat and quality.
     */
    int quality = 10;
    /**
     * Reused by every method and cleared first, so it holds only the latest command; its first
     * element is always the ffmpeg binary path.
     */
    List args;
    Context context;
    String size;
    String[] framerates;
    String framerate;
    int framerateIndex;
    int repeat;
    /**
     * Replaced on every run, so cancel always writes to the most recently started ffmpeg.
     */
    private DataOutputStream stdin;
    private Process process;
    private String inputPath;
    /**
     * volatile so a cancel on another thread is seen by the thread running a conversion, which
     * checks it after ffmpeg exits and in the GIF frame loop.
     */
    private volatile boolean cancelled = false;

    /**
     * Sets the cancel flag, then asks ffmpeg to quit by writing "q" to its stdin; the flag makes
     * the running method delete its output and report 0. Any exception, such as a null stdin
     * before any run, is printed and swallowed, but the flag stays set.
     */
    public final void cancel() {
        try {
            cancelled = true;
            stdin.write("q\n".getBytes("UTF-8"));
            stdin.write("exit\n".getBytes("UTF-8"));
            stdin.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces or mixes a video's audio with a second audio file, copying the video stream and
     * encoding audio to AAC. Times are in milliseconds: videoTimeIn/Out bound the video window and
     * audioTimeIn/Out the audio window. Returns 1 when the output file is non-empty, 0 when it is
     * empty, missing or cancelled, and -1 on an exception.
     */
    public final int mergeAudioTrim(String inputVideoPath, String inputAudioPath, String outputPath, float videofactor, float audiofactor, long videoTimeIn, long videoTimeOut, long audioTimeIn, long audioTimeOut, boolean keeporiginalaudio) {
        try {
            failed = false;
            finished = false;
            cancelled = false;

            // keeporiginalaudio mixes the video's own sound, scaled by videofactor, with the new
            // audio, scaled by audiofactor; otherwise only the new audio is mapped.
            if (keeporiginalaudio) {
                String filterCmd = "";
                if (this.args == null) {
                    this.args = new ArrayList();
                }
                this.args.clear();
                this.args.add(ConverterState.ffmpegPath);

                // -ss and -t placed before an -i apply to that input, so these two seek and limit
                // the video input only.
                if (videoTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
                }

                // -t gets end minus start, e.g. a window from 5000 to 12000 ms gives a 7000 ms
                // duration; a window of zero or less adds no limit.
                if ((videoTimeOut - videoTimeIn) > 0) {
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                }
                this.args.add("-i");
                this.args.add(inputVideoPath);


                // This -ss comes before the second -i, so it seeks within the audio file only.
                if (audioTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(audioTimeIn));
                }


                long fadeout;
                // The audio is capped at the video window's length when it is longer, and fadeout
                // is set 4 s before the end of whichever length is used. Example: video 0–10000 ms
                // and audio 0–15000 ms give -t 10000 ms and fadeout (10000 - 4000) / 1000 = 6, so
                // the 4 s fade runs from 6 s to 10 s. Integer division drops fractions, and a
                // length under 4000 ms gives 0 or a negative start.
                if ((audioTimeOut - audioTimeIn) > 0) {
                    if ((audioTimeOut - audioTimeIn) > (videoTimeOut - videoTimeIn)) {
                        this.args.add("-t");
                        this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                        fadeout = ((videoTimeOut - videoTimeIn) - 4000) / 1000;
                    } else {
                        this.args.add("-t");
                        this.args.add(MediaUtils.formatTimeWithMillis((audioTimeOut - audioTimeIn)));
                        fadeout = ((audioTimeOut - audioTimeIn) - 4000) / 1000;
                    }
                } else {
                    // With no audio window the audio is limited to the video window's length.
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                    fadeout = ((videoTimeOut - videoTimeIn) - 4000) / 1000;
                }


                this.args.add("-i");
                this.args.add(inputAudioPath);

                // Both audio streams are converted to 44.1 kHz stereo float before volume, so
                // amerge can join them into four channels. The pan then sums c0+c2 into left and
                // c1+c3 into right. Only the added audio gets the 4 s fade-in at 0 and the
                // fade-out at fadeout.
                filterCmd = "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + String.valueOf(videofactor) + "[a1]; [1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + String.valueOf(audiofactor) + ",afade=in:st=0:d=4,afade=out:st=" + String.valueOf(fadeout) + ":d=4[a2]; [a1][a2]amerge,pan=stereo|c0<c0+c2|c1<c1+c3[out]";

                this.args.add("-filter_complex");
                this.args.add(filterCmd);
                this.args.add("-map");
                this.args.add("0:v");
                this.args.add("-map");
                this.args.add("[out]");
                this.args.add("-c:v");
                this.args.add("copy");
                this.args.add("-c:a");
                this.args.add("aac");
                this.args.add("-strict");
                this.args.add("-2");
                // -y overwrites an existing output file without prompting.
                this.args.add("-y");
                this.args.add(outputPath);

            } else {
                String filterCmd = "";
                if (this.args == null) {
                    this.args = new ArrayList();
                }
                this.args.clear();
                this.args.add(ConverterState.ffmpegPath);

                if (videoTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
                }

                if ((videoTimeOut - videoTimeIn) > 0) {
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                }
                this.args.add("-i");
                this.args.add(inputVideoPath);

                if (audioTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(audioTimeIn));
                }

                long fadeout;
                if ((audioTimeOut - audioTimeIn) > 0) {
                    if ((audioTimeOut - audioTimeIn) > (videoTimeOut - videoTimeIn)) {
                        this.args.add("-t");
                        this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                        fadeout = ((videoTimeOut - videoTimeIn) - 4000) / 1000;
                    } else {
                        this.args.add("-t");
                        this.args.add(MediaUtils.formatTimeWithMillis((audioTimeOut - audioTimeIn)));
                        fadeout = ((audioTimeOut - audioTimeIn) - 4000) / 1000;
                    }
                } else {
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut - videoTimeIn)));
                    fadeout = ((videoTimeOut - videoTimeIn) - 4000) / 1000;
                }

                this.args.add("-i");
                this.args.add(inputAudioPath);

                // Without the original audio, only the second input's audio is filtered and mapped
                // as [a1], so the video's own sound is dropped.
                filterCmd = "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + String.valueOf(audiofactor) + ",afade=in:st=0:d=4,afade=out:st=" + String.valueOf(fadeout) + ":d=4[a1]";

                this.args.add("-filter_complex");
                this.args.add(filterCmd);
                this.args.add("-map");
                this.args.add("0:v");
                this.args.add("-map");
                this.args.add("[a1]");
                this.args.add("-c:v");
                this.args.add("copy");
                this.args.add("-c:a");
                this.args.add("aac");
                this.args.add("-strict");
                this.args.add("-2");
                this.args.add("-y");
                this.args.add(outputPath);

            }

            // This local process hides the field of the same name; stdin is still set from it, so
            // cancel reaches this run.
            Process process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

            stdin = new DataOutputStream(process.getOutputStream());
            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            // The loop logs a line, then reads the next and parses that one. At end of stream the
            // parse of the null line throws inside the try and is ignored, and the loop then
            // exits.
            String line = br.readLine();
            // Track progress from ffmpeg's stderr until the final muxing summary shows up
            while (line != null) {
                Log.d("ffmpeg trimmer", line);
                line = br.readLine();

                try {
                    // Exceptions from lines without progress data are swallowed, so the loop keeps
                    // reading.
                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    // ffmpeg prints "muxing overhead" in its closing summary, so that line ends
                    // the loop; a line containing "any stream" ends it too.
                    if (percent.length() > 0 || (line.contains("muxing overhead") ||
                            (line.contains("any stream")))) {
                        break;
                    }
                } catch (Exception e) {

                }

            }
            // Also closes the process's stdin, stdout and stderr.
            process.destroy();
            // A cancelled run's output is deleted and its length left at 0, so it takes the 0
            // return path; File.length also returns 0 for a missing file.
            File fileOut = new File(outputPath);
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            Log.d("Video to mp3", "File Length=" + filelen);
            if (filelen > 0) {
                failed = false;
                finished = true;
                return 1;
            } else {
                failed = true;
                finished = true;
                // An empty output file is removed before returning 0.
                fileOut.delete();
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            // finally sets finished on the -1 path as well, so the end of every run is visible.
            finished = true;
        }

    }

    /**
     * Crops the video to rect with ffmpeg's crop filter and copies the audio stream; the video is
     * re-encoded because a filter is applied. Return codes match mergeAudioTrim.
     */
    public final int cropVideo(Rect rect, String inputPath, String outputPath) {
        try {
            failed = false;
            finished = false;
            cancelled = false;

            if (this.args == null) {
                this.args = new ArrayList();
            }
            this.args.clear();
            this.args.add(ConverterState.ffmpegPath);

            this.args.add("-i");
            this.args.add(inputPath);

            // crop takes width:height:x:y; e.g. Rect(10, 20, 330, 260) gives crop=320:240:10:20.
            String cropParams = "crop=" + String.valueOf(rect.width()) + ":" + String.valueOf(rect.height()) + ":" + String.valueOf(rect.left) + ":" + String.valueOf(rect.top);
            this.args.add("-filter:v");
            this.args.add(cropParams);

            this.args.add("-acodec");
            this.args.add("copy");
            this.args.add("-y");

            this.args.add(outputPath);

            Process process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

            stdin = new DataOutputStream(process.getOutputStream());
            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            String line = br.readLine();
            while (line != null) {
                Log.d("ffmpeg trimmer", line);
                line = br.readLine();

                try {
                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    if (percent.length() > 0 || (line.contains("muxing overhead") ||
                            (line.contains("any stream")))) {
                        break;
                    }
                } catch (Exception e) {

                }

            }
            // Ends ffmpeg if it is still running once the summary line has been seen.
            process.destroy();
            File fileOut = new File(outputPath);
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            Log.d("Video to mp3", "File Length=" + filelen);
            // An empty output returns 0 and is left on disk here.
            if (filelen > 0) {
                failed = false;
                finished = true;
                return 1;
            } else {
                failed = true;
                finished = true;
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            finished = true;
        }

    }

    /**
     * Stream-copies the input from videoTimeIn (ms) into outputPath. videoTimeOut goes to -t as
     * is, so it acts as a length measured from the seek point, not an end time; 0 or less copies
     * to the end. With chained true, finished, failed and cancelled are neither reset nor set on
     * the 1 or 0 paths, leaving them to the calling method. The catch path still sets failed.
     */
    public final int trimVideo(long videoTimeIn, long videoTimeOut, String inputPath, String outputPath, Boolean chained) {
        try {
            if (!chained) {
                failed = false;
                finished = false;
                cancelled = false;
            }

            if (this.args == null) {
                this.args = new ArrayList();
            }
            this.args.clear();
            this.args.add(ConverterState.ffmpegPath);

            if (videoTimeIn > 0) {
                this.args.add("-ss");
                this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
            }


            this.args.add("-i");
            this.args.add(inputPath);

            this.args.add("-vcodec");
            this.args.add("copy");

            this.args.add("-acodec");
            this.args.add("copy");

            // -t after -i limits the output duration rather than the input.
            if ((videoTimeOut) > 0) {
                this.args.add("-t");
                this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut)));
            }

            this.args.add("-y");

            this.args.add(outputPath);

            Process process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

            stdin = new DataOutputStream(process.getOutputStream());
            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            String line = br.readLine();
            while (line != null) {
                Log.d("ffmpeg trimmer", line);
                line = br.readLine();

                try {
                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    if (percent.length() > 0 || (line.contains("muxing overhead") ||
                            (line.contains("any stream")))) {
                        break;
                    }
                } catch (Exception e) {

                }

            }
            process.destroy();
            File fileOut = new File(outputPath);
            // A cancel during a chained trim deletes the temporary output, so the caller's next
            // step finds no file.
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            Log.d("Video to mp3", "File Length=" + filelen);
            if (filelen > 0) {
                if (!chained) {
                    failed = false;
                    finished = true;
                }
                return 1;
            } else {
                if (!chained) {
                    failed = true;
                    finished = true;
                }
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            if (!chained) {
                finished = true;
            }
        }

    }

    /**
     * Writes the audio of inputPath to outputPath. Times are in milliseconds and are used as in
     * trimVideo, and return codes match mergeAudioTrim.
     */
    public final int extractAudio(long videoTimeIn, long videoTimeOut, String inputPath, String outputPath, boolean inputIsMp3,
                                  int modetag, int bitratetag, int qscaletag, int audiochannelstag, int sampleratetag) {
        try {
            failed = false;
            finished = false;
            cancelled = false;

            Process process;
            // With inputIsMp3 the audio stream is copied unchanged, and the encoding tags are
            // ignored; otherwise it is encoded with libmp3lame using those tags.
            if (inputIsMp3) {
                if (this.args == null) {
                    this.args = new ArrayList();
                }
                this.args.clear();
                this.args.add(ConverterState.ffmpegPath);

                if (videoTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
                }

                this.args.add("-i");
                this.args.add(inputPath);

                // -vn drops any video stream so only audio reaches the output.
                this.args.add("-vn");
                this.args.add("-acodec");
                this.args.add("copy");

                if ((videoTimeOut) > 0) {
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut)));
                }
                this.args.add("-y");

                this.args.add(outputPath);

                process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

                stdin = new DataOutputStream(process.getOutputStream());
            } else {
                if (this.args == null) {
                    this.args = new ArrayList();
                }
                this.args.clear();

                this.args.add(ConverterState.ffmpegPath);

                if (videoTimeIn > 0) {
                    this.args.add("-ss");
                    this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
                }

                this.args.add("-i");
                this.args.add(inputPath);

                this.args.add("-vn");
                this.args.add("-acodec");
                this.args.add("libmp3lame");

                // modetag 0 selects a constant bitrate from bitratetag 0–12, running from 32000 to
                // 320000 bit/s, and any other bitratetag falls back to 128000; e.g. bitratetag 9
                // gives -ab 192000. Any other modetag passes qscaletag unchanged to -qscale:a for
                // variable bitrate.
                if (modetag == 0) {
                    switch (bitratetag) {
                        case 0:
                            this.args.add("-ab");
                            this.args.add("32000");
                            break;
                        case 1:
                            this.args.add("-ab");
                            this.args.add("48000");
                            break;
                        case 2:

                            this.args.add("-ab");
                            this.args.add("56000");
                            break;
                        case 3:
                            this.args.add("-ab");
                            this.args.add("64000");
                            break;
                        case 4:
                            this.args.add("-ab");
                            this.args.add("80000");
                            break;
                        case 5:
                            this.args.add("-ab");
                            this.args.add("96000");
                            break;
                        case 6:
                            this.args.add("-ab");
                            this.args.add("112000");
                            break;
                        case 7:
                            this.args.add("-ab");
                            this.args.add("128000");
                            break;
                        case 8:
                            this.args.add("-ab");
                            this.args.add("160000");
                            break;
                        case 9:
                            this.args.add("-ab");
                            this.args.add("192000");
                            break;
                        case 10:
                            this.args.add("-ab");
                            this.args.add("224000");
                            break;
                        case 11:
                            this.args.add("-ab");
                            this.args.add("256000");
                            break;
                        case 12:
                            this.args.add("-ab");
                            this.args.add("320000");
                            break;
                        default:
                            this.args.add("-ab");
                            this.args.add("128000");
                            break;
                    }

                } else {
                    this.args.add("-qscale:a");
                    this.args.add(String.valueOf(qscaletag));

                }


                // sampleratetag 1 to 8 picks the output rate. 0 or any other value adds no -ar, so
                // the source rate is kept.
                switch (sampleratetag) {
                    case 1:
                        this.args.add("-ar");
                        this.args.add("11025");
                        break;
                    case 2:
                        this.args.add("-ar");
                        this.args.add("12000");
                        break;
                    case 3:
                        this.args.add("-ar");
                        this.args.add("16000");
                        break;
                    case 4:
                        this.args.add("-ar");
                        this.args.add("22050");
                        break;
                    case 5:
                        this.args.add("-ar");
                        this.args.add("24000");
                        break;
                    case 6:
                        this.args.add("-ar");
                        this.args.add("32000");
                        break;
                    case 7:
                        this.args.add("-ar");
                        this.args.add("44100");
                        break;
                    case 8:
                        this.args.add("-ar");
                        this.args.add("48000");
                        break;
                }

                // audiochannelstag 1 forces mono and 2 forces stereo; any other value keeps the
                // source channel count.
                switch (audiochannelstag) {
                    case 1:
                        this.args.add("-ac");
                        this.args.add("1");
                        break;
                    case 2:
                        this.args.add("-ac");
                        this.args.add("2");
                        break;
                }

                if ((videoTimeOut) > 0) {
                    this.args.add("-t");
                    this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut)));
                }

                this.args.add("-y");

                this.args.add(outputPath);

                process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

                stdin = new DataOutputStream(process.getOutputStream());
            }

            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            String line = br.readLine();

            // This loop stops only on the muxing summary or the end of stream, not on "any
            // stream".
            while (line != null) {
                Log.d("log", line);
                line = br.readLine();

                try {
                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    if (percent.length() > 0 || (line.contains("muxing overhead"))) {
                        break;
                    }
                } catch (Exception e) {

                }

            }
            // Gives ffmpeg 500 ms after the summary line before the process is destroyed and the
            // output length is read.
            Thread.sleep(500);
            process.destroy();
            File fileOut = new File(outputPath);
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            Log.d("AVS", "File Length=" + filelen);
            if (filelen > 0) {
                failed = false;
                finished = true;
                return 1;
            } else {
                failed = true;
                finished = true;
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            finished = true;
        }

    }

    /**
     * Deletes every file in tmpDir whose name contains "frame", which covers the bitmaps written
     * by convertToGif; files that cannot be deleted are printed. If tmpDir does not exist,
     * listFiles returns null and the resulting exception is printed.
     */
    private static void deleteFrames() {
        File dir;
        try {
            dir = new File(ConverterState.tmpDir);
            for (File file : dir.listFiles()) {
                if (!file.getName().contains("frame")) continue;
                if (!file.delete()) {
                    System.out.println("Failed to delete " + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes frame0001.bmp onward from tmpDir into the GIF at outputPath, using the rate,
     * repeat and quality stored by convertToGif. Any exception is printed and swallowed. The
     * encoder is always released, and the caller judges success by the output file length.
     */
    private void encodeGif() {
        GifEncoder encoder = new GifEncoder();
        try {

            // framerate is the string picked from the resource array, so it must parse as a whole
            // number. e.g. "10" gives a delay of 1000 / 10 = 100 ms per frame, while "0" throws an
            // ArithmeticException that the catch prints.
            int fps = Long.valueOf(framerate).intValue();

            encoder.start(outputPath);
            encoder.setDelay(1000 / fps);
            // A repeat of 1 is overwritten in the field and passed to the encoder as -1; other
            // values go through unchanged.
            if (repeat == 1) {
                repeat = -1;
            }
            encoder.setRepeat(repeat);
            encoder.begin();
            encoder.setQuality(quality);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap bitmap = null;

            String index = String.format("%04d", 1);
            // Without frame0001.bmp the IOException skips the loop and deleteFrames, leaving only
            // the release in finally.
            if (!new File(ConverterState.tmpDir + "frame" + index + ".bmp").exists()) {
                throw new IOException("Impossible to open File");
            }
            // Progress restarts at 0 for the encoding stage.
            currentFrame = 0;
            // Feed the extracted bitmap frames to the encoder one by one
            for (int i = 1; i <= totalFrames && !cancelled; i++) {
                // Names use a four-digit index from 1, matching ffmpeg's frame%04d.bmp output;
                // numbers missing from the range are skipped, and a cancel stops the loop early.
                index = String.format("%04d", i);

                if (new File(ConverterState.tmpDir + "frame" + index + ".bmp").exists()) {

                    bitmap = BitmapFactory.decodeFile(ConverterState.tmpDir + "frame" + index + ".bmp");
                    // getPixels reads the whole bitmap as ARGB ints for the encoder; recycle then
                    // frees it before the next frame is decoded.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    encoder.addFrame(pixels, bitmap.getWidth(), bitmap.getHeight());
                    bitmap.recycle();
                    frameText = String.valueOf(i);
                    FfmpegWrapper.currentFrame = i;
                    Log.e("gifflen", "Picture - " + index);
                }
            }
            // Frames are removed only when the loop finishes without an exception, which includes
            // a loop ended by cancel.
            deleteFrames();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            encoder.release();
        }
    }

    /**
     * Builds a GIF in two stages. First ffmpeg writes the chosen segment as numbered rgb24 BMP
     * frames into tmpDir, at the selected frame rate and size. Then encodeGif turns those frames
     * into the GIF at outputPath. Returns 1 for a non-empty GIF, 0 for an empty, missing or
     * cancelled one, and -1 on an exception; finished is set only in finally.
     */
    public final int convertToGif(Context context, long videoTimeIn, long videoTimeOut, String inputPath, String outputPath, int framerateindex, String videoSize, int repeat, int quality) {
        try {
            failed = false;
            finished = false;
            progressSeconds = 0;
            cancelled = false;

            this.context = context;
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            FfmpegWrapper.totalFrames = 0;
            FfmpegWrapper.frameText = "0";
            this.size = videoSize;
            this.framerateIndex = framerateindex;
            this.repeat = repeat;
            this.quality = quality;

            this.running = false;

            if (videoSize.contains("x")) {
                String[] sizesplit = videoSize.split("x");
                long width = Long.valueOf(sizesplit[0]).longValue();
                long height = Long.valueOf(sizesplit[1]).longValue();
            }

            // framerateindex indexes the app's frame-rate string array, and an index out of range
            // throws, so the method returns -1. The same string is given to ffmpeg's -r and later
            // parsed by encodeGif.
            framerates = context.getApplicationContext().getResources().getStringArray(R.array.array_framerate);
            String vidFrameRate = framerates[framerateindex];
            this.framerate = vidFrameRate;

            if (this.args == null) {
                this.args = new ArrayList();
            }
            this.args.clear();

            this.args.add(ConverterState.ffmpegPath);

            if (videoTimeIn > 0) {
                this.args.add("-ss");
                this.args.add(MediaUtils.formatTimeWithMillis(videoTimeIn));
            }

            this.args.add("-i");
            this.args.add(inputPath);

            this.args.add("-r");
            this.args.add(vidFrameRate);

            this.args.add("-pix_fmt");
            this.args.add("rgb24");
            this.args.add("-s");
            // videoSize goes straight to ffmpeg's -s, which takes WxH, e.g. 320x240.
            this.args.add(videoSize);

            if ((videoTimeOut) > 0) {
                this.args.add("-t");
                this.args.add(MediaUtils.formatTimeWithMillis((videoTimeOut)));
            }

            this.args.add("-y");
            // tmpDir is joined directly with "frame", so it has to end with a path separator for
            // the frames to land inside it.
            this.args.add(ConverterState.tmpDir + "frame%04d.bmp");

            process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

            stdin = new DataOutputStream(process.getOutputStream());
            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            String line = br.readLine();
            while (line != null) {
                Log.d("ffmpegTrimmer", line);
                line = br.readLine();

                try {
                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");
                    // The trimmed text between "frame=" and "fps" becomes the running frame count,
                    // e.g. "frame=  120 fps=30" sets totalFrames to 120, which later bounds
                    // encodeGif's loop. Parse errors are printed in this loop.
                    frameText = MediaUtils.substringBetween("|" + line, "frame=", "fps").trim();
                    if (frameText.length() > 0) {
                        FfmpegWrapper.totalFrames = Long.valueOf(frameText).intValue();
                    }

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    if (percent.length() > 0 || (line.contains("muxing overhead"))) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // frameText is reset so it can report GIF frames, and running marks the start of the
            // encoding stage.
            process.destroy();
            frameText = "0";
            this.running = true;
            encodeGif();
            // encodeGif swallows its own errors, so success is judged only by the GIF file's
            // length.
            File fileOut = new File(outputPath);
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            if (filelen > 0) {
                failed = false;
                return 1;
            } else {
                failed = true;
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            finished = true;
        }

    }

    /**
     * Plays a segment backwards. First trimVideo, in chained mode, stream-copies the segment into
     * a temporary "_tmptrim" file in outputDir. Then ffmpeg runs on that file with the reverse
     * filter, an optional speed change, transpose, resize, rotation metadata and the video
     * bitrate. The temporary file is deleted afterwards whatever the result. Returns 1 when the
     * output exceeds 100 bytes; otherwise it deletes the output and returns 0, or returns -1 on an
     * exception.
     */
    public final int reverseVideo(Context context, long videoTimeIn, long videoTimeOut, String inputPath, String outputPath, Boolean dospeed, float speedfactor, String videoSize, int bitrate,
                                  boolean keepaudio, int transposeMode, int rotate) {
        try {
            failed = false;
            finished = false;
            cancelled = false;

            File srcFile = new File(inputPath);
            // The part of the name before the last dot, e.g. "clip" from clip.mp4, plus "_tmptrim"
            // and the extension go to uniquePath. A name without a dot makes substring throw, so
            // the method returns -1.
            String fname = srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
            String outPathTmp = MediaUtils.uniquePath(ConverterState.outputDir, fname + "_tmptrim", "." + MediaUtils.getExtension(inputPath));

            trimVideo(videoTimeIn, videoTimeOut, inputPath, outPathTmp, true);
            // The factor is kept within 0.5–2 only when audio is kept, e.g. 3 becomes 2; the same
            // value is then used for both setpts and atempo.
            if (keepaudio) {
                if (speedfactor < 0.5f) {
                    speedfactor = 0.5f;
                }
                if (speedfactor > 2f) {
                    speedfactor = 2f;
                }
            }
            if (this.args == null) {
                this.args = new ArrayList();
            }
            this.args.clear();
            String videoFilter = "";

            String transposeCmd = "";

            // transposeMode 1 to 4 map to ffmpeg transpose values 0 to 3, and 5 applies transpose=2
            // twice for a 180° turn. 0 and other values add nothing. The leading ", " joins the
            // result onto the filter chain.
            if (transposeMode > 0) {

                if (transposeMode == 1) {
                    transposeCmd = ", transpose=0";
                }
                if (transposeMode == 2) {
                    transposeCmd = ", transpose=1";
                }
                if (transposeMode == 3) {
                    transposeCmd = ", transpose=2";
                }
                if (transposeMode == 4) {
                    transposeCmd = ", transpose=3";
                }

                if (transposeMode == 5) {
                    transposeCmd = ", transpose=2, transpose=2";
                }

            }

            this.args.add(ConverterState.ffmpegPath);

            this.args.add("-i");
            this.args.add(outPathTmp);

            // With dospeed, setpts scales timestamps by 1/speedfactor before reversing. e.g.
            // speedfactor 2.0 gives "setpts=(1/2.0)*PTS,reverse", which plays twice as fast, and
            // any transpose follows in the same chain.
            if (dospeed) {
                videoFilter = "(1/" + String.valueOf(speedfactor) + ")*PTS,reverse" + transposeCmd;
                this.args.add("-filter:v");
                this.args.add("setpts=" + videoFilter);
            } else {
                videoFilter = "reverse" + transposeCmd;
                this.args.add("-filter:v");
                this.args.add(videoFilter);
            }

            // -s is left out when videoSize matches the resource string for the same-as-original
            // choice, compared ignoring case.
            if (videoSize.compareToIgnoreCase(context.getString(R.string.sameasoriginal)) != 0) {
                this.args.add("-s");
                this.args.add(videoSize);
            }

            // Audio gets atempo with the same factor plus areverse so it stays in step with the
            // video; without keepaudio, -an drops the audio.
            if (keepaudio) {
                if (dospeed) {
                    String audioFilter = "atempo=" + String.valueOf(speedfactor) + ",areverse";
                    this.args.add("-filter:a");
                    this.args.add(audioFilter);
                } else {
                    this.args.add("-filter:a");
                    this.args.add("areverse");
                }

            } else {
                this.args.add("-an");
            }

            // rotate 1–4 write rotation metadata of 0, 90, 180 or 270 degrees on the video stream,
            // which sets a tag without changing pixels; 0 and other values add nothing.
            if (rotate > 0) {

                if (rotate == 1) {
                    this.args.add("-metadata:s:v");
                    this.args.add("rotate=0");
                }
                if (rotate == 2) {
                    this.args.add("-metadata:s:v");
                    this.args.add("rotate=90");
                }
                if (rotate == 3) {
                    this.args.add("-metadata:s:v");
                    this.args.add("rotate=180");
                }
                if (rotate == 4) {
                    this.args.add("-metadata:s:v");
                    this.args.add("rotate=270");
                }

            }

            // bitrate is in kbit/s, e.g. 1500 gives -vb 1500K.
            this.args.add("-vb");
            this.args.add(String.valueOf(bitrate) + "K");
            this.args.add("-y");
            this.args.add(outputPath);

            Process process = Runtime.getRuntime().exec(MediaUtils.toStringArray(this.args));

            stdin = new DataOutputStream(process.getOutputStream());

            InputStream stderr = process.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));
            String line = br.readLine();
            while (line != null) {
                Log.d("ffmpeg reverser", line);
                line = br.readLine();

                try {

                    progressSeconds = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    currentTime = MediaUtils.substringBetween(line, " time=", ".");

                    String percent = MediaUtils.substringBetween(line, "muxing overhead", "%");

                    // This loop also stops on a line containing "Killed".
                    if (percent.length() > 0 || (line.contains("muxing overhead") ||
                            (line.contains("any stream")) || (line.contains("Killed")))) {
                        break;
                    }

                } catch (Exception e) {
                }

            }
            process.destroy();
            File fileOut = new File(outputPath);
            long filelen = 0;
            if (cancelled) {
                fileOut.delete();
            } else {
                filelen = fileOut.length();
            }
            Log.d("Video to mp3", "File Length=" + filelen);
            // The temporary trim file is removed whether or not the reverse succeeded.
            try {
                File tempFile = new File(outPathTmp);
                tempFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Success needs more than 100 bytes here, not just a non-empty file, and smaller
            // output is deleted.
            if (filelen > 100) {
                failed = false;
                finished = true;
                return 1;
            } else {
                if (fileOut.exists()) {
                    fileOut.delete();
                }
                failed = true;
                finished = true;
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return -1;
        } finally {
            finished = true;
        }


    }

}
