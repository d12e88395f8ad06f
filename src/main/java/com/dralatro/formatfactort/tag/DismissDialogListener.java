/*
 * Closes the tag editor dialog without reading its fields into metadata or starting a write, so
 * the file is left unchanged.
 */
package com.dralatro.formatfactort.tag;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener
{
    final taguer owner;

    public DismissDialogListener(taguer owner) { this.owner = owner; }

    @Override
    public final void onClick(View v)
    {
        try
        {
            this.owner.dialog.dismiss();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
