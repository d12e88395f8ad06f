/*
 * Moves the preview one second back and reloads it, never going below 0.
 */
package com.dralatro.formatfactort.trimvideo;

import android.view.View;

public final class PreviousFrameListener implements View.OnClickListener
{
    final cropActivity owner;

    public PreviousFrameListener(cropActivity owner) { this.owner = owner; }

    @Override
    public final void onClick(View button)
    {
        this.owner.currentFrame = this.owner.currentFrame - 1;

        // Example: at 0 the decrement gives -1, which is reset to 0, so frame 0 is reloaded.
        if(this.owner.currentFrame < 0)
        {
            this.owner.currentFrame = 0;
        }

        this.owner.loadFrame(this.owner.videoPath, this.owner.currentFrame);
    }
}
