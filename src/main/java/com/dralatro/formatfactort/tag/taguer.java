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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;

import java.util.Random;

import unnamed.MediaUtils;
import unnamed.MetadataWriter;
import unnamed.TrackInfo;

/**
 * Activity that edits an audio file's tags (title, album, artist, track, date, genre, picture
 * state) and shows them in rootView and in an edit dialog.
 */
public class taguer extends AppCompatActivity
{
    public AppCompatActivity activity;

    public Context context;

    public View rootView;

    public Dialog dialog;

    /**
     * "inpic" when the dialog shows the file's embedded picture, "" after reset or a new pick;
     * copied into metadata on save.
     */
    public String pictureState;

    public TrackInfo metadata;

    /**
     * Request code for the image chooser started by PickImageListener; the picked image comes back
     * to activity tagged with 99.
     */
    public static int imagePickRequestCode = 99;

    public String filePath;

    public Spinner genreSpinner;

    public ArrayAdapter genreAdapter;

    private SweetAlertDialog progressDialog;

    ImageView headerImageView;

    private Animation fadeInAnimation, fadeOutAnimation;

    private int mode = 1;

    /**
     * Writes metadata to filePath off the UI thread, then refreshes the labels and header cover
     * from the file on the UI thread.
     */
    final class WriteTagTask extends AsyncTask
    {
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();

            // The edit dialog is closed first, so dialog must be set before any save or clear
            // starts this task.
            taguer.this.dialog.dismiss();

            taguer.this.progressDialog = new SweetAlertDialog(taguer.this.context, SweetAlertDialog.PROGRESS_TYPE);
            taguer.this.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            taguer.this.progressDialog.setTitleText(taguer.this.context.getString(R.string.updatemetadata));
            taguer.this.progressDialog.showCancelButton(false);
            taguer.this.progressDialog.setCustomImage(R.drawable.ic_action_metadata);
            // Not cancelable, so the progress stays up until onPostExecute dismisses it.
            taguer.this.progressDialog.setCancelable(false);
            taguer.this.progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            try
            {
                int result = 0;

                result = MetadataWriter.writeMetadata(taguer.this.filePath, taguer.this.metadata);

                // writeMetadata returns 1 on success; any other value is treated as a failed
                // write.
                if(result != 1)
                {
                    MediaUtils.showErrorDialog(taguer.this.context, "Tag writing failed");
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Labels show the in-memory metadata even when the write failed, not what was actually
            // stored.
            super.onPostExecute(result);

            ((TextView)taguer.this.rootView.findViewById(R.id.metaTitleoValue)).setText(taguer.this.metadata.title);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaAlbumValue)).setText(taguer.this.metadata.album);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaArtistValue)).setText(taguer.this.metadata.artist);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaTrackValue)).setText(taguer.this.metadata.track);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaDateValue)).setText(taguer.this.metadata.date);
            ((TextView)taguer.this.rootView.findViewById(R.id.metaGenreValue)).setText(taguer.this.metadata.genre);

            try
            {
                // The cover is read back from the file so the header shows what was written, not
                // what was picked.
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(taguer.this.filePath);

                byte[] artBytes =  metaRetriver.getEmbeddedPicture();
                Bitmap cover;

                if(artBytes != null)
                {
                    cover = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);

                    BitmapDrawable coverDrawable = new BitmapDrawable(taguer.this.context.getResources(), cover);

                    ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                    coverImageView.setBackground(coverDrawable);

                    taguer.this.headerImageView = coverImageView;
                }
                else
                {
                    Random random = new Random();

                    // Yields 0, 1 or 2; 1 and 2 pick their own backgrounds and 0 falls to the last
                    // branch, so each placeholder has a one in three chance.
                    int randomInt = random.nextInt(3);

                    if(randomInt == 1)
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.audiobackground);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImageView = coverImageView;
                    }
                    else if(randomInt == 2)
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.headerlibrary1);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImageView = coverImageView;
                    }
                    else
                    {
                        Drawable noCover = ContextCompat.getDrawable(taguer.this.context, R.drawable.headerlibrary2);

                        ImageView coverImageView = (ImageView) taguer.this.rootView.findViewById(R.id.header);
                        coverImageView.setBackground(noCover);

                        taguer.this.headerImageView = coverImageView;
                    }
                }

                // Every branch above sets headerImageView, so the fade-in always has a view to run
                // on.
                taguer.this.fadeInAnimation = AnimationUtils.loadAnimation(taguer.this.context, R.anim.welcome_fade_in_scale);
                taguer.this.fadeInAnimation.setDuration(1500);
                taguer.this.fadeInAnimation.setFillAfter(true);

                taguer.this.fadeOutAnimation = AnimationUtils.loadAnimation(taguer.this.context, R.anim.welcome_fade_out);
                taguer.this.fadeOutAnimation.setDuration(5000);
                taguer.this.fadeOutAnimation.setFillAfter(true);

                taguer.this.headerImageView.startAnimation(taguer.this.fadeInAnimation  );
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // Outside the try, so the progress closes even when the cover reload throws.
            taguer.this.progressDialog.dismiss();
        }
    }




}
