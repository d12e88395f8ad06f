/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper, not served on
 * Maven Central). An ImageView, inflatable from XML, that shows a bitmap and keeps a crop
 * rectangle in bitmap pixels; a drag inside the rectangle moves it, a drag from a corner resizes
 * it. Only the members the app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView and draws the crop frame itself, whereas the library's CropImageView is a
 * FrameLayout that holds an ImageView and a separate crop overlay view.
 */
public class CropImageView extends ImageView {

    private static final int MIN_SIZE = 8;

    private Bitmap bitmap;
    /** In bitmap pixels; null while no bitmap is shown. */
    private Rect cropRect;
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();

    /** 0 none, 1 move, 2 left-top, 3 right-top, 4 left-bottom, 5 right-bottom. */
    private int dragMode = 0;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
        shadePaint.setColor(0x88000000);
    }

    /** A new bitmap of another size resets the crop rectangle to the whole image. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        boolean sameSize = bitmap != null && bm != null
                && bitmap.getWidth() == bm.getWidth() && bitmap.getHeight() == bm.getHeight();
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm == null) {
            cropRect = null;
        } else if (!sameSize || cropRect == null) {
            cropRect = defaultRect();
        }
        invalidate();
    }

    /** A copy of the crop rectangle in bitmap pixels, or null while no bitmap is shown. */
    public Rect getCropRect() {
        return cropRect == null ? null : new Rect(cropRect);
    }

    /** Kept inside the bitmap; null puts back the default rectangle. */
    public void setCropRect(Rect rect) {
        if (bitmap == null) {
            return;
        }
        if (rect == null) {
            cropRect = defaultRect();
        } else {
            Rect r = new Rect(rect);
            if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
                r = defaultRect();
            }
            cropRect = r;
        }
        invalidate();
    }

    /** Fixes the ratio; the rectangle becomes the largest one of that ratio centred in it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
        if (cropRect != null) {
            cropRect = fitRatio(cropRect);
            invalidate();
        }
    }

    public void clearAspectRatio() {
        this.fixedAspectRatio = false;
    }

    private Rect defaultRect() {
        Rect full = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return fixedAspectRatio ? fitRatio(full) : full;
    }

    private Rect fitRatio(Rect r) {
        int w = r.width();
        int h = (int) ((long) w * aspectRatioY / aspectRatioX);
        if (h > r.height()) {
            h = r.height();
            w = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        int left = r.centerX() - w / 2;
        int top = r.centerY() - h / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** View coordinates to bitmap pixels, through the ImageView's image matrix. */
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] pt = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(pt);
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect == null) {
            return super.onTouchEvent(event);
        }
        float[] p = toBitmap(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] q = toBitmap(event.getX() + 48f, event.getY());
                float reach = Math.abs(q[0] - p[0]);
                dragMode = 0;
                // Only the four corners and the inside of the rectangle start a drag here, while
                // the library also lets each edge be dragged on its own.
                if (near(p, cropRect.left, cropRect.top, reach)) dragMode = 2;
                else if (near(p, cropRect.right, cropRect.top, reach)) dragMode = 3;
                else if (near(p, cropRect.left, cropRect.bottom, reach)) dragMode = 4;
                else if (near(p, cropRect.right, cropRect.bottom, reach)) dragMode = 5;
                else if (cropRect.contains((int) p[0], (int) p[1])) dragMode = 1;
                lastX = p[0];
                lastY = p[1];
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    return false;
                }
                drag(Math.round(p[0] - lastX), Math.round(p[1] - lastY));
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            default:
                dragMode = 0;
                return true;
        }
    }

    private static boolean near(float[] p, int x, int y, float reach) {
        return Math.abs(p[0] - x) <= reach && Math.abs(p[1] - y) <= reach;
    }

    private void drag(int dx, int dy) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect r = new Rect(cropRect);
        if (dragMode == 1) {
            dx = Math.max(-r.left, Math.min(dx, bw - r.right));
            dy = Math.max(-r.top, Math.min(dy, bh - r.bottom));
            r.offset(dx, dy);
        } else {
            if (dragMode == 2 || dragMode == 4) r.left = Math.max(0, Math.min(r.left + dx, r.right - MIN_SIZE));
            else r.right = Math.min(bw, Math.max(r.right + dx, r.left + MIN_SIZE));
            if (dragMode == 2 || dragMode == 3) r.top = Math.max(0, Math.min(r.top + dy, r.bottom - MIN_SIZE));
            else r.bottom = Math.min(bh, Math.max(r.bottom + dy, r.top + MIN_SIZE));
            if (fixedAspectRatio) {
                // the height follows the width; the fixed corner stays where it was
                int h = (int) ((long) r.width() * aspectRatioY / aspectRatioX);
                if (dragMode == 2 || dragMode == 3) r.top = r.bottom - h;
                else r.bottom = r.top + h;
                if (r.top < 0 || r.bottom > bh) {
                    return;
                }
            }
        }
        cropRect = r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect == null) {
            return;
        }
        RectF shown = new RectF(cropRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(shown);
        getImageMatrix().mapRect(image);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
        canvas.restore();
    }
}
