/*
 * Moves the preview one step forward and reloads it. The step is one second, because loadFrame
 * reads currentFrame as whole seconds.
 */
package com.dralatro.formatfactort.trimvideo;

import android.view.View;

public final class NextFrameListener implements View.OnClickListener
{
    final cropActivity owner;

    public NextFrameListener(cropActivity owner) { this.owner = owner; }

    @Override
    public final void onClick(View button)
    {
        this.owner.currentFrame = this.owner.currentFrame + 1;
        this.owner.loadFrame(this.owner.videoPath, this.owner.currentFrame);
    }
}
