/*
 * Toggles the crop box between the video's own ratio and free cropping. Switching on reapplies the
 * aspectWidth by aspectHeight ratio stored by setAspectRatioFromString. Switching off clears the
 * ratio and shows the crop_alert_size info dialog.
 */
package com.dralatro.formatfactort.trimvideo;

import android.widget.CompoundButton;

import com.dralatro.formatfactort.R;

import unnamed.MediaUtils;

public final class AspectRatioSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final cropActivity owner;

    public AspectRatioSwitchListener(cropActivity owner) { this.owner = owner; }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(isChecked)
        {
            // The long values are cast to int for CropImageView.
            this.owner.cropView.setAspectRatio((int)this.owner.aspectWidth, (int)this.owner.aspectHeight);
        }
        else
        {
            this.owner.aspectRatioLocked = false;
            this.owner.cropView.clearAspectRatio();
            MediaUtils.showInfoDialog(this.owner.context, this.owner.context.getString(R.string.crop_alert_size));
        }
    }
}
