/*
 * Wipes every tag field of the owner's TrackInfo and shows the emptied values in the six summary
 * text views of rootView. It then starts the owner's WriteTagTask so the empty tags are written to
 * the file. The dialog's edit fields are left as they are, and the task's onPreExecute closes the
 * dialog.
 */
package com.dralatro.formatfactort.tag;

import android.view.View;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

public final class ClearTagsListener implements View.OnClickListener
{
    final taguer owner;
    final View rootView;

    public ClearTagsListener(taguer owner, View rootView)
    {
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            this.owner.metadata.title = "";
            this.owner.metadata.album = "";
            this.owner.metadata.artist = "";
            this.owner.metadata.track = "";
            this.owner.metadata.date = "";
            this.owner.metadata.genre = "";
            // cover has no summary view, so only the six text fields are refreshed below.
            this.owner.metadata.cover = "";

            ((TextView)this.rootView.findViewById(R.id.metaTitleoValue)).setText(this.owner.metadata.title);
            ((TextView)this.rootView.findViewById(R.id.metaAlbumValue)).setText(this.owner.metadata.album);
            ((TextView)this.rootView.findViewById(R.id.metaArtistValue)).setText(this.owner.metadata.artist);
            ((TextView)this.rootView.findViewById(R.id.metaTrackValue)).setText(this.owner.metadata.track);
            ((TextView)this.rootView.findViewById(R.id.metaDateValue)).setText(this.owner.metadata.date);
            ((TextView)this.rootView.findViewById(R.id.metaGenreValue)).setText(this.owner.metadata.genre);

            // WriteTagTask is an inner class of taguer, hence owner.new; its doInBackground writes
            // the metadata just emptied.
            this.owner.new WriteTagTask().execute();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
