/*
 * Shows a modal editor for a video width and height, prefilled from a "WxH" string. On save it
 * writes the chosen size back into a textVideoSize view owned by the caller. Ten preset buttons
 * rewrite the two fields to a fixed ratio of longer to shorter side: they keep the shorter side,
 * truncate the product and round each side up to an even number. Save checks that both fields are
 * filled and applies the same even rounding. Unless ConverterState.converting is set, it rejects
 * sizes above 852 wide or 480 high through MediaUtils.showErrorDialog. Every listener reaches the
 * dialog and its fields through instance fields that showDialog sets.
 */
package com.dralatro.formatfactort.resize;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.formatfactort.R;

import unnamed.ConverterState;
import unnamed.MediaUtils;

/**
 * Only showDialog is defined; it builds the dialog on the context it is given, not on this
 * activity's own window.
 */
public class resizerDialog extends AppCompatActivity{

    /**
     * The inflated content of the current dialog; each listener finds the width and height fields
     * through it when clicked, not when wired.
     */
    private View dialogView;
    /**
     * The dialog shown by the latest showDialog call, dismissed by cancel and by a save that
     * passes its checks.
     */
    AlertDialog dialog;
    /**
     * The context from the latest showDialog call, used for strings and error dialogs inside the
     * save listener.
     */
    private Context context;

    /**
     * view must contain a TextView with id textVideoSize, which save fills in; value is the
     * current size as width, "x", height.
     */
    public final void showDialog(Context context, final View view, String value){
        try {
            this.context=context;

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.video_size_configurator, null);
            builder.setView(dialogView);

            dialog = builder.create();
            // The dialog is shown before the fields are filled and the buttons are wired, so all
            // of that happens while it is already on screen.
            dialog.show();

            // Splitting "640x360" gives "640" and "360", which go into the fields as text without
            // being parsed. Extra parts such as the 3 in "1x2x3" are ignored. A string with no x
            // gives a single part, so the fields fall back to 568 by 320.
            String[] sizeValues = value.split("x");
            if( sizeValues.length > 1 ){
                ((EditText) dialogView.findViewById(R.id.editTextWidth)).setText( sizeValues[0] );
                ((EditText) dialogView.findViewById(R.id.editTextHeight)).setText( sizeValues[1] );
            } else {
                ((EditText) dialogView.findViewById(R.id.editTextWidth)).setText( "568" );
                ((EditText) dialogView.findViewById(R.id.editTextHeight)).setText( "320" );
            }

            // textaspect1 squares the size. No case matches 1, so aspectRatio keeps its starting
            // value of 1 and the longer side is set equal to the shorter. For example, 568x320
            // becomes 320x320 and 300x500 becomes 300x300.
            dialogView.findViewById(R.id.textaspect1).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                // Integer.valueOf throws NumberFormatException on an empty field
                                // or on text that is not digits; the catch below then leaves both
                                // fields as they were. Widening to double lets the ratio product
                                // keep its fraction until the cast.
                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 1;
                                // This is the value used when the switch below matches nothing,
                                // which is the case for aspect 1.
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                // The cast truncates toward zero, so any fraction is dropped
                                // before the even check.
                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // An odd size is raised by one to the next even number. With ratio
                                // 1 the result is odd only when the shorter input side was, so
                                // 569x321 becomes 322x322.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                // The result goes back into the fields, so presets can be applied
                                // one after another, each starting from the current text.
                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect2 uses ratio 3: the shorter side stays and the longer side becomes three
            // times it. For example, 568x320 becomes 960x320 and 200x500 becomes 200x600.
            dialogView.findViewById(R.id.textaspect2).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                // A number too large for an int also fails to parse here, and the
                                // fields are left unchanged.
                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 2;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                // The test uses the sides as typed, so with a ratio above 1 a
                                // landscape size stays landscape and a portrait size stays
                                // portrait.
                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // With a ratio of 3 and whole inputs the product is whole, so only
                                // an odd kept side changes parity. For example, 700x321 gives 963
                                // for the width, and rounding then yields 964x322.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect3 uses ratio 1.5. For example, 568x320 becomes 480x320 and 320x568 becomes
            // 320x480.
            dialogView.findViewById(R.id.textaspect3).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 3;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                // Equal sides take the else branch, so they count as portrait and
                                // only the height grows: 400x400 becomes 400x600.
                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // Rounding to even can move the result slightly off the ratio. For
                                // example, 500x333 gives a width of 499.5, which is truncated to
                                // 499 and raised to 500; the height 333 becomes 334, so the result
                                // is 500x334, about 1.497 to 1.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect4 uses the 4:3 ratio. For example, 568x320 gives 426.67, which is
            // truncated to 426, so the result is 426x320; the portrait size 240x600 becomes
            // 240x320.
            dialogView.findViewById(R.id.textaspect4).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 4;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    // Double literals keep the quotient fractional at about 1.333;
                                    // 4/3 in int arithmetic would be 1 and would square the size
                                    // instead.
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                // For 568x320 the width 426.67 truncates to 426, which is already
                                // even, so the later rounding leaves it.
                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect5 uses ratio 1.25. For example, 568x320 becomes 400x320 and 320x568
            // becomes 320x400.
            dialogView.findViewById(R.id.textaspect5).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 5;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    // For a portrait input only the height is recomputed from the
                                    // width, so the width text stays as typed.
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // With ratio 1.25 a fraction appears when the shorter side is not
                                // a multiple of 4. For example, 400x250 gives 312.5, which
                                // truncates to 312, so the result is 312x250.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect6 uses ratio 1.125. For example, 568x320 becomes 360x320.
            dialogView.findViewById(R.id.textaspect6).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 6;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                // A fraction appears unless the shorter side is a multiple of 8.
                                // For example, a shorter side of 300 gives 337.5, which truncates
                                // to 337.
                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // Continuing the 300 example, the odd 337 is raised to 338, so
                                // 500x300 ends as 338x300.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect7 uses ratio 11 to 9. For example, 568x320 gives 391.11, which truncates
            // to 391 and is then raised to 392, so the result is 392x320.
            dialogView.findViewById(R.id.textaspect7).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 7;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    // The double literals give about 1.222; integer division 11/9
                                    // would give 1.
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                // Of the presets here this ratio most often leaves a fraction,
                                // because only shorter sides that are multiples of 9 give whole
                                // products.
                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect8 uses ratio 2.4. For example, 568x320 becomes 768x320 and 300x700 becomes
            // 300x720.
            dialogView.findViewById(R.id.textaspect8).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 8;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                // The longer input side is discarded entirely; only the shorter
                                // one feeds the result.
                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                // The new width and height replace the field text even when they
                                // equal what was typed.
                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect9 uses the 16:9 ratio. For example, the default 568x320 gives 568.89,
            // which truncates back to 568, so the size is unchanged; 360x900 becomes 360x640.
            dialogView.findViewById(R.id.textaspect9).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 9;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                // Landscape input keeps the height, so 1000x360 becomes 640x360.
                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                // The height is checked first, but the two checks are independent
                                // and their order does not change the result.
                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // textaspect10 uses ratio 1.6. For example, 568x320 becomes 512x320 and 400x700
            // becomes 400x640.
            dialogView.findViewById(R.id.textaspect10).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);

                                double w = Integer.valueOf(width.getText().toString());
                                double h = Integer.valueOf(height.getText().toString());

                                // the longer side is derived from the shorter one using the preset ratio
                                int aspect = 10;
                                double aspectRatio = 1;

                                switch(aspect){
                                    case 2: aspectRatio=3d; break;
                                    case 3: aspectRatio=1.5d; break;
                                    case 4: aspectRatio=4d/3d; break;
                                    case 5: aspectRatio=1.25d; break;
                                    case 6: aspectRatio=1.125d; break;
                                    case 7: aspectRatio=11d/9d; break;
                                    case 8: aspectRatio=2.4d; break;
                                    case 9: aspectRatio=16d/9d; break;
                                    case 10: aspectRatio=1.6d; break;
                                }

                                // As in every preset, the ratio is longer side over shorter side,
                                // whichever field holds the longer side.
                                if( w > h ){
                                    w = h * aspectRatio;
                                } else {
                                    h = w * aspectRatio;
                                }

                                int newWidth = (int)w;
                                int newHeight = (int)h;

                                newHeight = newHeight % 2 != 0 ? newHeight + 1 : newHeight;
                                newWidth = newWidth % 2 != 0 ? newWidth + 1 : newWidth;

                                // Nothing is saved here; the caller's textVideoSize changes only
                                // through the save button.
                                width.setText(String.valueOf(newWidth));
                                height.setText(String.valueOf(newHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // Closes the dialog without touching the caller's textVideoSize, so anything typed or
            // set by a preset is dropped.
            dialogView.findViewById(R.id.textCancelBtn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // Confirms the size. The rounded values are written as "WxH" into the caller's
            // textVideoSize, and the dialog closes, either when a conversion is running or when
            // the size fits the limits below.
            dialogView.findViewById(R.id.textSaveBtn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                EditText width = dialogView.findViewById(R.id.editTextWidth);
                                EditText height = dialogView.findViewById(R.id.editTextHeight);
                                // This listener's parameter is v, so view here is the view passed
                                // to showDialog, not the clicked button, and textVideoSize is
                                // looked up in it.
                                TextView size = view.findViewById(R.id.textVideoSize);

                                boolean savePermitted = false;

                                // The save needs both fields filled in; otherwise the size error
                                // is shown.
                                if( width.getText().toString().length() > 0 ){
                                    savePermitted = true;
                                }

                                if( height.getText().toString().length() == 0 ){
                                    savePermitted = false;
                                }

                                if( savePermitted ){
                                    double w = Integer.valueOf(width.getText().toString());
                                    double h = Integer.valueOf(height.getText().toString());

                                    int newHeight = (int)h;
                                    int newWidth = (int)w;

                                    // Rounding happens before the limit check, so a typed 479
                                    // becomes 480 and passes while 481 becomes 482 and fails.
                                    if( newHeight % 2 != 0 ){
                                        newHeight = newHeight+1;
                                    }

                                    if( newWidth % 2 != 0 ){
                                        newWidth = newWidth+1;
                                    }

                                    // The 852 by 480 limit applies only while
                                    // ConverterState.converting is false; otherwise the rounded
                                    // size is written without a bound check.
                                    if( !ConverterState.converting ){

                                        boolean validSize = true;

                                        // Either bound alone rejects the size with the same
                                        // message. For example, 860x480 passes the height test and
                                        // fails on width, and 853 is raised to 854 before being
                                        // tested.
                                        if( newHeight > 480 ){
                                            validSize = false;
                                        } else if ( newWidth > 852 ){
                                            validSize = false;
                                        } else {
                                            validSize = true;
                                        }

                                        if( validSize ){
                                            // Written as width, "x", height, the same form
                                            // showDialog splits, so reopening with this text
                                            // prefills the same numbers.
                                            size.setText(String.valueOf(newWidth) + "x" + String.valueOf(newHeight));
                                            dialog.dismiss();
                                        } else {
                                            // The dialog stays open so the numbers can be
                                            // corrected.
                                            MediaUtils.showErrorDialog(context, context.getString(R.string.video_size_limit));
                                        }

                                    } else {
                                        size.setText(String.valueOf(newWidth) + "x" + String.valueOf(newHeight));
                                        dialog.dismiss();
                                    }
                                } else {
                                    // Reached when the width or the height field is empty.
                                    MediaUtils.showErrorDialog(context, context.getString(R.string.video_size_error));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A number that does not parse, such as one too large for an int.
                                MediaUtils.showErrorDialog(context, context.getString(R.string.video_size_error));
                            }
                        }
                    }
            );
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
