/*
 * Runs a dialog for editing an audio file's tags on top of a caller's screen and writes the result
 * back to the file. initTagEditor must run first: it stores the path, the TrackInfo, the activity
 * and the caller's summary view in public fields, which the listeners, CoverLoadThread and
 * WriteTagTask read through their owner reference. Save and clear fill metadata and start
 * WriteTagTask. That task closes the dialog, calls MetadataWriter on a background thread, then
 * refreshes the summary views and header picture on the UI thread. pictureState marks whether the
 * dialog shows the file's own picture and ends up in metadata.cover on save.
 */
package com.dralatro.formatfactort.tag;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import unnamed.MediaUtils;
import unnamed.MetadataWriter;
import unnamed.TrackInfo;

public class taguer extends AppCompatActivity
{
    /**
     * Receives the image chooser result and hosts runOnUiThread for the error dialog.
     */
    public AppCompatActivity activity;

    /**
     * The same object as activity, used for resources, drawables and dialogs.
     */
    public Context context;

    /**
     * The caller's view holding the six summary text views and the header image that WriteTagTask
     * refreshes.
     */
    public View rootView;

    /**
     * Editor dialog built from metadata_editor, recreated on each initTagEditor call and looked up
     * by the listeners and CoverLoadThread.
     */
    public Dialog dialog;

    /**
     * Empty, or "inpic" once CoverLoadThread has shown the file's picture; pick and reset set it
     * back to empty, and save copies it into metadata.cover.
     */
    public String pictureState;

    /**
     * The caller's TrackInfo object itself, so edits made here are visible to the caller too.
     */
    public TrackInfo metadata;

    /**
     * Request code 99, passed with the image chooser intent.
     */
    public static int imagePickRequestCode = 99;

    public String filePath;

    public Spinner genreSpinner;

    public ArrayAdapter genreAdapter;

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    private SweetAlertDialog progressDialog;

    /**
     * Set in onPostExecute to the header view of rootView, then used as the fade-in target.
     */
    ImageView headerImage;

    private Animation fadeInAnimation, fadeOutAnimation;

    private int mode = 1;

    /**
     * A non-static inner class, so listeners start it with owner.new. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker thread between them.
     */
    final class WriteTagTask extends AsyncTask
    {
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();

            // The editor closes before the write, so it is gone whether or not the write succeeds.
            taguer.this.dialog.dismiss();

            taguer.this.progressDialog = new SweetAlertDialog(taguer.this.context, SweetAlertDialog.PROGRESS_TYPE);
            taguer.this.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            taguer.this.progressDialog.setTitleText(taguer.this.context.getString(R.string.updatemetadata));
            taguer.this.progressDialog.showCancelButton(false);
            taguer.this.progressDialog.setCustomImage(R.drawable.ic_action_metadata);
            // With no cancel button and no back-key cancel, only the dismiss at the end of
            // onPostExecute closes this progress dialog.
            taguer.this.progressDialog.setCancelable(false);
            taguer.this.progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            try
            {
                // Only a result of 1 counts as success; any other value shows the error dialog,
                // while an exception is only printed.
                int result = MetadataWriter.writeMetadata(taguer.this.filePath, taguer.this.metadata);

                if(result != 1)
                {
                    // A dialog can only open on the UI thread.
                    taguer.this.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MediaUtils.showErrorDialog(taguer.this.context, "Tag writing failed");
                        }
                    });
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // The return value is unused; onPostExecute runs after either outcome and shows
            // metadata's values.
            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            ((TextView)taguer.this.rootView.findViewById(R.id.metaTitleoValue)).setText(taguer.this.metadata.title);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaAlbumValue)).setText(taguer.this.metadata.album);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaArtistValue)).setText(taguer.this.metadata.artist);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaTrackValue)).setText(taguer.this.metadata.track);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaDateValue)).setText(taguer.this.metadata.date);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaGenreValue)).setText(taguer.this.metadata.genre);

            try
            {
                // The picture is read back from the file after writing, so the header reflects
                // what the file now holds rather than pictureState.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(taguer.this.filePath);

                byte[] artBytes =  retriever.getEmbeddedPicture();
                retriever.release();
                Bitmap cover;

                if(artBytes != null)
                {
                    cover = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);

                    BitmapDrawable coverDrawable = new BitmapDrawable(taguer.this.context.getResources(), cover);

                    ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                    coverImageView.setBackground(coverDrawable);

                    taguer.this.headerImage = coverImageView;
                }
                else
                {
                    // nextInt(3) yields 0, 1 or 2: 1 picks audiobackground, 2 picks
                    // headerlibrary1, and 0 falls to the else branch with headerlibrary2.
                    Random random = new Random();

                    int randomInt = random.nextInt(3);

                    if(randomInt == 1)
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.audiobackground);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImage = coverImageView;
                    }
                    else if(randomInt == 2)
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.headerlibrary1);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImage = coverImageView;
                    }
                    else
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.headerlibrary2);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImage = coverImageView;
                    }
                }

                // Every branch above sets headerImage, so the fade-in always has a view to run
                // on.
                taguer.this.fadeInAnimation = AnimationUtils.loadAnimation(taguer.this.context, R.anim.welcome_fade_in_scale);
                // setFillAfter keeps the header in the end state of the 1.5 s fade-in.
                taguer.this.fadeInAnimation.setDuration(1500);
                taguer.this.fadeInAnimation.setFillAfter(true);

                // Both animations are reloaded on each write, replacing the previous ones.
                taguer.this.fadeOutAnimation = AnimationUtils.loadAnimation(taguer.this.context, R.anim.welcome_fade_out);
                taguer.this.fadeOutAnimation.setDuration(5000);
                taguer.this.fadeOutAnimation.setFillAfter(true);

                taguer.this.headerImage.startAnimation(taguer.this.fadeInAnimation  );
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // Outside the try, so the progress dialog closes even when reading the picture or
            // animating fails.
            taguer.this.progressDialog.dismiss();
        }
    }

    /**
     * Opens the edit dialog on filePath, filled from metadata; its buttons save, clear, cancel,
     * pick a picture or reset it. The file's embedded picture is loaded in the background.
     */
    public void initTagEditor(String filePath, TrackInfo metadata, AppCompatActivity activity, View rootView)
    {
        // Each call overwrites the shared state, so a new edit session replaces any earlier one.
        this.filePath = filePath;
        this.metadata = metadata;
        this.activity = activity;
        this.context = activity;
        this.rootView = rootView;
        // Starts empty; CoverLoadThread may set "inpic" once it shows the embedded picture.
        this.pictureState = "";

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before any findViewById on the dialog below.
        dialog.setContentView(R.layout.metadata_editor);

        ((EditText) dialog.findViewById(R.id.editTextMetdataTitle)).setText(metadata.title);
        ((EditText) dialog.findViewById(R.id.editTextMetdataAlbum)).setText(metadata.album);
        ((EditText) dialog.findViewById(R.id.editTextMetdataArtist)).setText(metadata.artist);
        ((EditText) dialog.findViewById(R.id.editTextMetdataTrack)).setText(metadata.track);
        ((EditText) dialog.findViewById(R.id.editTextMetdataYear)).setText(metadata.date);

        // The file's own genre is offered first when the list lacks it, so a save keeps it.
        List<String> genres = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.array_genres)));
        // Example: if metadata.genre is missing from array_genres, it is inserted at index 0, so
        // indexOf below returns 0.
        if (!genres.contains(metadata.genre)) genres.add(0, metadata.genre);
        genreAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, genres);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner = (Spinner) dialog.findViewById(R.id.spinnerMetadataGenre);
        genreSpinner.setAdapter(genreAdapter);
        // indexOf cannot return -1 here, because the line above puts the genre in the list.
        genreSpinner.setSelection(genres.indexOf(metadata.genre));

        ImageView picture = (ImageView) dialog.findViewById(R.id.metadataPicture);
        // Placeholder until CoverLoadThread replaces it with the embedded picture.
        picture.setBackground(ContextCompat.getDrawable(activity, R.drawable.nocover));

        dialog.findViewById(R.id.buttonMetadataSave).setOnClickListener(new SaveTagsListener(this));
        dialog.findViewById(R.id.buttonMetadataClear).setOnClickListener(new ClearTagsListener(this, rootView));
        dialog.findViewById(R.id.buttonMetadataCancel).setOnClickListener(new DismissDialogListener(this));
        dialog.findViewById(R.id.buttonMetadataPicture).setOnClickListener(new PickImageListener(this));
        dialog.findViewById(R.id.buttonMetadataResetPicture).setOnClickListener(new ResetCoverListener(this));

        dialog.show();
        // Started last, after dialog and pictureState are set, because its UI Runnable looks up
        // the dialog's picture view and sets pictureState.
        new CoverLoadThread(this).start();
    }
}
