/*
 * Steps through a video one whole second at a time and shows each frame in a crop view, so a
 * rectangle can be drawn over one spot. onCreate reads the video path and shows second 0. The next
 * and previous listeners change the shared seekSecond and call loadFrame again. loadFrame keeps
 * the user's crop rectangle across frames. It first asks MediaMetadataRetriever for the frame. If
 * that returns nothing, FrameGrabber writes the frame to a file on a background thread, and the UI
 * thread then decodes it, shows it and deletes the file.
 */
package com.dralatro.formatfactort.trimvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dralatro.formatfactort.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import unnamed.FrameGrabber;

/**
 * Shows one video frame at a time in a crop view, stepping through the video in whole seconds.
 * Started by optionconvert with "FileToAdd"; the confirm replies with the crop view's rectangle
 * ("delogoRect", in frame pixels), the area ffmpeg's delogo filter then removes.
 */
public class watermarkRemoverActivity extends AppCompatActivity {

    /**
     * Second of video currently shown. The listeners change it before each loadFrame call, and the
     * previous listener keeps it at 0 or above.
     */
    public int seekSecond;
    public CropImageView cropView;
    public Context context;
    public View rootView;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public String videoPath;
    /**
     * Last bitmap set on cropView, whichever retrieval path produced it.
     */
    private Bitmap frameBitmap;
    private long timestamp = 0;
    public boolean isLoading = false;
    public boolean isCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_remover);
        try {
            context = this;
            rootView = findViewById(android.R.id.content);
            cropView = findViewById(R.id.cropImageView);
            prevButton = findViewById(R.id.previousFrame);
            nextButton = findViewById(R.id.nextFrame);
            nextButton.setOnClickListener(new NextFrameListener(this));
            prevButton.setOnClickListener(new PreviousFrameListener(this));

            // getExtras() returns null when the intent carries no extras. The catch below then
            // only logs, and no frame is shown.
            videoPath = getIntent().getExtras().getString("FileToAdd");
            seekSecond = 0;
            loadFrame(videoPath, seekSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the chosen rectangle back to optionconvert; with no frame shown there is none, and
     * nothing is returned.
     */
    public void removeWatermarkClick(View sender) {
        Rect rect = cropView.getCropRect();
        if (rect != null) {
            Intent data = new Intent();
            data.putExtra("delogoRect", rect);
            setResult(RESULT_OK, data);
        }
        finish();
    }


    public final void loadFrame(final String path, final int seconds) {

        try {

            // Read before the image changes, so the user's current selection can be put back on
            // the new frame.
            final Rect cropRect = cropView.getCropRect();

            File file = new File(path);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            // Converts seconds to microseconds as a long. At 3000 s the product is 3,000,000,000,
            // which is past the int range.
            long timeUs = seconds * 1000000L;
            // OPTION_CLOSEST asks for the frame nearest the exact time, not just a nearby sync
            // frame.
            Bitmap bitmapFrame = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bitmapFrame != null) {
                frameBitmap = bitmapFrame;
                cropView.setImageBitmap(frameBitmap);
                //set crop rect part
                cropView.setCropRect(cropRect);
            } else {
                // the retriever returned no frame, extract it to a file in the background instead
                new Thread() {
                    public void run() {
                        // This call takes milliseconds, so second 5 is passed as 5000. An empty
                        // returned path means no frame was written, and the view keeps its
                        // previous image.
                        String framePath = FrameGrabber.extractFrame(path, seconds * 1000, "", "");
                        if (framePath.length() > 0) {
                            try {

                                // Views may only be changed on the UI thread; cropRect and
                                // framePath are final so this runnable can use them.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        frameBitmap = BitmapFactory.decodeFile(framePath, options);
                                        cropView.setImageBitmap(frameBitmap);
                                        //set crop rect part
                                        cropView.setCropRect(cropRect);
                                        File frameFile = new File(framePath);
                                        // The frame file is only needed for decoding, so it is
                                        // deleted once the bitmap exists.
                                        frameFile.delete();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }.start();

            }


            // The background fallback never uses this retriever, so it is released as soon as the
            // synchronous attempt is over.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final class NextFrameListener implements View.OnClickListener {
        final watermarkRemoverActivity activity;

        public NextFrameListener(watermarkRemoverActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            // Moves forward one second; loadFrame reads the current crop rectangle first, so the
            // selection carries over.
            activity.seekSecond = activity.seekSecond + 1;
            activity.loadFrame(activity.videoPath, activity.seekSecond);
        }
    }

    public static final class PreviousFrameListener implements View.OnClickListener {
        final watermarkRemoverActivity activity;

        public PreviousFrameListener(watermarkRemoverActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            activity.seekSecond = activity.seekSecond - 1;
            // Going back from second 0 clamps to 0 and reloads the same first frame.
            if (activity.seekSecond < 0) {
                activity.seekSecond = 0;
            }
            activity.loadFrame(activity.videoPath, activity.seekSecond);
        }
    }
}
