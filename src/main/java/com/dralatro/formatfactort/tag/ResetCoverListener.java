/*
 * Drops the shown picture. pictureState goes back to empty, which SaveTagsListener copies into
 * metadata.cover, and the dialog's picture view shows the nocover placeholder again, as when
 * initTagEditor opened it.
 */
package com.dralatro.formatfactort.tag;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.dralatro.formatfactort.R;

public final class ResetCoverListener  implements View.OnClickListener
{
    final taguer owner;

    public ResetCoverListener(taguer owner) { this.owner = owner; }

    @Override
    public final void onClick(View v)
    {
        try
        {
            this.owner.pictureState = "";

            ImageView coverImageView = (ImageView)this.owner.dialog.findViewById(R.id.metadataPicture);
            coverImageView.setBackground(ContextCompat.getDrawable(this.owner.context, R.drawable.nocover));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
