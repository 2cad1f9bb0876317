/*
 * Keeps an offscreen bitmap the size of the view, hands callers a Canvas over it for drawing
 * overlay graphics with an optional transform, and copies that bitmap to the screen on each draw.
 * Layout creates the bitmap and canvas and detaching frees them, so callers draw only between the
 * two and then ask for a redraw.
 */
package com.rallelix.selvyimageprocessing.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

class CameraOverlayView extends View {
    private Bitmap mCanvasBitmap;
    private Canvas mCanvas;
    private Matrix mMatrix;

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
            // Unhooks the canvas before the bitmap it draws into is recycled.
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
        // Rebuilds when the bounds change or no canvas exists yet. A 1080x1920 view gets a
        // 1080x1920 ARGB_8888 bitmap of about 8.3 MB; a zero width or height leaves both null.
        if (changed || mCanvas == null) {
            if (mCanvas != null) {
                mCanvas.setBitmap(null);
                mCanvas = null;
            }
            if (mCanvasBitmap != null) {
                mCanvasBitmap.recycle();
                mCanvasBitmap = null;
            }
            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
            }
            if (mCanvasBitmap != null) {
                mCanvas = new Canvas(mCanvasBitmap);
                // Reapplies the stored transform so it survives a rebuild.
                mCanvas.setMatrix(mMatrix);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
            // Drawn untransformed at the origin, since the matrix was already applied when callers
            // drew into the offscreen canvas.
            canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
        }
    }

    public void setMatrix(Matrix matrix) {
        // Before layout has made a canvas, the call stores nothing.
        if (mCanvas != null) {
            mMatrix = matrix;
            mCanvas.setMatrix(matrix);
        }
    }

    public void invalidateOverlay() {
        // Drawing into the overlay canvas does not redraw the view by itself; this schedules
        // onDraw.
        invalidate();
    }

    public Canvas getOverlayCanvas() {
        return mCanvas;
    }

    public void clearOverlayCanvas() {
        // Needs the canvas from layout, or this throws NullPointerException.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public Matrix getCanvasMatrix() {
        return mMatrix;
    }
}
