/*
 * Clears pictureState and opens a system chooser for any image type. The result is delivered to
 * owner.activity under the request code taguer.imagePickRequestCode.
 */
package com.dralatro.formatfactort.tag;

import android.content.Intent;
import android.view.View;

public final class PickImageListener implements View.OnClickListener
{
    final taguer owner;

    public PickImageListener(taguer owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            // A save made after this no longer carries "inpic" into metadata.cover.
            this.owner.pictureState = "";

            Intent imageIntent = new Intent();
            imageIntent.setType("image/*");
            imageIntent.setAction(Intent.ACTION_GET_CONTENT);
            this.owner.activity.startActivityForResult(Intent.createChooser(imageIntent, "SelectImage"), taguer.imagePickRequestCode);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
