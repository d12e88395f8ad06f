/*
 * Runs one ConversionEntry on its own thread. It derives seek and duration options from the
 * settings, has the entry build the ffmpeg arguments, appends an output path, starts ffmpeg, and
 * reads its stderr until a summary line, end of stream or a floating point exception. While
 * reading, it updates the entry's error, time, fps, speed and progress fields. Afterwards it
 * judges success by the output file's size and sets the entry's flags. cancel on the entry reaches
 * ffmpeg only after processWriter is set here.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dralatro.formatfactort.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ConversionWorker extends Thread {

    final ConversionEntry entry;

    public ConversionWorker(ConversionEntry entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        try {
            setPriority(Thread.MAX_PRIORITY);
            // The flags are reset so that a rerun of the same entry starts as running; cancelled
            // is not reset.
            entry.done = false;
            entry.running = true;
            entry.failed = false;
            entry.completed = false;

            List startParams = new ArrayList<String>();
            List endParams = new ArrayList<String>();

            // Refreshed before any duration is read below.
            if (entry.settings.reloadMetadata) {
                entry.metadata.retrieveMetadata(entry.settings.inputPath);
            }

            // A start of 0 adds no seek pair. startTime uses the same millisecond units as the
            // parsed duration, since the two are subtracted.
            if (entry.settings.startTime > 0) {
                startParams.add("-ss");
                startParams.add(MediaUtils.formatTimeWithMillis(entry.settings.startTime));
            }

            if (entry.settings.speedEnabled) {
                entry.speedFactor = 1.0f / entry.settings.speed;
            }

            entry.durationText = entry.metadata.duration;
            // Times are scaled into output time. For example, with a duration of 600000 ms, start
            // 60000, end 120000 and speed 2, speedFactor is 0.5, totalDuration is 300000, endPos
            // is 60000 and clipDuration is 30000. So '-t' asks for 30 s of output, which covers 60
            // s of input.
            long totalDuration = (long) ((float) MediaUtils.parseTimeToMillis(entry.metadata.duration) * entry.speedFactor);
            long endPos = (long) ((float) entry.settings.endTime * entry.speedFactor);
            long clipDuration = (long) ((float) (entry.settings.endTime - entry.settings.startTime) * entry.speedFactor);

            entry.durationText = MediaUtils.formatTimeWithMillis(clipDuration);
            // '-t' is added only when the scaled end lies strictly inside the scaled input length;
            // an end at or past the input's end needs no limit.
            if (endPos < totalDuration && endPos > 0) {
                endParams.add("-t");
                endParams.add(MediaUtils.formatTimeWithMillis(clipDuration));
            }

            // settings.endTime is overwritten with the input's total, and progress below divides by
            // endTime - startTime scaled by speedFactor.
            if (endPos == 0) {
                entry.settings.endTime = MediaUtils.parseTimeToMillis(entry.metadata.duration);
                entry.durationText = MediaUtils.formatTimeWithMillis(totalDuration);
            }

            // Created on first use and cleared each time, so a rerun does not append to the
            // previous command.
            if (entry.arguments == null) {
                entry.arguments = new ArrayList<String>();
            }
            entry.arguments.clear();

            entry.buildCommand(startParams, endParams);

            String filename = entry.getFileName();
            // A file name without a dot makes substring throw here. The run then ends in the outer
            // catch as a failed conversion.
            String baseName = filename.substring(0, filename.lastIndexOf("."));
            // In compress mode the output is baseName + '_compress' with the input's extension,
            // both passed to uniquePath together with outputDir.
            if (entry.settings.compress) {
                entry.outputPath = MediaUtils.uniquePath(ConverterState.outputDir, baseName + "_compress", "." + MediaUtils.getExtension(entry.settings.inputPath));
            } else {
                String format = entry.settings.format;
                String audioCodec = entry.settings.audioCodec;
                Context context = entry.appContext;
                // Maps the selected format to an output extension. Audio only uses the audio codec
                // name, so 'MP3' gives '.MP3', and a format that matches nothing gives an empty
                // extension.
                String extension = format.compareToIgnoreCase(context.getString(R.string.format_MP4_Low_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_MP4_Medium_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_MP4_High_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_h264_Low_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_h264_medium_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_h264_high_quality)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_html5_theora)) == 0 ? ".ogv"
                        : format.compareToIgnoreCase(context.getString(R.string.format_html5_webm)) == 0 ? ".webm"
                        : format.compareToIgnoreCase(context.getString(R.string.format_3g2)) == 0 ? ".3g2"
                        : format.compareToIgnoreCase(context.getString(R.string.format_Asf)) == 0 ? ".asf"
                        : format.compareToIgnoreCase(context.getString(R.string.format_Audio_Only)) == 0 ? "." + audioCodec
                        : format.compareToIgnoreCase(context.getString(R.string.format_Avi)) == 0 ? ".avi"
                        : format.compareToIgnoreCase(context.getString(R.string.format_DVD_ntsc)) == 0 ? ".vob"
                        : format.compareToIgnoreCase(context.getString(R.string.format_DVD_pal)) == 0 ? ".vob"
                        : format.compareToIgnoreCase(context.getString(R.string.format_flv)) == 0 ? ".flv"
                        : format.compareToIgnoreCase(context.getString(R.string.format_ipad)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_ipod)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_mp4)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_mpeg1)) == 0 ? ".mpg"
                        : format.compareToIgnoreCase(context.getString(R.string.format_mpeg2)) == 0 ? ".mpg"
                        : format.compareToIgnoreCase(context.getString(R.string.format_ps3)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_ps3)) == 0 ? ".mp4"
                        : format.compareToIgnoreCase(context.getString(R.string.format_wmv)) == 0 ? ".wmv" : "";
                entry.outputPath = MediaUtils.uniquePath(ConverterState.outputDir, baseName, extension);
            }

            // The output path is appended last, after every output option, because ffmpeg takes
            // the trailing argument as the output file.
            entry.arguments.add(entry.outputPath);

            // Passing an environment array to exec gives the process only that variable instead of
            // inheriting this process's environment. Here it points fontconfig, which the
            // subtitles filter uses, at a fonts.conf file.
            if (entry.settings.subtitlesEnabled) {
                String[] envVars = new String[]{"FONTCONFIG_FILE=/data/data/com.dralatro.formatfactort/files/fonts.conf"};
                entry.ffmpegProcess = Runtime.getRuntime().exec(MediaUtils.toStringArray(entry.arguments), envVars);
            } else {
                entry.ffmpegProcess = Runtime.getRuntime().exec(MediaUtils.toStringArray(entry.arguments));
            }

            // cancel() writes its quit command through this stream.
            entry.processWriter = new DataOutputStream(entry.ffmpegProcess.getOutputStream());
            entry.errorText = "";

            // ffmpeg reports progress on stderr
            BufferedReader errReader = new BufferedReader(new InputStreamReader(entry.ffmpegProcess.getErrorStream()));
            String line = errReader.readLine();

            while (line != null) {
                Log.d("CONVERSIONENTRY", line);
                line = errReader.readLine();
                if (line == null) {
                    break;
                }

                // Parse errors on one line are swallowed by the empty catch, so reading continues
                // with the next line.
                try {
                    // A line containing 'Error ' is stored as 'Error ' plus the text after it. The
                    // '|' appended first gives that text an end marker. Any other line simply
                    // replaces errorText.
                    if (line != null && !line.contains("Error ")) {
                        entry.errorText = line;
                    }

                    if (line.contains("Error ")) {
                        line = line + "|";
                        entry.errorText = "Error ";
                        entry.errorText = entry.errorText + MediaUtils.substringBetween(line, "Error ", "|");
                    }

                    // Stats lines carry ' time=', fps and ' speed=' values. When the padded ' fps=
                    // ' form yields empty text, the unpadded 'fps=' form is tried.
                    if (line.contains("time=")) {
                        entry.elapsedTime = MediaUtils.parseTimeToSeconds(MediaUtils.substringBetween(line, " time=", "."));
                        entry.currentTimeText = MediaUtils.substringBetween(line, " time=", ".");
                        entry.fpsText = MediaUtils.substringBetween(line, " fps= ", " ");
                        if (entry.fpsText.length() == 0) {
                            entry.fpsText = MediaUtils.substringBetween(line, "fps=", " ");
                        }
                        entry.speedText = MediaUtils.substringBetween(line, " speed=", "x");
                    }

                    if (entry.currentTimeText.length() > 0) {
                        float currentMs = (float) MediaUtils.parseTimeToMillis(entry.currentTimeText);
                        float duration = (float) (entry.settings.endTime - entry.settings.startTime) * entry.speedFactor;
                        // Elapsed output time over the scaled clip length. For example, 30000 ms
                        // elapsed with a 120000 ms span and speedFactor 0.5 gives 30000 / 60000,
                        // which is 50. A zero span makes the float division give infinity, clamped
                        // to 100, or NaN, which casts to 0.
                        entry.progress = (int) (currentMs / duration * 100.0F);

                        if (entry.progress > 100) {
                            entry.progress = 100;
                        }
                        if (entry.progress < 0) {
                            entry.progress = 0;
                        }
                    }

                    // ffmpeg's final 'muxing overhead' summary or a floating point exception ends
                    // reading early.
                    String muxLine = MediaUtils.substringBetween(line, "muxing overhead", "%");
                    if (muxLine.length() > 0 || line.contains("muxing overhead")) {
                        break;
                    }
                    if (line.contains("Floating point exception")) {
                        break;
                    }

                } catch (Exception ex) {
                }

                entry.logText = entry.logText + line + "|\n";
            }
            // Also closes the process's stdin, stdout and stderr.
            entry.ffmpegProcess.destroy();

            File outFile = new File(entry.outputPath);
            long fileSize = 0L;

            // A cancelled run deletes its output and keeps fileSize at 0, so it ends as a failure.
            if (entry.cancelled) {
                outFile.delete();
            } else {
                fileSize = outFile.length();
            }

            // An output of 44 bytes or less counts as a failure.
            if (fileSize > 44L) {
                MediaUtils.scanFile(entry.appContext, outFile);

                try {
                    // The source is deleted only after a successful output; its path is then
                    // scanned again.
                    if (entry.settings.deleteSource) {
                        new File(entry.settings.inputPath).delete();
                        MediaUtils.scanFile(entry.appContext, new File(entry.settings.inputPath));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                entry.completed = true;
                entry.failed = false;
                entry.done = true;
                entry.running = false;
                entry.progress = 100;
            } else {
                entry.completed = true;
                entry.failed = true;
                entry.done = true;
                entry.running = false;
            }

        } catch (Exception ex) {
            // An exception here ends the entry as a failed conversion, like a missing output.
            ex.printStackTrace();
            entry.completed = true;
            entry.failed = true;
            entry.done = true;
            entry.running = false;
        }
    }
}
