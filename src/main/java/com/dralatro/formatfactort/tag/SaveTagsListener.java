/*
 * Copies the editor dialog's five text fields, the selected genre and the current pictureState
 * into the owner's TrackInfo, then starts WriteTagTask to write them to the file. Every field is
 * assigned before the task starts, because its doInBackground reads metadata on another thread.
 */
package com.dralatro.formatfactort.tag;

import android.view.View;
import android.widget.EditText;

import com.dralatro.formatfactort.R;

public final class SaveTagsListener implements View.OnClickListener
{
    final taguer owner;

    public SaveTagsListener(taguer owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            EditText titleEditText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataTitle);
            this.owner.metadata.title = titleEditText.getText().toString();

            EditText albumEditText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataAlbum);
            this.owner.metadata.album = albumEditText.getText().toString();

            EditText artistEditText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataArtist);
            this.owner.metadata.artist = artistEditText.getText().toString();

            EditText trackEditText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataTrack);
            this.owner.metadata.track = trackEditText.getText().toString();

            // The year field fills metadata.date.
            EditText yearEditText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataYear);
            this.owner.metadata.date = yearEditText.getText().toString();

            // A selection exists here because initTagEditor selects an index that is present in
            // the genre list.
            this.owner.metadata.genre = this.owner.genreSpinner.getSelectedItem().toString();
            // Either "inpic" from CoverLoadThread, or empty after init, pick or reset.
            this.owner.metadata.cover = this.owner.pictureState;

            this.owner.new WriteTagTask().execute();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
