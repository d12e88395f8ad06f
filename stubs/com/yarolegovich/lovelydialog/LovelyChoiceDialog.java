// Stand-in for com.yarolegovich:lovelydialog's LovelyChoiceDialog (not served): a list of items on
// a plain AlertDialog; a tap hands the item to the listener and closes it.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class LovelyChoiceDialog extends AbsLovelyDialog<LovelyChoiceDialog> {

    public LovelyChoiceDialog(Context context) {
        super(context, 0);
    }

    public <T> LovelyChoiceDialog setItems(final List<T> items, final OnItemSelectedListener<T> listener) {
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = String.valueOf(items.get(i));
        builder.setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onItemSelected(which, items.get(which));
            }
        });
        return this;
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }
}
