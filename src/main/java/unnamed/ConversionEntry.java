/*
 * Holds one queued media conversion and turns its ConversionSettings into an ffmpeg argument list.
 * The constructor starts a background thread that grabs a 64x64 thumbnail when thumbnailMode is 1.
 * ConversionWorker creates or clears arguments, calls buildCommand with optional seek and duration
 * pairs, appends the output path, launches the process, stores it and its stdin writer here, and
 * then updates the public progress, status and text fields while it parses ffmpeg's stderr.
 * buildCommand calls helper methods that append options in a fixed order, and buildPtsFilter also
 * sets speedFactor, which the worker later uses to scale progress. cancel() reaches ffmpeg only
 * once the worker has stored processWriter.
 */
package unnamed;

import android.content.Context;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

/**
 * Each instance carries one conversion's settings, its ffmpeg process handles, and the status text
 * and numbers that ConversionWorker writes from its own thread while ffmpeg runs.
 */
public final class ConversionEntry implements Serializable {

    private final String logTag = "CONVERSIONENTRY";
    /**
     * Set only by getFileName, from the last path element of settings.inputPath, and null until
     * that method runs.
     */
    private String fileName;
    private String label = "";
    private String note = "";

    /**
     * Status flags written by ConversionWorker: running is true during a run, and at the end
     * completed and done are both true while failed tells success from failure. cancelled is set
     * only by cancel() and makes the worker delete the output file.
     */
    public boolean done = false;
    public boolean running = false;
    public boolean failed = false;
    public boolean completed = false;
    public boolean cancelled = false;

    /**
     * Read throughout buildCommand. The worker overwrites settings.endTime when no end was chosen,
     * and buildCommand changes delogoRect in place.
     */
    public ConversionSettings settings;
    /**
     * Its duration text is parsed by the thumbnail thread and by the worker, and the worker
     * refreshes it first when settings.reloadMetadata is set.
     */
    public metadataRetriever metadata;
    /**
     * The ffmpeg argv for one run: the worker creates it if null and clears it, buildCommand fills
     * it starting with the executable path, and the worker appends the output path last before
     * passing it to exec.
     */
    List arguments;
    /**
     * Set by the worker right after exec; its stdin is wrapped by processWriter and its stderr is
     * read for progress.
     */
    Process ffmpegProcess;
    DataOutputStream processWriter;
    /**
     * Every stderr line the worker handles, each followed by '|' and a newline.
     */
    String logText = "";
    /**
     * Seconds parsed by MediaUtils.parseTimeToSeconds from the text after ' time=' in ffmpeg's
     * stats lines.
     */
    public long elapsedTime = 0;
    /**
     * The text after ' time=' up to the next '.', so fractional seconds are cut off; the worker
     * parses it back to milliseconds to compute progress.
     */
    public String currentTimeText = "00:00:00";
    public String fpsText = "0";
    public String speedText = "0.0";
    /**
     * A random UUID fixed at construction, used as the base name of the thumbnail jpg in
     * ConverterState.tmpDir.
     */
    public String taskId;
    /**
     * Percent from 0 to 100, clamped by the worker and forced to 100 on success.
     */
    public int progress = 0;
    /**
     * Written by the thumbnail thread: true only when the jpg exists after extraction.
     */
    public boolean thumbnailReady = false;
    /**
     * Chosen by the worker before exec; if the entry was cancelled, the worker deletes this file
     * when ffmpeg ends.
     */
    public String outputPath = "";
    /**
     * Starts as the metadata duration text and is then replaced by the worker with the clip length
     * scaled by speedFactor.
     */
    public String durationText = "00:00:00";
    /**
     * Ratio of output time to input time, 1/speed, where 1.0 means no speed change. The worker
     * sets it from the raw speed before building, buildCommand resets it to 1.0, and
     * buildPtsFilter sets it again from the possibly clamped speed. The progress calculation uses
     * the last value.
     */
    float speedFactor = 1.0f;
    /**
     * Used to resolve the localized format and 'same as original' strings that the settings are
     * compared against, and passed on for media scanning.
     */
    Context appContext;
    private String ffmpegPath;
    /**
     * The latest stderr line, or 'Error ' plus the rest of the line when a line contains 'Error '.
     * The worker resets it to empty when the process starts.
     */
    public String errorText = "";

    /**
     * Builds the entry and at once starts the thumbnail thread. That thread reads settings and
     * metadata, so both must be filled in before construction. The constructor does not wait for
     * it, so thumbnailReady can still be false when callers first check it.
     */
    public ConversionEntry(final metadataRetriever retriever, final ConversionSettings settings, Context context) {
        this.metadata = retriever;
        this.settings = settings;
        this.appContext = context;
        this.ffmpegPath = this.appContext.getFilesDir().getPath() + "/ffmpeg";
        this.taskId = UUID.randomUUID().toString();

        // Any exception in extraction or parsing is printed and leaves thumbnailReady at its
        // current value, false on a fresh entry.
        Thread thumbThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Any thumbnailMode other than 1 means no thumbnail.
                    if (ConversionEntry.this.settings.thumbnailMode != 1) {
                        ConversionEntry.this.thumbnailReady = false;
                    } else {
                        String thumbPath = MediaUtils.uniquePath(ConverterState.tmpDir, ConversionEntry.this.taskId, ".jpg");
                        File thumbFile = new File(thumbPath);
                        // A file left at this path by an earlier attempt is removed so that the
                        // existence check below reflects only this extraction.
                        if (thumbFile.exists()) {
                            thumbFile.delete();
                        }
                        long durationMs = MediaUtils.parseTimeToMillis(ConversionEntry.this.metadata.duration);
                        // Takes the frame at 5000 ms when the input is longer than that, otherwise
                        // the first frame. For example, a duration of 00:00:03 parses to 3000 ms
                        // and uses position 0.
                        if (durationMs > 5000L) {
                            FrameGrabber.extractFrame(ConversionEntry.this.settings.inputPath, 5000L, "64x64", thumbPath);
                        } else {
                            FrameGrabber.extractFrame(ConversionEntry.this.settings.inputPath, 0L, "64x64", thumbPath);
                        }
                        // Success is judged only by whether the jpg now exists, not by any result
                        // from extractFrame.
                        thumbFile = new File(thumbPath);
                        if (thumbFile.exists()) {
                            ConversionEntry.this.thumbnailReady = true;
                        } else {
                            ConversionEntry.this.thumbnailReady = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thumbThread.start();
    }

    /**
     * Copies a subtitle file to tmpDir + 'sub.txt' encoded as UTF-8, reading it in the platform
     * default charset, so the subtitles filter always gets a UTF-8 file. tmpDir is joined without
     * a separator, so it must end with one. The path is returned in every case, including when
     * reading or writing fails. Because any old file is deleted first, a failed open or read
     * normally leaves no file at that path. In the copy every line ends with a single newline,
     * whatever the source used.
     */
    private static String convertSubtitleToUtf8(String sourcePath) {
        String outputPath = ConverterState.tmpDir + "sub.txt";
        try {
            File old = new File(outputPath);
            if (old.exists()) {
                old.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileInputStream fis = new FileInputStream(new File(sourcePath));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            // The whole file is collected in memory before anything is written.
            String content = "";
            Writer bw;
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    content += line + "\n";
                }
                br.close();
                // The writer is opened only after the whole input has been read, so an input error
                // returns before the output file is created.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                return outputPath;
            }
            try {
                bw.write(content);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally flushes and releases the output even when the write
                    // threw.
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return outputPath;
    }

    /**
     * Returns the last path element of settings.inputPath and caches it in fileName; for example,
     * '/sdcard/a/clip.mov' gives 'clip.mov'. Returns an empty string if anything throws, such as
     * when inputPath is null.
     */
    public final String getFileName() {
        String result = "";
        try {
            File file = new File(this.settings.inputPath);
            this.fileName = file.getName();
            result = this.fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends 'q' on ffmpeg's stdin, which ffmpeg treats as a request to stop, so the worker's read
     * loop ends on ffmpeg's last output. cancelled is set before the write. If processWriter is
     * still null or the write fails, the exception is printed, but the worker still deletes the
     * output and reports failure once the process ends.
     */
    public final void cancel() {
        try {
            cancelled = true;
            processWriter.write("q\n".getBytes("UTF-8"));
            processWriter.write("exit\n".getBytes("UTF-8"));
            processWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the setpts expression for the speed change. When audio is kept, it also appends the
     * matching '-filter:a' atempo pair to arguments, so it must run while buildCommand is filling
     * that list. With audio, speed is first clamped to 0.5..2.0; without audio, any value passes
     * through. For example, 3.0 with audio becomes 2.0, giving speedFactor 0.5, arguments
     * '-filter:a atempo=2.0' and the result '(1/2.0)*PTS'. Without audio, 3.0 stays 3.0, giving
     * speedFactor of about 0.333 and '(1/3.0)*PTS'.
     */
    private String buildPtsFilter(float speed) {
        if (settings.audioEnabled) {
            if (speed < 0.5) {
                speed = 0.5f;
            }
            if (speed > 2.0) {
                speed = 2.0f;
            }
        }

        // The worker reads this after the build: progress divides elapsed output time by the input
        // span times this factor.
        speedFactor = 1.0f / speed;

        // setpts divides every frame timestamp by speed; for example, 1.5 gives '(1/1.5)*PTS', so
        // the video plays 1.5 times faster.
        String ptsFilter = "(1/" + String.valueOf(speed) + ")*PTS";

        // atempo accepts at most 2.0 per instance, so larger factors are chained
        if (settings.audioEnabled) {
            if (speed >= 0.5f && speed <= 2.0f) {
                arguments.add("-filter:a");
                arguments.add("atempo=" + String.valueOf(speed));
                return ptsFilter;
            }
            if (speed < 0.5f) {
                return ptsFilter;
            }
            if (speed > 2.0f && speed <= 4.0f) {
                arguments.add("-filter:a");
                arguments.add("atempo=2.0,atempo=" + String.valueOf(speed - 2.0f));
                return ptsFilter;
            }
            if (speed > 4.0f) {
                arguments.add("-filter:a");
                arguments.add("atempo=2.0,atempo=2.0,atempo=" + String.valueOf(speed - 4.0f));
                return ptsFilter;
            }
        }

        return ptsFilter;
    }

    /**
     * Adds '-ar' with the chosen rate only when it differs from the localized 'same as original'
     * text. The comparison is case-sensitive here, unlike in the size and frame rate helpers.
     */
    private void addSampleRateOption() {
        if (settings.sampleRate.compareTo(appContext.getString(R.string.sameasoriginal)) != 0) {
            arguments.add("-ar");
            arguments.add(settings.sampleRate);
        }
    }

    /**
     * Turns the channel choice into '-ac': 'Stereo' in any case gives 2, and any other value
     * except the 'same as original' text gives 1.
     */
    private void addChannelOption() {
        if (settings.channels.compareTo(appContext.getString(R.string.sameasoriginal)) != 0) {
            arguments.add("-ac");
            arguments.add(settings.channels.compareToIgnoreCase("Stereo") == 0 ? "2" : "1");
        }
    }

    /**
     * Adds '-s' with the size text stripped of spaces, so '640 x 480' becomes '640x480'. It is
     * skipped when the text matches 'same as original' in any case.
     */
    private void addSizeOption(String size) {
        if (size.compareToIgnoreCase(appContext.getString(R.string.sameasoriginal)) != 0) {
            arguments.add("-s");
            arguments.add(size.replace(" ", ""));
        }
    }

    /**
     * Adds '-r' with the rate text as given, unless the text matches 'same as original' in any
     * case.
     */
    private void addFrameRateOption(String rate) {
        if (rate.compareToIgnoreCase(appContext.getString(R.string.sameasoriginal)) != 0) {
            arguments.add("-r");
            arguments.add(rate);
        }
    }

    /**
     * Appends the ffmpeg encoder name for a displayed codec name, compared without regard to case.
     * The caller must already have appended '-vcodec' or '-acodec', because this adds only the
     * value. Several names share one encoder: MPEG4, MPEG-4 and MP4 all give mpeg4, and MPEG2 and
     * MPEG-2 both give mpeg2video. A name that matches no branch appends nothing.
     */
    private void addCodecOption(String codec) {
        // DIVX and DIVX5 both encode with mpeg4 and differ only in the '-vtag' FourCC written to
        // the container.
        if (codec.compareToIgnoreCase("DIVX") == 0) {
            arguments.add("mpeg4");
            arguments.add("-vtag");
            arguments.add("DIVX");
            return;
        }
        if (codec.compareToIgnoreCase("DIVX5") == 0) {
            arguments.add("mpeg4");
            arguments.add("-vtag");
            arguments.add("DIVX5");
            return;
        }
        if (codec.compareToIgnoreCase("THEORA") == 0) {
            arguments.add("libtheora");
            return;
        }
        if (codec.compareToIgnoreCase("XVID") == 0) {
            arguments.add("libxvid");
            return;
        }
        if (codec.compareToIgnoreCase("H.263") == 0) {
            arguments.add("h263");
            return;
        }
        if (codec.compareToIgnoreCase("H.264") == 0) {
            arguments.add("libx264");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG4") == 0) {
            arguments.add("mpeg4");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG-4") == 0) {
            arguments.add("mpeg4");
            return;
        }
        if (codec.compareToIgnoreCase("MP4") == 0) {
            arguments.add("mpeg4");
            return;
        }
        if (codec.compareToIgnoreCase("MS-MPEG4-V2") == 0) {
            arguments.add("msmpeg4v2");
            return;
        }
        if (codec.compareToIgnoreCase("MS-MPEG4-V1") == 0) {
            arguments.add("msmpeg4v1");
            return;
        }
        if (codec.compareToIgnoreCase("MP2") == 0) {
            arguments.add("mp2");
            return;
        }
        if (codec.compareToIgnoreCase("MP3") == 0) {
            arguments.add("libmp3lame");
            return;
        }
        if (codec.compareToIgnoreCase("AAC") == 0) {
            arguments.add("aac");
            return;
        }
        if (codec.compareToIgnoreCase("M4A") == 0) {
            arguments.add("aac");
            return;
        }
        if (codec.compareToIgnoreCase("WMV7") == 0) {
            arguments.add("wmv1");
            return;
        }
        if (codec.compareToIgnoreCase("WMV8") == 0) {
            arguments.add("wmv2");
            return;
        }
        if (codec.compareToIgnoreCase("WMA") == 0) {
            arguments.add("wmav2");
            return;
        }
        if (codec.compareToIgnoreCase("FLV") == 0) {
            arguments.add("flv");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG2") == 0) {
            arguments.add("mpeg2video");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG-2") == 0) {
            arguments.add("mpeg2video");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG1") == 0) {
            arguments.add("mpeg1video");
            return;
        }
        if (codec.compareToIgnoreCase("MPEG-1") == 0) {
            arguments.add("mpeg1video");
            return;
        }
        if (codec.compareToIgnoreCase("AC3") == 0) {
            arguments.add("ac3");
            return;
        }
        if (codec.compareToIgnoreCase("OGG") == 0) {
            arguments.add("libvorbis");
            return;
        }
        if (codec.compareToIgnoreCase("FLAC") == 0) {
            arguments.add("flac");
            return;
        }
        if (codec.compareToIgnoreCase("VP9") == 0) {
            arguments.add("libvpx-vp9");
            return;
        }
        if (codec.compareToIgnoreCase("VP8") == 0) {
            arguments.add("libvpx");
        }
    }

    /**
     * Appends the ffmpeg command line to arguments, which the caller must already have created and
     * cleared. The output path is not added here; the caller appends it last, after every output
     * option. The return value is always an empty string. Only the first two elements of
     * startParams and endParams are read.
     */
    final String buildCommand(List startParams, List endParams) {
        // Reset so that a build without a speed change leaves progress scaling at 1;
        // buildPtsFilter overwrites it when speed is enabled.
        speedFactor = 1.0f;

        String inputFile = settings.inputPath;
        String subtitleFile = settings.subtitlePath;

        // The executable path comes from ConverterState.ffmpegPath.
        arguments.add(ConverterState.ffmpegPath);

        // The seek pair, '-ss' and the start time, goes before '-i', so ffmpeg seeks in the input
        // instead of decoding and throwing away everything up to the start. Compress mode never
        // seeks.
        if (!settings.compress && startParams.size() > 0) {
            arguments.add(startParams.get(0));
            arguments.add(startParams.get(1));
        }

        arguments.add("-i");
        arguments.add(inputFile);

        // Video filters are joined into one comma-separated chain in a fixed order: transpose,
        // crop, delogo, subtitles, setpts. Each stage puts ', ' in front when any earlier stage is
        // enabled; for example, crop plus speed 2.0 gives 'crop=320:240:10:20,
        // setpts=(1/2.0)*PTS'.
        String videoFilters = "";
        // Modes 1 to 4 map to ffmpeg transpose=0..3: counterclockwise with a vertical flip,
        // clockwise, counterclockwise, and clockwise with a vertical flip. Mode 5 turns
        // counterclockwise twice, which is a 180 degree turn.
        if (settings.transposeMode > 0) {
            if (settings.transposeMode == 1) {
                videoFilters = videoFilters + "transpose=0";
            }
            if (settings.transposeMode == 2) {
                videoFilters = videoFilters + "transpose=1";
            }
            if (settings.transposeMode == 3) {
                videoFilters = videoFilters + "transpose=2";
            }
            if (settings.transposeMode == 4) {
                videoFilters = videoFilters + "transpose=3";
            }
            if (settings.transposeMode == 5) {
                videoFilters = videoFilters + "transpose=2, transpose=2";
            }
        }
        if (settings.cropEnabled) {
            if (settings.transposeMode > 0) {
                videoFilters = videoFilters + ", ";
            }
            // crop takes width:height:x:y; for example, a cropRect with left 10, top 20, right 330
            // and bottom 260 gives 'crop=320:240:10:20'.
            String cropParams = "crop=" + String.valueOf(settings.cropRect.width()) + ":" + String.valueOf(settings.cropRect.height()) + ":" + String.valueOf(settings.cropRect.left) + ":" + String.valueOf(settings.cropRect.top);
            videoFilters = videoFilters + cropParams;
        }

        if (settings.delogoEnabled) {
            if (settings.transposeMode > 0 || settings.cropEnabled) {
                videoFilters = videoFilters + ", ";
            }
            // Shrinks the rectangle by one pixel on each side before building delogo, and the
            // smaller values are stored back into settings.delogoRect. For example, left 10, top
            // 10, right 110, bottom 60 becomes 11, 11, 109, 59, giving
            // 'delogo=x=11:y=11:w=98:h=48'.
            settings.delogoRect.left += 1;
            settings.delogoRect.top += 1;
            settings.delogoRect.right -= 1;
            settings.delogoRect.bottom -= 1;
            String delogoParams = "delogo=x=" + String.valueOf(settings.delogoRect.left) + ":y=" + String.valueOf(settings.delogoRect.top) + ":w=" + String.valueOf(settings.delogoRect.width()) + ":h=" + String.valueOf(settings.delogoRect.height());
            videoFilters = videoFilters + delogoParams;
        }
        if (settings.subtitlesEnabled) {
            if (settings.transposeMode > 0 || settings.cropEnabled || settings.delogoEnabled) {
                videoFilters = videoFilters + ", ";
            }
            // The subtitle file is converted to UTF-8 right now, during command building, and the
            // filter points at that copy with the font forced to DroidSans at size 24. When
            // subtitles are on, the worker also sets FONTCONFIG_FILE for the process.
            String subParams = "subtitles=" + convertSubtitleToUtf8(subtitleFile) + ":force_style='FontName=DroidSans,FontSize=24,Default.Bold'";
            videoFilters = videoFilters + subParams;
        }
        if (settings.speedEnabled) {
            if (settings.transposeMode > 0 || settings.cropEnabled || settings.delogoEnabled || settings.subtitlesEnabled) {
                videoFilters = videoFilters + ", ";
            }
            // buildPtsFilter may also append the '-filter:a' atempo pair, which therefore lands in
            // arguments before '-filter:v'.
            String speedParams = "setpts=" + buildPtsFilter(settings.speed);
            videoFilters = videoFilters + speedParams;
        }
        // rotateMode leaves the pixels alone: modes 1 to 4 write a rotate=0, 90, 180 or 270 tag
        // into the video stream metadata through '-metadata:s:v', and other values add nothing.
        String rotateTag = "";
        if (settings.rotateMode > 0) {
            if (settings.rotateMode == 1) {
                rotateTag = rotateTag + "rotate=0";
            }
            if (settings.rotateMode == 2) {
                rotateTag = rotateTag + "rotate=90";
            }
            if (settings.rotateMode == 3) {
                rotateTag = rotateTag + "rotate=180";
            }
            if (settings.rotateMode == 4) {
                rotateTag = rotateTag + "rotate=270";
            }
        }
        // An empty chain is left out, so '-filter:v' is never passed without a value.
        if (videoFilters.length() > 0) {
            arguments.add("-filter:v");
            arguments.add(videoFilters);
        }
        if (rotateTag.length() > 0) {
            arguments.add("-metadata:s:v");
            arguments.add(rotateTag);
        }

        // Compress mode keeps the input's extension and never adds endParams, so no "-t" limit
        // applies. Only mp4 input gets an explicit mpeg4 encoder; other extensions leave codec
        // choice to ffmpeg.
        if (settings.compress) {
            // The worker gives the output this same extension; for example, 'clip.mov' becomes
            // 'clip_compress' with '.mov'.
            String ext = MediaUtils.getExtension(settings.inputPath);
            if (ext.compareToIgnoreCase("mp4") == 0) {
                arguments.add("-vcodec");
                addCodecOption("MP4");
                arguments.add("-vb");
                // Bitrates are passed as the setting followed by 'K', so a value of 800 becomes
                // '800K'.
                arguments.add(settings.videoBitrate + "K");
                arguments.add("-threads");
                arguments.add("16");
                // Unlike the format branches, compress mode passes no frame rate, sample rate or
                // channel options, and it keeps audio whatever audioEnabled says.
                addSizeOption(settings.videoSize);
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
                arguments.add("-y");
            } else {
                arguments.add("-vb");
                arguments.add(settings.videoBitrate + "K");
                arguments.add("-threads");
                arguments.add("16");
                addSizeOption(settings.videoSize);
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
                arguments.add("-y");
            }
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_MP4_Low_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            // With audio off, '-an' drops every audio stream and none of the audio settings are
            // read.
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            // endParams holds '-t' and the clip length; placed among the output options, it limits
            // how long the output is.
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            // '-y' lets ffmpeg overwrite an existing file at the output path without asking on
            // stdin.
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_MP4_Medium_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_MP4_High_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_h264_Low_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_h264_medium_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_h264_high_quality)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_html5_theora)) == 0) {
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_html5_webm)) == 0) {
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_3g2)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_Asf)) == 0) {
            arguments.add("-f");
            arguments.add("asf");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_Audio_Only)) == 0) {
            arguments.add("-vn");
            arguments.add("-acodec");
            addCodecOption(settings.audioCodec);
            addSampleRateOption();
            addChannelOption();
            arguments.add("-ab");
            arguments.add(settings.audioBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_Avi)) == 0) {
            arguments.add("-f");
            arguments.add("avi");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_DVD_ntsc)) == 0) {
            // '-target ntsc-dvd' selects ffmpeg's NTSC DVD preset; the pal-dvd branch differs only
            // in this value.
            arguments.add("-target");
            arguments.add("ntsc-dvd");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_DVD_pal)) == 0) {
            arguments.add("-target");
            arguments.add("pal-dvd");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_flv)) == 0) {
            arguments.add("-f");
            arguments.add("flv");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_ipad)) == 0) {
            // The iPad and iPod branches use the ipod muxer and, after '-y', limit the video
            // quantizer to 3..5 with '-qmin' and '-qmax'.
            arguments.add("-f");
            arguments.add("ipod");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
            arguments.add("-qmin");
            arguments.add("3");
            arguments.add("-qmax");
            arguments.add("5");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_ipod)) == 0) {
            arguments.add("-f");
            arguments.add("ipod");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
            arguments.add("-qmin");
            arguments.add("3");
            arguments.add("-qmax");
            arguments.add("5");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_mp4)) == 0) {
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_mpeg1)) == 0) {
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_mpeg2)) == 0) {
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_ps3)) == 0) {
            // The PS3 branch adds '-level 41' and '-crf 24' after '-y' as further output options.
            arguments.add("-f");
            arguments.add("mp4");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
            arguments.add("-y");
            arguments.add("-level");
            arguments.add("41");
            arguments.add("-crf");
            arguments.add("24");
        } else if (settings.format.compareToIgnoreCase(appContext.getString(R.string.format_wmv)) == 0) {
            arguments.add("-f");
            arguments.add("asf");
            arguments.add("-vcodec");
            addCodecOption(settings.videoCodec);
            arguments.add("-vb");
            arguments.add(settings.videoBitrate + "K");
            arguments.add("-threads");
            arguments.add("16");
            addSizeOption(settings.videoSize);
            addFrameRateOption(settings.frameRate);
            if (settings.audioEnabled) {
                arguments.add("-acodec");
                addCodecOption(settings.audioCodec);
                addSampleRateOption();
                addChannelOption();
                arguments.add("-ab");
                arguments.add(settings.audioBitrate + "K");
            } else {
                arguments.add("-an");
            }
            if (endParams.size() > 0) {
                arguments.add(endParams.get(0));
                arguments.add(endParams.get(1));
            }
        }
        // A format that matches no branch ends here with no output options added, so the command
        // holds only the input, filters and tags before the worker appends the output path.
        return "";
    }
}
