/*
 * Loads the audio file's embedded picture off the UI thread and, when one exists, shows it in the
 * editor dialog and marks pictureState as "inpic". Reading through MediaMetadataRetriever happens
 * on this thread. Decoding and the view change are posted with runOnUiThread, since Android views
 * may only be touched on the UI thread.
 */
package com.dralatro.formatfactort.tag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.dralatro.formatfactort.R;

public final class CoverLoadThread extends Thread
{
    final taguer owner;

    public CoverLoadThread(taguer owner) { this.owner = owner; }

    @Override
    public final void run()
    {
        byte[] artBytes = null;

        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.owner.filePath);
            // getEmbeddedPicture returns null when the file has no picture, which leaves the
            // dialog on its nocover placeholder.
            artBytes =  retriever.getEmbeddedPicture();
            retriever.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if(artBytes != null)
        {
            try
            {
                // artBytes is reassigned above, so this final copy is what the anonymous Runnable
                // can capture.
                final byte[] picture = artBytes;

                this.owner.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap cover =  BitmapFactory.decodeByteArray(picture, 0, picture.length);
                        BitmapDrawable coverDrawable = new BitmapDrawable(CoverLoadThread.this.owner.context.getResources(), cover);

                        ImageView coverImageView = (ImageView)CoverLoadThread.this.owner.dialog.findViewById(R.id.metadataPicture);
                        coverImageView.setBackground(coverDrawable);

                        // SaveTagsListener copies this value into metadata.cover.
                        CoverLoadThread.this.owner.pictureState = "inpic";
                    }
                });

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
