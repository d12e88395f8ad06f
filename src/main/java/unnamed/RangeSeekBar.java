/*
 * A horizontal range selector drawn over a cached background image. Two thumbs set a selected
 * minimum and maximum, a touch away from both thumbs sets a single progress value, and a white
 * marker shows playPosition. All of these are fractions 0..1 of the view width. toNumber maps a
 * fraction linearly between absoluteMinValue and absoluteMaxValue and returns it in the Number
 * subclass of the minimum passed to the constructor. On the first draw a background thread runs
 * ffmpeg's showwavespic filter on mediaPath, paints the resulting image into bufferBitmap and
 * posts a redraw, so later draws copy that buffer. trackRect must be assigned before the first
 * draw, and srcRect and dstRect before the buffer can be shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dralatro.formatfactort.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class RangeSeekBar extends AppCompatImageView {

    /**
     * ARGB colours with alpha first; the translucent ones are laid over the waveform buffer.
     */
    public static final int COLOR_TRACK = Color.argb(120, 123, 165, 152);
    public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
    public static final int COLOR_SHADOW = Color.argb(180, 0, 0, 0);
    public static final int COLOR_DIM = Color.argb(160, 0, 0, 0);

    public static final int COLOR_BLUE = Color.argb(255, 51, 181, 229);
    public static final int COLOR_RED = Color.argb(255, 233, 75, 53);

    /**
     * Decoded from resources once per view instance; the thumb bitmap also fixes the sizes derived
     * below.
     */
    private final Bitmap trackBitmap =
            BitmapFactory.decodeResource(this.getResources(), R.drawable.backvideothumb);

    private final Bitmap thumbLeft =
            BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_thumb_normal_left);
    private final Bitmap thumbLeftPressed =
            BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_thumb_pressed);
    private final Bitmap thumbRight =
            BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_thumb_normal_right);
    private final Bitmap thumbRightPressed =
            BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_thumb_pressed_right);

    /**
     * Used as the touch hit width through halfThumbWidth and as the side padding of the waveform.
     */
    final float thumbWidth = thumbLeft.getWidth();

    /**
     * 0.3 of half the thumb height, e.g. a 40 px thumb gives a 6 px track.
     */
    private final float trackHeight = 0.3f * (thumbLeft.getHeight() * 0.5f);
    private final float trackWidth = trackBitmap.getWidth();

    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * (float) thumbLeft.getHeight();

    // Horizontal inset of the track rectangle, in pixels.
    private final float trackInset = halfThumbWidth;

    private final Number absoluteMinValuePrim;

    private final Number absoluteMaxValuePrim;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Reused for every rectangle drawn in onDraw.
     */
    public RectF trackRect;

    public String mediaPath;

    /**
     * Fraction of the view width, not a caller value; getMinValue converts it through toNumber.
     */
    private double selectedMinValue = 0;

    private double selectedMaxValue = 1.0;

    // value picked by touching the bar away from both thumbs
    private double progress = 0.0;

    // position of the playback marker, as a fraction of the width
    public double playPosition = 0.0;

    /**
     * Picked from the class of the minimum passed to the constructor; decides which Number
     * subclass toNumber returns.
     */
    private final NumberType numberType;

    private Thumb pressedThumb = null;
    private boolean dragging;
    private float touchX;

    /**
     * Pixels a pointer must travel from touchX before a press that is not dragging becomes a drag.
     */
    private int touchSlop;

    public ValueChangeListener valueListener;
    public ReleaseListener releaseListener;
    public Context context;
    /**
     * This class never changes it. While it is true, the release listener is also told about the
     * range on every move.
     */
    public boolean moved = false;

    public final double absoluteMinValue;
    public final double absoluteMaxValue;

    /**
     * 255 stands for no tracked pointer.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = 255;

    /**
     * Offscreen image that the waveform thread paints into and onDraw scales onto the view.
     */
    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    /**
     * Setting it back to false makes the next draw rebuild the buffer and start a new waveform
     * thread.
     */
    public boolean bitmapInitialized = false;

    String waveformPath;
    public Rect srcRect;
    public Rect dstRect;

    /**
     * 1 draws the waveform over a dimmed band in the bottom third with side padding; any other
     * value stretches it over the whole view.
     */
    public int waveformMode = 1;

    public Thread waveformThread;
    public Thread spareThread;
    /**
     * Set once the thread finishes, whether or not an image was produced.
     */
    boolean waveformLoaded = false;

    public int pointer_count;
    public int pointer_index;

    /**
     * NumberType.typeOf throws IllegalArgumentException when absoluteMinValue is not one of the
     * seven supported Number classes.
     */
    public RangeSeekBar(Number absoluteMinValue, Number absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValuePrim = absoluteMinValue;
        this.absoluteMaxValuePrim = absoluteMaxValue;
        this.absoluteMinValue = absoluteMinValue.doubleValue();
        this.absoluteMaxValue = absoluteMaxValue.doubleValue();
        this.numberType = NumberType.typeOf(absoluteMinValue);

        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Converts the progress fraction to a caller value through toNumber.
     */
    private Number getCurrentValue()
    {
        return toNumber(this.progress);
    }
    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        // A disabled view returns false, so the event can go to other handlers.
        if (isEnabled()) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // The last pointer in the event becomes the tracked one, and its x decides
                    // which thumb was hit.
                    activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    touchX = ev.getX(pointerIndex);
                    pressedThumb = null;
                    // A thumb is hit when x lies within half a thumb width of it; if both are hit,
                    // MAX wins here until the overlap check below decides.
                    if (isTouchNearThumb(touchX,selectedMinValue)) {
                        pressedThumb = Thumb.MIN;
                    }

                    if (isTouchNearThumb(touchX,selectedMaxValue)) {
                        pressedThumb = Thumb.MAX;
                    };

                    // With both thumbs in range, the half of the view decides: width 400 and x 300
                    // give 0.75, so MIN is chosen; x 100 gives 0.25, so MAX.
                    if ((isTouchNearThumb(touchX,selectedMinValue)) && isTouchNearThumb(touchX,selectedMaxValue)) {
                        float percent = touchX / (float)getWidth();
                        if (percent> 0.5 ) {
                            pressedThumb = Thumb.MIN;
                        } else {
                            pressedThumb = Thumb.MAX;
                        };
                    }

                    // Missing both thumbs moves progress to the touch point, but only when a value
                    // listener is set.
                    if (pressedThumb == null) {
                        if (valueListener!=null) {
                            moveThumb(ev);

                            valueListener.onValueChanged(getCurrentValue());

                        };
                        break;
                    } else {
                        setPressed(true);

                        // Grabbing a thumb moves the playback marker back to x 0.
                        playPosition = 0;
                        invalidate();

                        dragging = true;
                        moveThumb(ev);
                        // Stops a parent such as a scroll container from taking over the drag.
                        disallowParentIntercept();
                        break;
                    }
                }

                case MotionEvent.ACTION_MOVE:
                    if (pressedThumb != null) {

                        playPosition = 0;
                        // dragging is cleared by ACTION_CANCEL. Until the pointer then moves more
                        // than touchSlop from touchX, the thumb stays where it is.
                        if (dragging) {

                            moveThumb(ev);
                        } else {
                            int pointerIndex = ev.findPointerIndex(activePointerId);
                            float x = ev.getX(pointerIndex);

                            if (Math.abs(x - touchX) > touchSlop) {
                                setPressed(true);
                                invalidate();
                                dragging = true;
                                moveThumb(ev);
                                disallowParentIntercept();
                            }
                        }
                        if (moved) {
                            if (releaseListener != null) {

                                releaseListener.onRangeChanged(getMinValue(), getMaxValue());
                            }
                        }
                    } else {
                            // With no thumb pressed, progress follows the pointer and the value
                            // listener gets every new value.
                            if (valueListener!=null) {
                                moveThumb(ev);

                                valueListener.onValueChanged(getCurrentValue());

                            };
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Applies the final position and clears the pressed thumb. The release
                    // listener gets the range in caller units once per release.
                    if (pressedThumb != null) {
                        playPosition = 0;
                        if (dragging) {
                            moveThumb(ev);
                            dragging = false;
                            setPressed(false);
                        } else {
                            dragging = true;
                            moveThumb(ev);
                            dragging = false;
                        }
                        pressedThumb = null;
                        invalidate();
                        if (releaseListener != null) {
                            releaseListener.onRangeChanged(getMinValue(), getMaxValue());
                        }
                    }
                    break;


                // A new finger takes over tracking, so its x drives later moves.
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = ev.getPointerCount() - 1;
                    touchX = ev.getX(index);
                    activePointerId = ev.getPointerId(index);
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The index of the lifted pointer is packed into the action bits.
                    final int pointerIndex = (ev.getAction() &
                            MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // If the tracked finger lifts, tracking moves to pointer index 1 when
                        // index 0 lifted, otherwise to index 0.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchX = ev.getX(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    invalidate();
                    break;

                    // pressedThumb is kept, so later moves still go to the same thumb once they
                    // pass the slop check.
                    case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;

                        setPressed(false);
                    }
                    invalidate();
                    break;
            };
            // Consumes every event while enabled so that the rest of the gesture arrives here.
            return true;
        }

        return false;
    }

    /**
     * Converts the tracked pointer's x into a clamped fraction and stores it on the pressed thumb,
     * or in progress when none is pressed. The minimum and maximum are set independently, so one
     * thumb can pass the other.
     */
    private final void moveThumb(MotionEvent ev)
    {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        float x = ev.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            setMinValue(xToFraction(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setMaxValue(xToFraction(x));
        } else {
            progress = Math.max(0, Math.min(1, Math.min(xToFraction(x), 1)));


        }
    }

    private void disallowParentIntercept()
    {
        if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Width is the spec size, or 200 px when unspecified. Height is the thumb bitmap height,
     * capped by any spec size: a 60 px thumb under a 40 px limit gives 40.
     */
    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = 200;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = thumbLeft.getHeight();

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }
    @Override
    protected final synchronized void onDraw(Canvas canvas)
    {



        super.onDraw(canvas);
        try {

        // Copies the waveform buffer scaled to the whole view; any exception here is swallowed so
        // the track still draws.
        if (bufferBitmap!=null) {

            srcRect.set(0, 0, bufferBitmap.getWidth()-1, bufferBitmap.getHeight()-1);
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bufferBitmap, srcRect, dstRect, null);
        }
        } catch (Exception e) {e.printStackTrace();};


        trackRect.set(trackInset, 0.5f * (getHeight() - trackHeight),getWidth() - trackInset,
                0.5f * (getHeight() + trackHeight));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        try {
            // Fills from the minimum thumb to the marker: width 500, minimum 0.2 and play 0.6 give
            // x 100 to 300 at full height.
            trackRect.set(fractionToX(selectedMinValue),0,fractionToX(playPosition), getHeight());
            paint.setColor(COLOR_TRACK);
            canvas.drawRect(trackRect, paint);
            paint.setColor(COLOR_WHITE);
            // The marker is a white bar one tenth of the view height wide, e.g. 8 px on an 80 px
            // view.
            trackRect.set(fractionToX(playPosition),0,fractionToX(playPosition)+0.1f*getHeight(), getHeight());

            canvas.drawRect(trackRect, paint);

        } catch (Exception e)  {e.printStackTrace();};
        // Runs only while bitmapInitialized is false, so the buffer takes the view's size at that
        // draw; a later resize keeps the old buffer, which the copy above scales.
        if (!bitmapInitialized) {
            bitmapInitialized=true;

            try {
                if (bufferBitmap != null) {
                    bufferBitmap.recycle();
                    bufferBitmap = null;
                }

                if (bufferCanvas!=null) {

                    bufferCanvas = null;

                    }
            }
            catch (Exception e) {e.printStackTrace();};

            try {
            // ARGB_8888 uses 4 bytes per pixel; a zero-sized view makes createBitmap throw, which
            // is caught.
            bufferBitmap = Bitmap.createBitmap(this.getWidth(),this.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
            } catch (Exception e) {e.printStackTrace();};

            // ffmpeg runs off the UI thread so drawing is not blocked. The thread paints
            // bufferCanvas directly and uses postInvalidate to request the redraw from the UI
            // thread.
            waveformThread = new Thread () {
                @Override
                public void run() {

                    try {
                    // The fixed file name is shared by every instance. A stale copy is deleted
                    // first, so a file found afterwards came from this run.
                    waveformPath = ConverterState.tmpDir + "waveformplay.png";
                    File staleWaveformFile = new File(waveformPath);
                    if (staleWaveformFile.exists()) staleWaveformFile.delete();
                    List<String> cmd = new ArrayList<String>();
                    // This uses a fixed absolute path under the app's data directory rather than
                    // ConverterState.ffmpegPath.
                    cmd.add("/data/data/com.dralatro.formatfactort/files/ffmpeg");
                    cmd.add("-i");
                    cmd.add(mediaPath);
                    cmd.add("-filter_complex");
                    // showwavespic renders the whole audio as one 800 by 120 white-on-transparent
                    // picture, and -frames:v 1 writes that single frame.
                    cmd.add("showwavespic=s=800x120:colors=#FFFFFF");
                    cmd.add("-frames:v");
                    cmd.add("1");
                    cmd.add("-y");
                    cmd.add(waveformPath);
                    Process waveformProc = Runtime.getRuntime().exec(MediaUtils.toStringArray(cmd));

                    String buflog = "";
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(waveformProc.getErrorStream()));

                    String line = stdError.readLine();

                    // The loop ends at end of stream or at the "muxing overhead" summary line.
                    while (line != null)
                    {
                        Log.d("WaveForm generator",line);
                        line = stdError.readLine();

                        buflog = buflog + line + "|\n";
                        try
                        {

                            String overhead = MediaUtils.substringBetween(line,"muxing overhead","%");
                            if(overhead.length()>0) break;
                            if (line.contains("muxing overhead")) break;
                        }
                        catch(Exception e){}

                    }
                    // Also closes the process's stdin, stdout and stderr.
                    waveformProc.destroy();

                    File waveformFile = new File(waveformPath);
                    if (waveformFile.exists()) {
                        waveformLoaded = true;

                        if (waveformMode==1) {
                            // The band covers the bottom third: on a 90 px view it runs from y 60
                            // to 90.
                            RectF waveformBand = new RectF(0,getHeight()-getHeight()/3,getWidth(), getHeight());
                            paint.setColor(RangeSeekBar.COLOR_DIM);
                            bufferCanvas.drawRect(waveformBand, paint);

                            // The image is one thumb width narrower than the view and shifted by
                            // half a thumb, e.g. width 500 and thumb 40 give 460 px starting at x
                            // 20.
                            int initialPadding = (int) thumbWidth;
                            File imgFile = new File(waveformPath);
                            if (imgFile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();

                                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                                bufferCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap,getWidth()-initialPadding,getHeight()/3,true),initialPadding/2,getHeight()-getHeight()/3,paint);
                                bitmap.recycle();
                            }
                        } else {
                            File imgFile = new File(waveformPath);
                            if (imgFile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();

                                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                bufferCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap,getWidth(),getHeight(),true),0,0,paint);
                                bitmap.recycle();
                            }

                        }

                    } else waveformLoaded = true;
                    // Called even when no image was made, so the dim band or the cleared buffer
                    // still shows.
                    postInvalidate();

                    File drawnWaveformFile = new File(waveformPath);
                    // The image is removed once it has been painted into the buffer.
                    drawnWaveformFile.delete();

                    } catch (Exception e) {e.printStackTrace();}
                }
            };
            waveformThread.start();

        };

    }


    /**
     * Only the two thumb fractions are saved; progress and playPosition start over after a
     * restore.
     */
    @Override
    protected final Parcelable onSaveInstanceState()
    {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", selectedMinValue);
        bundle.putDouble("MAX", selectedMaxValue);
        return bundle;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable parcel)
    {
        // The cast expects the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        selectedMinValue = bundle.getDouble("MIN");
        selectedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * Width 400, fraction 0.5 and a 40 px thumb give a hit zone from x 180 to 220.
     */
    private boolean isTouchNearThumb(float touchX, double fraction)
    {
        return (Math.abs(touchX - fractionToX(fraction)) <= halfThumbWidth);
    }

    private Number getMinValue() {
        return toNumber(selectedMinValue);
    }

    private Number getMaxValue() {
        return toNumber(selectedMaxValue);
    };

    /**
     * Clamps into 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
     */
    public final void setMinValue(double value)
    {
        selectedMinValue = Math.max(0, Math.min(1, Math.min(value, 1)));
        invalidate();
    }

    public final void setMaxValue(double value)
    {
        // Clamps the same way as setMinValue.
        selectedMaxValue = Math.max(0, Math.min(1, Math.max(value, 0)));
        invalidate();
    }

    /**
     * Linear interpolation: an Integer range 0 to 3000 at 0.25 gives 750. The integral types
     * truncate toward zero, so 33.33 becomes 33.
     */
    private Number toNumber(double value) {
        switch (numberType) {
            case LONG:
                return new Long((long) (absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value));
            case DOUBLE:
                return new Double(absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value);
            case INTEGER:
                return new Integer((int) (absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value));
            case FLOAT:
                return new Float(absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value);
            case SHORT:
                return
                        new Short((short) (absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value));
            case BYTE:
                return
                        new Byte((byte) (absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value));
            case BIG_DECIMAL:
                return
                        new BigDecimal(absoluteMinValue
                                + (absoluteMaxValue - absoluteMinValue) * value);
        }
        throw new InstantiationError("can't convert " + numberType + " to a Number object");
    }

    /**
     * Inverse of toNumber without clamping: 750 gives 0.25 but 4000 gives 1.333. An empty range
     * returns 0 instead of dividing by zero.
     */
    public final double toFraction(Number value)
    {
        if (0 == absoluteMaxValue - absoluteMinValue) {
            return 0.0;
        }
        return (value.doubleValue() - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Uses the full view width with no inset, matching xToFraction.
     */
    private float fractionToX(double fraction)
    {
        return (float) (getWidth() * fraction);
    }

    /**
     * Clamps to 0..1; before layout the width is 0 and every x maps to 0.
     */
    private double xToFraction(float x)
    {
        int width = getWidth();
        if (width > 0) {
            return Math.min(1, Math.max(0, x / width));
        } else {
            return 0;
        }
    }

/**
 * Which thumb a touch has grabbed; null in pressedThumb means neither.
 */
enum Thumb
{
    MIN, MAX;
}


enum NumberType
{LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Checks the exact boxed class. A null argument fails every test and then throws
     * NullPointerException on getClass.
     */
    public static NumberType typeOf(Number number)
    {
        if (number instanceof Long) {
            return LONG;
        } else if (number instanceof Double) {
            return DOUBLE;
        } else if (number instanceof Integer) {
            return INTEGER;
        } else if (number instanceof Float) {
            return FLOAT;
        } else if (number instanceof Short) {
            return SHORT;
        } else if (number instanceof Byte) {
            return BYTE;
        } else if (number instanceof BigDecimal) {
            return BIG_DECIMAL;
        } else {
            throw new IllegalArgumentException("Number class '" + number.getClass().getName()
                    + "' is not supported");

        }
    }
}


    /**
     * Receives the minimum and maximum as caller values of the same Number subclass as the
     * constructor's minimum.
     */
    public interface ReleaseListener {
            void onRangeChanged (Object min, Object max);
    }

    /**
     * Receives progress as a caller value each time a touch away from the thumbs moves it.
     */
    public interface ValueChangeListener {
            void onValueChanged (Object value);
    }
}
