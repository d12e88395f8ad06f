/*
 * Rewrites the tags of an audio file in place by running ffmpeg once or twice, each time writing
 * to a file beside the input and then swapping that file over the input. A cover is prepared
 * first. The literal "inpic" pulls the picture already embedded in the input, scales it and saves
 * it as a JPEG in ConverterState.tmpDir; any other non-empty value is taken as an image path. The
 * tag pass copies the audio with new ID3 tags. The optional cover pass then adds the image back as
 * a picture stream. Each pass reads ffmpeg's stderr until a summary line appears, destroys the
 * process, and keeps the output only if it exists and is non-empty.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class MetadataWriter {
    /**
     * Returns 1 once the tag pass has replaced inputPath, even if the later cover pass leaves no
     * file. Returns 0 when the tag pass yields no non-empty output or an exception escapes.
     */
    public static int writeMetadata(String inputPath, TrackInfo trackinfo){

        // cover holds the path of the image to attach. hasCover becomes 1 only as the last step of
        // a branch that produced such a path.
        String cover = "";
        int hasCover=0;
        // ok becomes 1 only after the tag-pass output has replaced the input file.
        int ok =0;

        try {

            // An empty cover string skips all cover work; the tags are still written.
            if(trackinfo.cover.length()!=0) {

                if (trackinfo.cover.compareTo("inpic")==0) {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(inputPath);

                    // getEmbeddedPicture returns null when the input carries no picture, and
                    // hasCover then stays 0.
                    byte[] albumImage = retriever.getEmbeddedPicture();

                    if (albumImage != null){
                        Bitmap bmp = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);

                        // Scaled to a fixed 426 by 240 whatever the source aspect ratio, with
                        // bitmap filtering turned off.
                        Bitmap scaleBmp = Bitmap.createScaledBitmap(bmp,  426, 240, false);
                        FileOutputStream out = new FileOutputStream(ConverterState.tmpDir+"tmpcover.jpg");
                        // JPEG quality 60 keeps the attached picture small.
                        scaleBmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        out.close();
                        cover=ConverterState.tmpDir+"tmpcover.jpg";
                        hasCover=1;
                    }

                } else {
                    if (trackinfo.cover!=null)
                        if (trackinfo.cover.length()>0) {
                            // Any other value is passed to ffmpeg unchanged as the image path.
                            cover = trackinfo.cover;
                            hasCover = 1;
                        }
                }
            }
        } catch (Exception e) {
            // a cover that cannot be prepared does not stop the tag update
            e.printStackTrace();
            hasCover = 0;
        }

        try {

            // The output keeps the input's extension, e.g. /x/song.mp3 becomes
            // /x/song.mp3.metadata.mp3, so ffmpeg picks the same container from the name.
            String tmpmetavideo = inputPath+".metadata." + MediaUtils.getExtension(inputPath);

            // Each argument is its own list entry and no shell is used, so tag values that contain
            // spaces reach ffmpeg intact.
            List<String> cmd = new ArrayList<String>();
            cmd.add(ConverterState.ffmpegPath);
            cmd.add("-i");
            cmd.add(inputPath);
            cmd.add("-metadata");
            cmd.add("title="+trackinfo.title);
            cmd.add("-metadata");
            cmd.add("artist="+ trackinfo.artist);
            cmd.add("-metadata");
            cmd.add("album="+ trackinfo.album);
            cmd.add("-metadata");
            cmd.add("track="+ trackinfo.track);
            cmd.add("-metadata");
            cmd.add("date="+ trackinfo.date);
            cmd.add("-metadata");
            cmd.add("genre="+ trackinfo.genre);
            cmd.add("-metadata");
            cmd.add("encoded_by=AVS MP3 Converter");
            // Writes ID3v2.3 plus an ID3v1 trailer. -vn drops any picture stream and -acodec copy
            // leaves the audio bytes untouched, which is why a cover has to be re-added in a
            // second pass.
            cmd.add("-id3v2_version");
            cmd.add("3");
            cmd.add("-write_id3v1");
            cmd.add("1");
            cmd.add("-vn");
            cmd.add("-acodec");
            cmd.add("copy");
            // -y lets ffmpeg overwrite a temporary file left behind by an earlier run.
            cmd.add("-y");
            cmd.add(tmpmetavideo);


            Process tweakMetaProc = Runtime.getRuntime().exec(MediaUtils.toStringArray(cmd));

            DataOutputStream stdin = new DataOutputStream(tweakMetaProc.getOutputStream());
            String line;

            // ffmpeg writes its progress and final summary to stderr, so that is the stream
            // followed here.
            BufferedReader stdError = new BufferedReader(new InputStreamReader(tweakMetaProc.getErrorStream()));

            line = stdError.readLine();

            // read ffmpeg's log until the muxing summary shows up
            while (line != null)
            {
                Log.d("metadata",line);
                line = stdError.readLine();
                try
                {

                    // The loop stops at the "muxing overhead" summary, or at ffmpeg's "does not
                    // contain any stream" message. When readLine returns null at end of stream,
                    // any exception from these checks is swallowed and the while condition ends
                    // the loop.
                    String overhead = MediaUtils.substringBetween(line,"muxing overhead","%");

                    if(overhead.length()>0) break;
                    if (line.contains("muxing overhead")) break;
                    if (line.contains("any stream")) break;

                }
                catch(Exception e){}
            }
            // Also closes the process's stdin, stdout and stderr.
            tweakMetaProc.destroy();

            File ftmpmetavideo = new File(inputPath+".metadata." + MediaUtils.getExtension(inputPath));
            //check if transcode is ok
            if (ftmpmetavideo.exists()) {
                // A zero-length output means the pass failed. The empty file is removed, the input
                // is left as it was and the method returns 0.
                if (ftmpmetavideo.length()>0) {
                    //move work file to destination file
                    File inputFile = new File(inputPath);
                    if (inputFile.exists()){
                        // The input is deleted first because File.renameTo is not guaranteed to
                        // replace an existing file.
                        inputFile.delete();
                    }
                    ftmpmetavideo.renameTo(new File(inputPath));
                    ok = 1;
                } else {
                    ftmpmetavideo.delete();
                }
            }

            if (ok==1) {

                if (hasCover==1) {

                    cmd.clear();

                    cmd.add(ConverterState.ffmpegPath);
                    cmd.add("-i");
                    cmd.add(inputPath);
                    cmd.add("-i");
                    cmd.add(cover);
                    // 0:0 is the first stream of the tagged file, which is audio because the tag
                    // pass dropped video. 1:0 is the image, and -c copy stores the JPEG bytes
                    // unchanged.
                    cmd.add("-map");
                    cmd.add("0:0");
                    cmd.add("-map");
                    cmd.add("1:0");
                    cmd.add("-c");

                    cmd.add("copy");
                    cmd.add("-id3v2_version");
                    cmd.add("3");
                    // These stream-level tags apply only to the picture stream and label it as the
                    // cover.
                    cmd.add("-metadata:s:v");
                    cmd.add("title=cover");
                    cmd.add("-metadata:s:v");
                    cmd.add("comment=cover");
                    cmd.add("-y");
                    cmd.add(inputPath+".cover."+ MediaUtils.getExtension(inputPath));

                    Process coverProc = Runtime.getRuntime().exec(MediaUtils.toStringArray(cmd));
                    BufferedReader stdErrorcover = new BufferedReader(new InputStreamReader(coverProc.getErrorStream()));

                    // Same log loop as the tag pass, except that each line is read before it is
                    // logged.
                    line = stdErrorcover.readLine();
                    while (line != null)
                    {
                        try
                        {
                            line = stdErrorcover.readLine();
                            Log.d("cover meta",line);

                            String overhead = MediaUtils.substringBetween(line,"muxing overhead","%");
                            if(overhead.length()>0) break;
                            if (line.contains("muxing overhead")) break;
                            if (line.contains("any stream")) break;

                        }

                        catch(Exception e){
                        }

                    }
                    coverProc.destroy();

                    try {
                        // The image is deleted after the pass whether it was the extracted
                        // temporary JPEG or a path supplied in trackinfo.cover.
                        File fcover = new File(cover);
                        fcover.delete();
                    } catch (Exception e) {e.printStackTrace();}

                    File ffinalcovervideo = new File(inputPath+".cover."+ MediaUtils.getExtension(inputPath));
                    //check if transcode is ok
                    if (ffinalcovervideo.exists()) {
                        // A failed cover pass leaves the tagged file from the first pass in place.
                        if (ffinalcovervideo.length()>0) {
                            //move work file to destination file
                            File inputFile = new File(inputPath);
                            if (inputFile.exists()){
                                inputFile.delete();
                            }
                            ffinalcovervideo.renameTo(new File(inputPath));
                            ok = 1;
                        } else
                            ffinalcovervideo.delete();
                    }

                } else {

                    return 1;
                }

            } else {


                return 0;
            }
        } catch (Exception e) {e.printStackTrace();
            // Reached when ffmpeg cannot be started or a stream read fails.
            return 0;
        }

        // Only the cover branch gets here, and ok is already 1.
        return ok;
    }
}
