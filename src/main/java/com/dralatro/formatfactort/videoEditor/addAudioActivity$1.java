package com.dralatro.formatfactort.videoEditor;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Cancel button of the progress dialog: cancels the running merge and closes the dialog.
 */
final class addAudioActivity$1 implements SweetAlertDialog.OnSweetClickListener {
    final addAudioActivity activity;

    addAudioActivity$1(addAudioActivity activity) {
        this.activity = activity;
    }

    public final void onClick(SweetAlertDialog sweetAlertDialogEffect) {
        activity.mixer.cancel();
        activity.pDialog.dismiss();
    }
}
