// Stand-in for com.yarolegovich:lovelydialog's LovelyTextInputDialog (not served): a text field
// on a plain AlertDialog; a TextFilter that refuses the text keeps it open with the error text.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which accepts either form, the confirm button here takes only a string
 * resource id and setInputFilter only a String error message.
 */
public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {
    private final EditText input;
    private final TextView errorView;
    private String errorText;
    private TextFilter filter;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        errorView = new TextView(context);
        errorView.setVisibility(View.GONE);
        layout.addView(input);
        layout.addView(errorView);
        builder.setView(layout);
    }

    public LovelyTextInputDialog setInputFilter(String error, TextFilter textFilter) {
        errorText = error;
        filter = textFilter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        builder.setPositiveButton(textRes, null);
        confirmListener = listener;
        return this;
    }

    @Override
    protected void onShown() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (filter != null && !filter.check(text)) {
                    errorView.setText(errorText);
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                if (confirmListener != null) confirmListener.onTextInputConfirmed(text);
                dialog.dismiss();
            }
        });
    }

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }
}
