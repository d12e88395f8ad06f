/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable decodes through an Android
 * native library that cannot load on the JVM): a plain ImageView, inflatable from XML, that shows
 * the drawable it is given.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
