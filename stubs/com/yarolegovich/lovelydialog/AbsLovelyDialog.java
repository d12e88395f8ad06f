// Stand-in for com.yarolegovich:lovelydialog (not served): the dialogs' shared builder, on a plain
// AlertDialog. Only the members this app calls.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public abstract class AbsLovelyDialog<D extends AbsLovelyDialog> {
    protected final Context context;
    protected final AlertDialog.Builder builder;
    protected AlertDialog dialog;

    protected AbsLovelyDialog(Context context, int theme) {
        this.context = context;
        this.builder = theme == 0 ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, theme);
    }

    /**
     * Ignores the colour, unlike lovelydialog, which tints the dialog's top area with it.
     */
    public D setTopColorRes(int colorRes) {
        return (D) this;
    }

    /**
     * Ignores the colour, unlike lovelydialog, which tints the buttons with it.
     */
    public D setButtonsColorRes(int colorRes) {
        return (D) this;
    }

    public D setTitle(CharSequence title) {
        builder.setTitle(title);
        return (D) this;
    }

    public D setMessage(CharSequence message) {
        builder.setMessage(message);
        return (D) this;
    }

    public D setIcon(int iconRes) {
        builder.setIcon(iconRes);
        return (D) this;
    }

    public D setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return (D) this;
    }

    /** Runs listener with the button, then closes the dialog, unless the listener is null. */
    protected void wireButton(final int which, final View.OnClickListener listener) {
        if (listener == null) return;
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    protected void onShown() {
    }

    public AlertDialog show() {
        dialog = builder.create();
        dialog.show();
        onShown();
        return dialog;
    }
}
