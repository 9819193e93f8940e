package ch.dravitor.mobile.android.ui.gesture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a photo that can be moved with one finger and zoomed with two, always covering the crop
 * rectangle. CropButtonListener maps cropRect back to the original bitmap through matrix, bitmap
 * and displayedImage.
 */
public class CropView extends View {

    /** Scale and translation of displayedImage on the view. */
    public Matrix matrix = new Matrix();
    /** The photo at full resolution. */
    public Bitmap bitmap;
    /** The photo scaled down to the view width, as drawn. */
    public Bitmap displayedImage;
    /** The crop area in view coordinates. */
    public Rect cropRect = new Rect();

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final ScaleGestureDetector scaleDetector;
    public float minScale = 1f;
    public float lastX;
    public float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float current = getScale();
                // Never zoom out so far that the image no longer covers the crop area.
                if (current * factor < minScale) {
                    factor = minScale / current;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCropCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setCropBounds(Rect bounds) {
        boolean changed = !cropRect.equals(bounds);
        cropRect.set(bounds);
        if (changed && displayedImage != null) {
            resetMatrix();
        }
    }

    /**
     * Setting the same bitmap again keeps the current position and zoom.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap == this.bitmap) {
            return;
        }
        this.bitmap = bitmap;
        int width = getWidth() > 0 ? Math.min(getWidth(), bitmap.getWidth()) : bitmap.getWidth();
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        displayedImage = width == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        resetMatrix();
    }

    /**
     * Scales the image to just cover the crop area and centres it there.
     */
    public final void resetMatrix() {
        float width = displayedImage.getWidth();
        float height = displayedImage.getHeight();
        minScale = Math.max(cropRect.width() / width, cropRect.height() / height);
        if (minScale <= 0) {
            minScale = 1f;
        }
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(cropRect.centerX() - width * minScale / 2f, cropRect.centerY() - height * minScale / 2f);
        keepCropCovered();
        invalidate();
    }

    public final float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so that no part of the crop area lies outside it.
     */
    public final void keepCropCovered() {
        if (displayedImage == null) {
            return;
        }
        RectF image = new RectF(0, 0, displayedImage.getWidth(), displayedImage.getHeight());
        matrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (displayedImage == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCropCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the move from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayedImage != null) {
            canvas.drawBitmap(displayedImage, matrix, paint);
        }
    }
}
