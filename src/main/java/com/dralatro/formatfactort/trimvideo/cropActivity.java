/*
 * Shows frames of a video in a crop view so the user can draw a crop box, then crops the video to
 * that box and returns the output path to the caller. onCreate reads the video, locks the box to
 * its resolution ratio and loads the frame at 0 s. The frame buttons step currentFrame and call
 * loadFrame, which keeps the box while swapping the picture. cropNowClick opens a progress dialog,
 * starts the static handler's polling and runs CropWorkerThread. The worker and the handler share
 * FfmpegWrapper's static finished, failed and progress fields and this activity's outputPath.
 */
package com.dralatro.formatfactort.trimvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import unnamed.FfmpegWrapper;
import unnamed.FrameGrabber;
import unnamed.MediaUtils;

public class cropActivity extends AppCompatActivity
{
    public ImageButton nextFrameButton;
    public ImageButton previousFrameButton;
    public Switch aspectRatioSwitch;

    /**
     * Set to this in onCreate, for resources and for dialogs built by the listeners.
     */
    public Context context;

    public boolean cropEnabled = false;
    /**
     * Set true by setAspectRatioFromString and false when the switch is turned off; onCreate uses
     * it as the switch's starting state.
     */
    public boolean aspectRatioLocked = false;

    /**
     * Ratio parts for the crop box, taken from the resolution string, or 568 by 320 when that
     * string has no "x".
     */
    long aspectWidth;
    long aspectHeight;

    /**
     * sourcePath comes from the "FileToAdd" extra; outputPath is chosen by CropWorkerThread.
     */
    String sourcePath, outputPath;
    private Bitmap frameBitmap;
    FfmpegWrapper videoCropper;
    /**
     * Built in cropNowClick; the handler updates and dismisses it, and CancelCropListener
     * dismisses it too.
     */
    SweetAlertDialog progressDialog;

    public CropImageView cropView;

    /**
     * A position in whole seconds, not a frame count; loadFrame turns it into microseconds.
     */
    public int currentFrame;

    /**
     * Set to sourcePath in onCreate; it is the path the frame listeners pass to loadFrame.
     */
    public String videoPath;

    public View view;

    private static Handler handler;

    private long lastSeekPosition = 0;

    /**
     * The video arrives in the "FileToAdd" extra. The crop box starts locked to the video's own
     * ratio, on the frame at 0 s. The handler polls FfmpegWrapper.finished once a second, re-posting
     * to itself rather than to the static field a recreated activity replaces, and then replies
     * with "resultExtraction" (1 with the cropped file in "fileOut", 0 on failure).
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);

        try
        {
            this.context = this;
            // getExtras() is null when the intent has no extras; the resulting exception is caught
            // below and the rest of setup is skipped.
            this.sourcePath = getIntent().getExtras().getString("FileToAdd");
            this.videoPath = this.sourcePath;

            metadataRetriever retriever = new metadataRetriever();
            retriever.retrieveMetadata(this.sourcePath);
            // Duration in milliseconds, the denominator of the progress fraction in the handler.
            final long duration = MediaUtils.parseTimeToMillis(retriever.duration);

            this.videoCropper = new FfmpegWrapper();

            this.cropView = (CropImageView) findViewById(R.id.cropImageView);
            // cropView must be assigned first, since this call applies the ratio to it.
            this.setAspectRatioFromString(retriever.getResolution());

            this.previousFrameButton = (ImageButton) findViewById(R.id.previousFrame);
            this.previousFrameButton.setOnClickListener(new PreviousFrameListener(this));
            this.nextFrameButton = (ImageButton) findViewById(R.id.nextFrame);
            this.nextFrameButton.setOnClickListener(new NextFrameListener(this));
            this.aspectRatioSwitch = (Switch) findViewById(R.id.aspectRatioSwitch);
            // setChecked runs before the listener is attached, so the initial state shows no info
            // dialog.
            this.aspectRatioSwitch.setChecked(this.aspectRatioLocked);
            this.aspectRatioSwitch.setOnCheckedChangeListener(new AspectRatioSwitchListener(this));

            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    if (FfmpegWrapper.finished)
                    {
                        // Cleared at once so the flag does not report the next run as finished.
                        FfmpegWrapper.finished = false;
                        try
                        {
                            progressDialog.dismiss();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        Intent returnIntent = new Intent();
                        // CropWorkerThread sets failed when preparing or starting the crop throws.
                        if (!FfmpegWrapper.failed)
                        {
                            returnIntent.putExtra("resultExtraction", 1);
                            returnIntent.putExtra("fileOut", outputPath);
                        }
                        else
                        {
                            returnIntent.putExtra("resultExtraction", 0);
                            returnIntent.putExtra("fileOut", "");
                        }
                        // RESULT_OK is used for both outcomes; the caller tells them apart by
                        // resultExtraction.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    else
                    {
                        try
                        {
                            progressDialog.setContentText(outputPath + "\n\n" + getString(R.string.done) + "  " + FfmpegWrapper.currentTime);
                            // Example: 30 s done of a 120000 ms video gives 30 * 1000 / 120000 =
                            // 0.25.
                            progressDialog.getProgressHelper().setInstantProgress(FfmpegWrapper.progressSeconds * 1000.0F / duration);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };

            this.currentFrame = 0;
            this.loadFrame(this.videoPath, this.currentFrame);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void setAspectRatioFromString(String aspectRatio)
    {
        // Locked in every case, including the 568 by 320 default.
        this.aspectRatioLocked = true;

        this.aspectWidth = 568;
        this.aspectHeight = 320;

        String[] parts;

        // Example: "1920x1080" gives 1920 and 1080. A value without "x" keeps the default, and a
        // non-numeric part throws NumberFormatException to the caller.
        if(aspectRatio.contains("x"))
        {
            parts = aspectRatio.split("x");

            this.aspectWidth = Long.valueOf(parts[0]);
            this.aspectHeight = Long.valueOf(parts[1]);
        }

        this.cropView.setAspectRatio((int)this.aspectWidth, (int)this.aspectHeight);
    }

    public final void loadFrame(final String videoPath, final int frameTime)
    {
        try
        {
            // The current crop box is saved before the picture changes and restored after, so the
            // box stays where the user put it.
            final Rect cropRect = this.cropView.getCropRect();
            final File source = new File(videoPath);
            final Bitmap frameImage;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(source.getAbsolutePath());
            // Example: frameTime 3 asks for 3000000 µs, the frame closest to 3 s; OPTION_CLOSEST
            // may return a frame between keyframes.
            frameImage = retriever.getFrameAtTime((long)frameTime * 1000000, MediaMetadataRetriever.OPTION_CLOSEST);

            if(frameImage != null)
            {
                this.frameBitmap = frameImage;

                this.cropView.setImageBitmap(this.frameBitmap);
                this.cropView.setCropRect(cropRect);
            }
            else
            {
                // The retriever returned no frame, so extract it to a temporary file instead

                Thread frameThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Passed frameTime * 1000, for example 3000 for frame 3; an empty returned
                        // path means no frame was made, and nothing changes.
                        final String framePath = FrameGrabber.extractFrame(videoPath, frameTime * 1000, "", "");

                        if(framePath.length() > 0)
                        {
                            try
                            {
                                // Decoding and the crop view update must run on the UI thread, so
                                // they are posted from this worker.
                                cropActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        Bitmap frameImage = BitmapFactory.decodeFile(framePath, options);

                                        cropActivity.this.frameBitmap = frameImage;

                                        cropActivity.this.cropView.setImageBitmap(cropActivity.this.frameBitmap);
                                        cropActivity.this.cropView.setCropRect(cropRect);

                                        File frameFile = new File(framePath);
                                        // The temporary frame file is removed once it has been
                                        // decoded into the bitmap.
                                        frameFile.delete();
                                    }
                                });
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                };

                frameThread.start();
            }

            // The fallback thread never uses retriever, so releasing it here does not affect that path.
            retriever.release();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, then starts polling and the crop worker, in that order.
     */
    public void cropNowClick(View v)
    {
        try
        {
            // The dialog is built before the first handler message, because the handler writes
            // progress into it.
            this.progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            this.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            this.progressDialog.getProgressHelper().setRimColor(Color.GRAY);
            this.progressDialog.getProgressHelper().setInstantProgress(0);
            this.progressDialog.setTitleText(this.getString(R.string.crop_process));
            this.progressDialog.setCancelText(this.getString(R.string.cancel));
            this.progressDialog.showCancelButton(true);
            this.progressDialog.setCancelClickListener(new CancelCropListener(this));
            this.progressDialog.setCustomImage(R.drawable.ic_action_crop);
            // Not cancelable by back key or outside touch; only the cancel button, which runs
            // CancelCropListener, or the handler's finish closes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            // Starts the polling loop before the worker, so progress shows from the start.
            handler.sendEmptyMessage(0);

            // Builds the output name and runs the crop; on an exception it sets
            // FfmpegWrapper.failed and finished, so the handler replies with 0.
            CropWorkerThread cropWorkerThread = new CropWorkerThread(this);
            cropWorkerThread.start();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
