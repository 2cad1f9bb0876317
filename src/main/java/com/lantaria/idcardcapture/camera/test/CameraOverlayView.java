/*
 * Keeps an offscreen ARGB bitmap the size of the view and hands out a Canvas that draws into it,
 * then copies that bitmap onto the screen on each draw. Callers get the canvas, clear it,
 * optionally set a matrix, draw, and call invalidateOverlay to show the result. The bitmap and
 * canvas are rebuilt on layout and released on detach, so the canvas is null before the first
 * sized layout and after detach.
 */
package com.lantaria.idcardcapture.camera.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

/**
 * CameraOverlayView
 * Use for let the zoom matrix apply to overlay elements.
 */
public class CameraOverlayView extends View {

    /**
     * Draws only into mCanvasBitmap; both are created and released together.
     */
    private Canvas mCanvas;
    private Matrix mMatrix;
    private Bitmap mCanvasBitmap;

    public CameraOverlayView(Context context) {
        super(context);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCanvas != null) {
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mCanvasBitmap == null) {
            // Recreate the backing bitmap and canvas to match the new size, or after detach
            if (mCanvas != null) {
                mCanvas.setBitmap(null);
                mCanvas = null;
            }
            if (mCanvasBitmap != null) {
                mCanvasBitmap.recycle();
                mCanvasBitmap = null;
            }
            int width = right - left;
            // A zero or negative width or height leaves both fields null, so getOverlayCanvas
            // returns null and setMatrix does nothing until a later layout gives a real size.
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    // For example, a 1080 by 1920 view takes 1080 × 1920 × 4 = 8,294,400 bytes,
                    // since ARGB_8888 uses four bytes per pixel.
                    mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
            }
            if (mCanvasBitmap != null) {
                mCanvas = new Canvas(mCanvasBitmap);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
            // The bitmap is drawn at the origin, so the matrix affects only strokes already drawn
            // into it, not this copy.
            canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
        }
    }

    /**
     * The matrix changes only drawing done afterwards through the overlay canvas.
     */
    public void setMatrix(Matrix matrix) {
        if (mCanvas != null) {
            mMatrix = matrix;
            mCanvas.setMatrix(matrix);
        }
    }

    public void invalidateOverlay() {
        invalidate();
    }

    public Canvas getOverlayCanvas() {
        return mCanvas;
    }

    public void clearOverlayCanvas() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public Matrix getCanvasMatrix() {
        return mMatrix;
    }
}
