// Stand-in for com.yarolegovich:lovelydialog's LovelyStandardDialog (not served): a message with
// up to three buttons, on a plain AlertDialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike the library, button setters take only String labels, not string resource ids; listeners
 * wait in slots and are attached once shown.
 */
public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {
    private final View.OnClickListener[] listeners = new View.OnClickListener[3];

    public LovelyStandardDialog(Context context) {
        this(context, 0);
    }

    public LovelyStandardDialog(Context context, int theme) {
        super(context, theme);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, null);
        listeners[0] = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        listeners[1] = listener;
        return this;
    }

    public LovelyStandardDialog setNeutralButton(String text, View.OnClickListener listener) {
        builder.setNeutralButton(text, null);
        listeners[2] = listener;
        return this;
    }

    @Override
    protected void onShown() {
        wireButton(DialogInterface.BUTTON_POSITIVE, listeners[0]);
        wireButton(DialogInterface.BUTTON_NEGATIVE, listeners[1]);
        wireButton(DialogInterface.BUTTON_NEUTRAL, listeners[2]);
    }
}
