/*
 * Attached to the crop progress dialog's cancel button: it stops the running crop through
 * videoCropper and closes the progress dialog.
 */
package com.dralatro.formatfactort.trimvideo;

import cn.pedant.SweetAlert.SweetAlertDialog;

final class CancelCropListener implements SweetAlertDialog.OnSweetClickListener
{
    final cropActivity owner;

    CancelCropListener(cropActivity owner) { this.owner = owner; }

    @Override
    public final void onClick(SweetAlertDialog sweetAlertDialog)
    {
        this.owner.videoCropper.cancel();
        this.owner.progressDialog.dismiss();
    }
}
