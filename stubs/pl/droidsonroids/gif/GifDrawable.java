/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable decodes through an Android
 * native library that cannot load on the JVM). Shows the GIF's image through BitmapFactory; a file
 * that is not a GIF or cannot be decoded throws IOException, as the real one does. Only the members
 * the app calls.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        byte[] signature = new byte[4];
        FileInputStream in = new FileInputStream(filePath);
        try {
            if (in.read(signature) < 4 || !new String(signature, "ISO-8859-1").equals("GIF8")) {
                throw new IOException("Not a GIF: " + filePath);
            }
        } finally {
            in.close();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }
}
