/*
 * Shows an image scaled to fit inside the view and lets the user mark a region to crop. The region
 * can be a rectangle, the whole image, a freehand lasso, or a four-corner quadrangle with
 * draggable corners. Each shape is kept twice: once in image pixel coordinates, which are used to
 * cut the bitmap, and once in screen coordinates, which are used to draw and hit-test. mBaseMatrix
 * maps the first to the second through its scale and translation entries. matrixTuning clamps that
 * matrix, copies it to mCompMatrix and re-projects every stored shape, so it runs after each
 * matrix change. onTouchEvent builds or edits the shape, onDraw darkens what lies outside it, and
 * getCroppedBitmap cuts the image-space shape out of the drawable's bitmap.
 */
package com.rallelix.selvyimageprocessing.imagecrop.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Simple extension of ImageView to allow image cropping.
 */
public class ImageCropView extends ImageView {

    /**
     * Selects which shape the user edits; set through setCropMode, where NONE means no shape and
     * touches only move the image.
     */
    public enum CROP_MODE {
        NONE, RECT, RECT_ENTIRE, LASSO, QUADRANGLE
    }

    /**
     * Gesture state chosen on ACTION_DOWN, read by ACTION_MOVE and ACTION_UP, and set back to NONE
     * when a finger lifts.
     */
    public enum TOUCH_STATE {
        NONE, DRAG_IMAGE, DRAW_LASSO, DRAG_QUAD_GUIDE
    }

    /**
     * Labels matrixTuning uses to record which image side it fits to the view.
     */
    private final static int WIDTH = 0, HEIGHT = 1;
    /**
     * In dp; init converts it to pixels into mRegionBorderSize, which sizes the handles, the touch
     * slop around them and the corner padding.
     */
    private static final float REGION_BORDER_SIZE = 12;
    private static final float REGION_PAINT_BORDER_SIZE = 2.25f;
    private Context mContext;
    private Drawable mDrawable;
    /**
     * Largest scale matrixTuning accepts; a larger one is replaced by the scale and translation
     * last stored in mCompMatrix.
     */
    private float MAX_SCALE_FACT = 3f;

    private TOUCH_STATE mTouchMode = TOUCH_STATE.NONE;
    private CROP_MODE mCropMode = CROP_MODE.NONE;

    // image transform matrices (view control)
    private Matrix mBaseMatrix, mSavedMatrix;
    /**
     * Copy of mBaseMatrix taken at the end of each matrixTuning call; callers show it with
     * setImageMatrix, and it is the fallback when the scale passes MAX_SCALE_FACT.
     */
    protected Matrix mCompMatrix;       // view control
    /**
     * Screen point where the current gesture began; DRAG_QUAD_GUIDE moves it to each new finger
     * position so a corner moves by per-event deltas, and the lasso closing test compares against
     * it.
     */
    private PointF mStartP = new PointF();
    private PointF mLastP = new PointF();
    /**
     * Distance between the first two pointers, measured when a second finger goes down.
     */
    private float mOldDist = 1f;

    /**
     * mInCropPaint outlines the rectangle, mInCropLassoPaint outlines the lasso and the
     * quadrangle, mOutCropPaint darkens outside the shape, and mGuidePaint fills the handles.
     */
    private Paint mInCropPaint = new Paint();
    private Paint mInCropLassoPaint = new Paint();
    private Paint mOutCropPaint = new Paint();
    private Paint mGuidePaint = new Paint();

    // Path for creating lasso(polygon) crop rectangle region
    private Path mPath = new Path();

    // Bounding rectangle info for image shown on screen
    private RectF mImagePosRect = new RectF();

    // Bounding rectangle info for region to be crop (original)
    private RectF mCropRect = null;

    // Bounding rectangle info for region to be crop (screen)
    private RectF mDrawRect = null;

    // Guide bounding rectangle info for manipulating crop range (screen)
    private RectF[] mGuideRects = new RectF[8];

    /**
     * Pixel sizes derived from the dp constants, computed once in init.
     */
    private float mRegionBorderSize;
    private float mRegionPaintBorderSize;

    // Points of lasso shape for crop region (original)
    private ArrayList<PointF> mCropPoints = null;

    // Points of lasso shape for drawing region (screen)
    private ArrayList<PointF> mDrawPoints = null;
    /**
     * True between the ACTION_DOWN that starts a lasso and the ACTION_UP that closes it; while it
     * is true, onDraw draws only the stroke and does not darken the outside.
     */
    private boolean mIsLassoCropping = false;

    // Corner points of quadrangle crop region (original)
    private PointF[] mQuadCropPoints = null;

    // Corner points of quadrangle crop region (screen)
    private PointF[] mQuadDrawPoints = null;

    // Guide bounding rectangle info for manipulating crop range (screen)
    private RectF[] mQuadGuideRects = new RectF[4];

    // Index of selected guide rectangle
    private int mSelectedQuadGuideIdx = -1;

    // padding information
    private int mPaddingWidth, mPaddingHeight;

    // Crop mainView's touchable or not setting
    private boolean mIsTouchable = true;

    /**
     * Sort by value of y-coordinate
     */
    private static final Comparator<PointF> yCoordComparator = new Comparator<PointF>() {
        // Orders by ascending y; equal y values return -1 rather than 0, so ties keep no set
        // order.
        @Override
        public int compare(PointF p1, PointF p2) {
            if(p1.y > p2.y) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * Every constructor ends in init, which creates the matrices and paints before any layout or
     * image call reaches them.
     */
    public ImageCropView(Context context) {
        super(context);
        init(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs only when the size or position changed: it refits the image to the new size, snapshots
     * the fitted matrix and applies the tuned copy. initImgPos returns early while the view has
     * zero size, so for an image set before layout this is where the first fit happens.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {
            initImgPos();

            mSavedMatrix.set(mBaseMatrix);
            matrixTuning(mBaseMatrix);
            setImageMatrix(mCompMatrix);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Each image setter refits the new drawable at once; if the view has no size yet, the fit
        // waits for onLayout.
        super.setImageURI(uri);
        initImgPos();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initImgPos();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initImgPos();
    }

    /*
     *  Redraw canvas
     *  For example, Shadow and border of LASSO area
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i;

        // Rectangle modes: darken the image outside mDrawRect by clipping the rectangle out, then
        // draw its outline and the eight handles.
        if(mCropMode == CROP_MODE.RECT || mCropMode == CROP_MODE.RECT_ENTIRE) {
            if(mDrawRect != null) {
                mPath.reset();
                mPath.addRect(mDrawRect, Path.Direction.CW);
                canvas.save();
                // Region.Op.DIFFERENCE keeps only what lies outside mPath, so the darkening rect
                // leaves the crop area untouched; save and restore stop the clip from reaching the
                // later draws.
                canvas.clipPath(mPath, Region.Op.DIFFERENCE);
                canvas.drawRect(mImagePosRect, mOutCropPaint);
                canvas.restore();
                canvas.drawRect(mDrawRect, mInCropPaint);
                for(i = 0; i < mGuideRects.length; i++) {
                    canvas.drawRect(mGuideRects[i], mGuidePaint);
                }
            }
        } else if(mCropMode == CROP_MODE.LASSO) {
            // Nothing is drawn until a stroke has started, since mCropPoints stays null until
            // then.
            if(mCropPoints != null) {
                mPath.reset();

                PointF point1 = null;
                PointF point2 = null;
                // Walks the screen points two at a time. Index 0 starts the path. Each even index
                // i that has a follower adds a quadratic curve with point i as control and point
                // i+1 as end. A final even index with no follower adds a straight line. For five
                // points p0..p4 this gives moveTo p0, quadTo(p2, p3), lineTo p4.
                for(i=0;i< mDrawPoints.size();i+=2) {
                    point1 = mDrawPoints.get(i);
                    if(i == 0) { //start
                        mPath.moveTo(point1.x, point1.y);
                    } else {
                        if(i < mDrawPoints.size() - 1) { //mid
                            point2 = mDrawPoints.get(i + 1);
                            mPath.quadTo(point1.x, point1.y, point2.x, point2.y);
                        } else { //end
                            mPath.lineTo(point1.x, point1.y);
                        }
                    }
                }

                // Darkening waits until the stroke is closed, so the clip uses the finished
                // outline.
                if(!mIsLassoCropping) {
                    canvas.save();
                    canvas.clipPath(mPath, Region.Op.DIFFERENCE);
                    canvas.drawRect(mImagePosRect, mOutCropPaint);
                    canvas.restore();
                }
                canvas.drawPath(mPath, mInCropLassoPaint);
            }
        } else if(mCropMode == CROP_MODE.QUADRANGLE) {
            if(mQuadDrawPoints != null) {
                mPath.reset();

                // Corners are joined in array order; ACTION_UP reorders the array to start at the
                // top-left corner.
                mPath.moveTo(mQuadDrawPoints[0].x, mQuadDrawPoints[0].y);
                mPath.lineTo(mQuadDrawPoints[1].x, mQuadDrawPoints[1].y);
                mPath.lineTo(mQuadDrawPoints[2].x, mQuadDrawPoints[2].y);
                mPath.lineTo(mQuadDrawPoints[3].x, mQuadDrawPoints[3].y);
                mPath.lineTo(mQuadDrawPoints[0].x, mQuadDrawPoints[0].y);

                canvas.save();
                canvas.clipPath(mPath, Region.Op.DIFFERENCE);
                canvas.drawRect(mImagePosRect, mOutCropPaint);
                canvas.restore();
                canvas.drawPath(mPath, mInCropLassoPaint);

                // Each handle is a circle of radius mRegionBorderSize centred on a corner,
                // matching the squares of side twice that size built by setQuadGuideRect.
                for(i=0;i<4;i++) {
                    canvas.drawCircle(mQuadGuideRects[i].centerX(),
                            mQuadGuideRects[i].centerY(),
                            mQuadGuideRects[i].width() / 2f,
                            mGuidePaint);
                }
            }
        }
    }

    /**
     * When false, onTouchEvent consumes every event without changing anything.
     */
    public void setTouchable(boolean touchable) {
        mIsTouchable = touchable;
    }

    /*
     *  Touch event handler
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mIsTouchable == false) {
            // Still returns true, so the view keeps receiving the gesture while ignoring it.
            return true;
        }

        PointF curPoint = new PointF(event.getX(), event.getY());
        PointF cropPoint;
        // Snapshot of mBaseMatrix as it stands before this event. Every screen-to-image conversion
        // below uses image = (screen - translation) / scale; for example, translation 40 and scale
        // 0.5 turn screen x 140 into image x 200.
        float[] coeffMatrix = new float[9];

        mBaseMatrix.getValues(coeffMatrix);
        int action = event.getAction();

        switch(action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // mDrawRect is set in the rectangle modes and in LASSO (by addDrawRect), but it
                // stays null in NONE and QUADRANGLE, which take the else branch.
                if(mDrawRect != null) {
                    RectF tightRect = null;
                    RectF looseRect = null;
                    if(mCropMode == CROP_MODE.RECT || mCropMode == CROP_MODE.RECT_ENTIRE) {
                        tightRect = new RectF(mDrawRect.left + (mRegionBorderSize*2),
                                mDrawRect.top + (mRegionBorderSize*2),
                                mDrawRect.right - (mRegionBorderSize*2),
                                mDrawRect.bottom - (mRegionBorderSize*2));
                        looseRect = new RectF(mDrawRect.left - (mRegionBorderSize*2),
                                mDrawRect.top - (mRegionBorderSize*2),
                                mDrawRect.right + (mRegionBorderSize*2),
                                mDrawRect.bottom + (mRegionBorderSize*2));
                    } else if(mCropMode == CROP_MODE.LASSO) {
                        tightRect = new RectF(mDrawRect);
                    }

                    // A touch within twice the border width of the crop rectangle is consumed
                    // without starting an image drag, so both the shape and the image stay put;
                    // touches farther out fall through to the drag below.
                    if((mCropMode == CROP_MODE.RECT || mCropMode == CROP_MODE.RECT_ENTIRE) && looseRect != null && looseRect.contains(curPoint.x, curPoint.y)) {
                        mTouchMode = TOUCH_STATE.NONE;
                        mStartP.set(curPoint.x, curPoint.y);
                        break;
                    } else if(mCropMode == CROP_MODE.LASSO) {
                        // A new lasso can start only while none exists; after one is closed,
                        // touches drag the image until the mode is reset.
                        if(mCropPoints == null) {
                            // A touch outside the shown image bounds does nothing, not even an
                            // image drag.
                            if(curPoint.x < coeffMatrix[Matrix.MTRANS_X] ||
                                    curPoint.y < coeffMatrix[Matrix.MTRANS_Y] ||
                                    curPoint.x > coeffMatrix[Matrix.MTRANS_X] + mImagePosRect.width() ||
                                    curPoint.y > coeffMatrix[Matrix.MTRANS_Y] + mImagePosRect.height()) {
                                break;
                            }

                            mTouchMode = TOUCH_STATE.DRAW_LASSO;
                            cropPoint = new PointF(
                                    (curPoint.x - coeffMatrix[Matrix.MTRANS_X]) / coeffMatrix[Matrix.MSCALE_X],
                                    (curPoint.y - coeffMatrix[Matrix.MTRANS_Y]) / coeffMatrix[Matrix.MSCALE_Y]
                            );

                            // The two lists are parallel: index i of mCropPoints (image space) and
                            // index i of mDrawPoints (screen space) are the same point, which
                            // matrixTuning relies on when re-projecting.
                            mCropPoints = new ArrayList<>();
                            mCropPoints.add(cropPoint);

                            mDrawPoints = new ArrayList<>();
                            mDrawPoints.add(curPoint);

                            mStartP.set(curPoint.x, curPoint.y);

                            mIsLassoCropping = true;
                            break;
                        }
                    }
                } else {  // Touch event for QUADRANGLE mode
                    if(mCropMode == CROP_MODE.QUADRANGLE) {
                        Path path = new Path();
                        RectF rect = null;
                        RectF[] quadRects = new RectF[4];

                        // A touch within twice the border width of a corner, on both axes, selects
                        // that corner for dragging. The first match in array order wins, and the
                        // image drag below is skipped.
                        for(int i=0;i<4;i++) {
                            quadRects[i] = new RectF(
                                    mQuadDrawPoints[i].x - mRegionBorderSize*2,
                                    mQuadDrawPoints[i].y - mRegionBorderSize*2,
                                    mQuadDrawPoints[i].x + mRegionBorderSize*2,
                                    mQuadDrawPoints[i].y + mRegionBorderSize*2);
                            if(quadRects[i].contains(curPoint.x, curPoint.y)) {
                                mTouchMode = TOUCH_STATE.DRAG_QUAD_GUIDE;
                                mSelectedQuadGuideIdx = i;
                                mStartP.set(curPoint.x, curPoint.y);
                                return true;
                            }
                        }

                        for(int i=0;i<4;i++) {
                            if(i == 0) {
                                path.moveTo(mQuadDrawPoints[i].x, mQuadDrawPoints[i].y);
                            } else {
                                path.lineTo(mQuadDrawPoints[i].x, mQuadDrawPoints[i].y);
                            }
                        }
                        path.lineTo(mQuadDrawPoints[0].x, mQuadDrawPoints[0].y);

                        rect = new RectF();
                        path.computeBounds(rect, true);
                        rect.offset(mRegionBorderSize*2, mRegionBorderSize*2);
                    }
                }

                // Default for every touch not handled above: start dragging the image from a
                // snapshot of the current matrix.
                mSavedMatrix.set(mBaseMatrix);
                mStartP.set(curPoint.x, curPoint.y);
                mTouchMode = TOUCH_STATE.DRAG_IMAGE;

                matrixTuning(mBaseMatrix);
                setImageMatrix(mCompMatrix);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the finger spacing and a matrix snapshot are taken here; a spacing of 10 px
                // or less leaves the snapshot as it was.
                mOldDist = spacing(event);

                if (mOldDist > 10f) {
                    mSavedMatrix.set(mBaseMatrix);
                }

                matrixTuning(mBaseMatrix);
                setImageMatrix(mCompMatrix);
                break;

            case MotionEvent.ACTION_MOVE: {
                // Finger movement since mStartP, converted to image pixels; only DRAG_QUAD_GUIDE
                // uses it. At scale 2, a 30 px screen move becomes 15 image px.
                float dx = (curPoint.x - mStartP.x) / coeffMatrix[Matrix.MSCALE_X];
                float dy = (curPoint.y - mStartP.y) / coeffMatrix[Matrix.MSCALE_Y];

                switch(mTouchMode) {
                    case DRAG_IMAGE:
                        // The translation is applied to the snapshot taken on ACTION_DOWN rather
                        // than accumulated, so each move places the image by the total distance;
                        // matrixTuning then clamps it to the view.
                        mBaseMatrix.set(mSavedMatrix);
                        mBaseMatrix.postTranslate(curPoint.x - mStartP.x, curPoint.y - mStartP.y);

                        matrixTuning(mBaseMatrix);
                        setImageMatrix(mCompMatrix);
                        break;

                    case DRAW_LASSO:
                        // Points outside the shown image are pulled onto its edge, so every stored
                        // crop point lies between 0 and the image's intrinsic size.
                        if (curPoint.x < coeffMatrix[Matrix.MTRANS_X]) {
                            curPoint.x = coeffMatrix[Matrix.MTRANS_X];
                        }
                        if (curPoint.y < coeffMatrix[Matrix.MTRANS_Y]) {
                            curPoint.y = coeffMatrix[Matrix.MTRANS_Y];
                        }
                        if (curPoint.x > (coeffMatrix[Matrix.MTRANS_X] + mImagePosRect.width())) {
                            curPoint.x = (coeffMatrix[Matrix.MTRANS_X] + mImagePosRect.width());
                        }
                        if (curPoint.y > (coeffMatrix[Matrix.MTRANS_Y] + mImagePosRect.height())) {
                            curPoint.y = (coeffMatrix[Matrix.MTRANS_Y] + mImagePosRect.height());
                        }

                        cropPoint = new PointF(
                                (curPoint.x - coeffMatrix[Matrix.MTRANS_X]) / coeffMatrix[Matrix.MSCALE_X],
                                (curPoint.y - coeffMatrix[Matrix.MTRANS_Y]) / coeffMatrix[Matrix.MSCALE_Y]
                        );

                        // Once the stroke has 10 or more points and comes back within 3 px of its
                        // start, the screen copy snaps to the start point while the image copy
                        // keeps the real finger position.
                        if(comparePoint(mStartP, curPoint)) {
                            mCropPoints.add(cropPoint);
                            mDrawPoints.add(new PointF(mStartP.x, mStartP.y));
                        } else {
                            mCropPoints.add(cropPoint);
                            mDrawPoints.add(curPoint);
                        }

                        invalidate();

                        break;

                    case DRAG_QUAD_GUIDE:
                        // dx and dy are in image pixels, so the corner follows the finger at any
                        // scale.
                        mQuadCropPoints[mSelectedQuadGuideIdx].x += dx;
                        mQuadCropPoints[mSelectedQuadGuideIdx].y += dy;

                        // Keeps the corner mPaddingWidth and mPaddingHeight inside the image;
                        // width divided by scale recovers the intrinsic width, for example 1080 /
                        // 1.2 = 900.
                        if(mQuadCropPoints[mSelectedQuadGuideIdx].x < mPaddingWidth) {
                            mQuadCropPoints[mSelectedQuadGuideIdx].x = mPaddingWidth;
                        } else if(mQuadCropPoints[mSelectedQuadGuideIdx].x > mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X] - mPaddingWidth) {
                            mQuadCropPoints[mSelectedQuadGuideIdx].x = mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X] - mPaddingWidth;
                        }

                        if(mQuadCropPoints[mSelectedQuadGuideIdx].y < mPaddingHeight) {
                            mQuadCropPoints[mSelectedQuadGuideIdx].y = mPaddingHeight;
                        } else if(mQuadCropPoints[mSelectedQuadGuideIdx].y > mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y] - mPaddingHeight) {
                            mQuadCropPoints[mSelectedQuadGuideIdx].y = mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y] - mPaddingHeight;
                        }

                        // Re-projects the moved corner to screen space using the snapshot matrix.
                        mQuadDrawPoints[mSelectedQuadGuideIdx].x = coeffMatrix[Matrix.MTRANS_X] + mQuadCropPoints[mSelectedQuadGuideIdx].x * coeffMatrix[Matrix.MSCALE_X];
                        mQuadDrawPoints[mSelectedQuadGuideIdx].y = coeffMatrix[Matrix.MTRANS_Y] + mQuadCropPoints[mSelectedQuadGuideIdx].y * coeffMatrix[Matrix.MSCALE_Y];

                        // Moving the reference point makes the next event add only its own delta.
                        mStartP.set(curPoint.x, curPoint.y);

                        setQuadGuideRect();

                        invalidate();
                        break;
                }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if(mTouchMode == TOUCH_STATE.DRAG_IMAGE) {
                    // Shows mBaseMatrix, then tunes it and applies the clamped copy, so the image
                    // settles within the view's limits.
                    restore(mBaseMatrix);
                    matrixTuning(mBaseMatrix);
                    setImageMatrix(mCompMatrix);
                } else if(mTouchMode == TOUCH_STATE.DRAW_LASSO) {
                    // Same clamping as in ACTION_MOVE, applied to the lift point.
                    if (curPoint.x < coeffMatrix[Matrix.MTRANS_X]) {
                        curPoint.x = coeffMatrix[Matrix.MTRANS_X];
                    }
                    if (curPoint.y < coeffMatrix[Matrix.MTRANS_Y]) {
                        curPoint.y = coeffMatrix[Matrix.MTRANS_Y];
                    }
                    if (curPoint.x > (coeffMatrix[Matrix.MTRANS_X] + mImagePosRect.width())) {
                        curPoint.x = (coeffMatrix[Matrix.MTRANS_X] + mImagePosRect.width());
                    }
                    if (curPoint.y > (coeffMatrix[Matrix.MTRANS_Y] + mImagePosRect.height())) {
                        curPoint.y = (coeffMatrix[Matrix.MTRANS_Y] + mImagePosRect.height());
                    }
                    mLastP = curPoint;

                    // The start point is appended to both lists only when the lift point is not a
                    // match for the start point under comparePoint. The lasso then closes and
                    // mDrawRect becomes the bounding box.
                    if(!comparePoint(mStartP, curPoint)) {
                        cropPoint = new PointF(
                                (mStartP.x - coeffMatrix[Matrix.MTRANS_X]) / coeffMatrix[Matrix.MSCALE_X],
                                (mStartP.y - coeffMatrix[Matrix.MTRANS_Y]) / coeffMatrix[Matrix.MSCALE_Y]
                        );

                        mCropPoints.add(cropPoint);
                        mDrawPoints.add(new PointF(mStartP.x, mStartP.y));
                    }

                    // The screen bounding box of the closed stroke becomes mDrawRect.
                    setDrawRect();

                    mIsLassoCropping = false;

                    invalidate();
                } else if(mTouchMode == TOUCH_STATE.DRAG_QUAD_GUIDE) {
                    // Normalises the corner winding. Each pass of the body tests the sign of
                    // orientation for triangles (0,1,2), (0,2,3) and (0,1,3), and swaps one pair
                    // of corners unless (0,1,2) and (0,2,3) are both negative. For the default
                    // order top-left, top-right, bottom-right, bottom-left, both tests are
                    // positive, so corners 0 and 2 swap to give bottom-right, top-right, top-left,
                    // bottom-left. Both triangles are then negative, and later passes change
                    // nothing.
                    for(int i=0;i<4;i++) {
                        for(int j=0;j<4;j++) {
                            if(j == i) continue;
                            for (int k = 0; k < 4; k++) {
                                if(j == k || i == k) continue;
                                for(int m=0;m<4;m++) {
                                    if(j == m || i == m || k == m) continue;
                                    // Negative orientation means counterclockwise as seen on
                                    // screen, where y grows downward; see orientation.
                                    if(orientation(mQuadCropPoints[0], mQuadCropPoints[1], mQuadCropPoints[2]) < 0) {
                                        if(orientation(mQuadCropPoints[0], mQuadCropPoints[2], mQuadCropPoints[3]) < 0) {
                                            // order is correct
                                        }
                                        else if(orientation(mQuadCropPoints[0], mQuadCropPoints[1], mQuadCropPoints[3]) < 0) {
                                            PointF temp = mQuadCropPoints[3];
                                            mQuadCropPoints[3] = mQuadCropPoints[2];
                                            mQuadCropPoints[2] = temp;
                                        }
                                        else {
                                            PointF temp = mQuadCropPoints[0];
                                            mQuadCropPoints[0] = mQuadCropPoints[3];
                                            mQuadCropPoints[3] = temp;
                                        }
                                    }
                                    else if(orientation(mQuadCropPoints[0], mQuadCropPoints[2], mQuadCropPoints[3]) < 0) {
                                        if(orientation(mQuadCropPoints[0], mQuadCropPoints[1], mQuadCropPoints[3]) < 0) {
                                            PointF temp = mQuadCropPoints[1];
                                            mQuadCropPoints[1] = mQuadCropPoints[2];
                                            mQuadCropPoints[2] = temp;
                                        } else {
                                            PointF temp = mQuadCropPoints[0];
                                            mQuadCropPoints[0] = mQuadCropPoints[1];
                                            mQuadCropPoints[1] = temp;
                                        }
                                    }
                                    else {
                                        PointF temp = mQuadCropPoints[0];
                                        mQuadCropPoints[0] = mQuadCropPoints[2];
                                        mQuadCropPoints[2] = temp;
                                    }
                                }
                            }
                        }
                    }


                    // Picks the top-left corner: of the two corners with the smallest y, the one
                    // with the smaller x.
                    ArrayList<PointF> tempPointList = new ArrayList(Arrays.asList(mQuadCropPoints));
                    Collections.sort(tempPointList, yCoordComparator);
                    PointF min1 = null;
                    min1 = tempPointList.get(0).x < tempPointList.get(1).x ? tempPointList.get(0) : tempPointList.get(1);
                    int idxMin1 = 0;
                    for(int i=0;i<4;i++) {
                        // Finds that corner's index by value; the first corner with equal
                        // coordinates is taken.
                        if(mQuadCropPoints[i].x == min1.x && mQuadCropPoints[i].y == min1.y) {
                            idxMin1 = i;
                            break;
                        }
                    }

                    // reorder mQuadCropPoints starting from the top-left point
                    tempPointList = new ArrayList(Arrays.asList(mQuadCropPoints));
                    // Copies the corners out in reverse array order, starting at the top-left and
                    // wrapping from index 0 to 3, so a counterclockwise array comes out clockwise
                    // on screen. The snapshot list is needed because mQuadCropPoints is
                    // overwritten while it is read. From bottom-right, top-right, top-left,
                    // bottom-left, with top-left at index 2, this reads indices 2, 1, 0, 3 and
                    // gives top-left, top-right, bottom-right, bottom-left.
                    int idx = idxMin1;
                    for(int i=0;i<4;i++) {
                        if(idx < 0) {
                            idx = 3;
                        }
                        mQuadCropPoints[i] = tempPointList.get(idx);

                        // Each corner is also clamped back inside the padded image area, as in
                        // ACTION_MOVE.
                        if(mQuadCropPoints[i].x < mPaddingWidth) {
                            mQuadCropPoints[i].x = mPaddingWidth;
                        } else if(mQuadCropPoints[i].x > mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X] - mPaddingWidth) {
                            mQuadCropPoints[i].x = mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X] - mPaddingWidth;
                        }

                        if(mQuadCropPoints[i].y < mPaddingHeight) {
                            mQuadCropPoints[i].y = mPaddingHeight;
                        } else if(mQuadCropPoints[i].y > mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y] - mPaddingHeight) {
                            mQuadCropPoints[i].y = mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y] - mPaddingHeight;
                        }

                        idx--;
                    }


                    // All four screen corners are rebuilt because the reorder moved points between
                    // slots.
                    for(int i=0;i<4;i++) {
                        mQuadDrawPoints[i].x = coeffMatrix[Matrix.MTRANS_X] + mQuadCropPoints[i].x * coeffMatrix[Matrix.MSCALE_X];
                        mQuadDrawPoints[i].y = coeffMatrix[Matrix.MTRANS_Y] + mQuadCropPoints[i].y * coeffMatrix[Matrix.MSCALE_Y];
                    }

                    setQuadGuideRect();
                    invalidate();
                }

                // Every release, including a second finger lifting, ends the gesture.
                mTouchMode = TOUCH_STATE.NONE;
                break;
        }

        return true;
    }

    /**
     * Creates the three matrices and sets up the paints and padding; the other methods read them,
     * so it must run first. ScaleType.MATRIX makes the ImageView show whatever matrix
     * setImageMatrix passes.
     */
    private void init(Context context) {
        this.mContext = context;
        this.setScaleType(ScaleType.MATRIX);

        mBaseMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mCompMatrix = new Matrix();

        // Example: at densityDpi 480, 12 dp becomes 36 px and 2.25 dp becomes 6.75 px.
        mRegionBorderSize = convertDpToPixel(mContext, REGION_BORDER_SIZE);
        mRegionPaintBorderSize = convertDpToPixel(mContext, REGION_PAINT_BORDER_SIZE);

        // Paint style for guide border of crop region
        mInCropPaint.setAntiAlias(true);
        mInCropPaint.setDither(true);
        // A transparent stroke makes the rectangle outline invisible, so in the rectangle modes
        // only the darkened outside and the handles show.
        mInCropPaint.setColor(Color.TRANSPARENT);
        mInCropPaint.setStyle(Paint.Style.STROKE);
        mInCropPaint.setStrokeJoin(Paint.Join.ROUND);
        mInCropPaint.setStrokeCap(Paint.Cap.ROUND);
        mInCropPaint.setStrokeWidth(mRegionPaintBorderSize);
        mInCropPaint.setPathEffect(new DashPathEffect(new float[] {4,3}, 0));

        // Paint style for guide border of crop region (LASSO)
        mInCropLassoPaint.setAntiAlias(true);
        mInCropLassoPaint.setDither(true);
        mInCropLassoPaint.setColor(Color.WHITE);
        mInCropLassoPaint.setStyle(Paint.Style.STROKE);
        mInCropLassoPaint.setStrokeJoin(Paint.Join.ROUND);
        mInCropLassoPaint.setStrokeCap(Paint.Cap.ROUND);
        // This stroke width is a fixed 7 px and is not converted from dp.
        mInCropLassoPaint.setStrokeWidth(7.0f);
        mInCropLassoPaint.setPathEffect(new DashPathEffect(new float[] {4,3}, 0));

        // Paint style for outside of crop region
        mOutCropPaint.setAntiAlias(true);
        mOutCropPaint.setDither(true);
        // Black at alpha 200 of 255 darkens the image outside the crop shape.
        mOutCropPaint.setARGB(200, 0, 0, 0);

        // Paint style for guide handles of crop region
        mGuidePaint.setAntiAlias(true);
        mGuidePaint.setDither(true);
        mGuidePaint.setColor(Color.WHITE);
        mGuidePaint.setStyle(Paint.Style.FILL);

        // The padding reuses the border pixel size, but the quadrangle clamps compare it against
        // image-space coordinates.
        mPaddingWidth = (int)mRegionBorderSize;
        mPaddingHeight = (int)mRegionBorderSize;
    }

    public TOUCH_STATE getTouchState() {
        return mTouchMode;
    }

    public void setTouchState(TOUCH_STATE ts) {
        mTouchMode = ts;
    }

    public CROP_MODE getCropMode() {
        return mCropMode;
    }

    /**
     * Setting the current mode again does nothing, and quadPoints is then ignored. Switching modes
     * drops the previous shape first. RECT, RECT_ENTIRE and QUADRANGLE build their shape from
     * mImagePosRect at once, so the shape is empty before the image has been fitted. LASSO starts
     * with an empty bound that the first stroke sets.
     */
    public void setCropMode(CROP_MODE cm, PointF[] quadPoints) {
        if(mCropMode == cm) {
            return;
        }

        // resetCropMode also sets mCropMode to NONE; the new mode is assigned right after.
        if(mCropMode != CROP_MODE.NONE) {
            resetCropMode();
        }

        mCropMode = cm;

        if(mCropMode == CROP_MODE.RECT_ENTIRE) {
            addEntireRect();
        } else if(mCropMode == CROP_MODE.RECT) {
            addCropRect(null);
        } else if(mCropMode == CROP_MODE.LASSO) {
            addDrawRect();
        } else if(mCropMode == CROP_MODE.QUADRANGLE) {
            addQuadrangle(quadPoints);
        }
    }

    /**
     * Handle half-size in pixels, exposed to subclasses.
     */
    protected float getRegionBorderSize() {
        return mRegionBorderSize;
    }

    public Bitmap getEntireBitmap() {
        // Needs mDrawable to have been set by initImgPos or matrixTuning and to be a
        // BitmapDrawable; returns the bitmap that drawable holds.
        Bitmap bitmap = ((BitmapDrawable)mDrawable).getBitmap();
        return bitmap;
    }

    /**
     * Builds a new ARGB_8888 bitmap the size of the shape's image-space bounding box and copies
     * that part of the source into it; in mode NONE the box is the whole bitmap. For the lasso and
     * the quadrangle, pixels outside the polygon are then cleared to transparent.
     */
    public Bitmap getCroppedBitmap() {
        if(mDrawable == null) {
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable)mDrawable).getBitmap();
        if (bitmap == null) {
            return bitmap;
        }

        // Starts as the whole bitmap; each mode narrows it to its shape's rounded bounds.
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Path path = null;
        if(mCropMode == CROP_MODE.RECT || mCropMode == CROP_MODE.RECT_ENTIRE) {
            if(mCropRect != null) {
                mCropRect.round(srcRect);
            }
        } else if(mCropMode == CROP_MODE.LASSO) {
            if (mCropPoints != null && mCropPoints.size() > 0) {
                PointF point1 = null;
                path = new Path();
                // The cut path joins the crop points with straight lines. The first point gets a
                // moveTo and then a zero-length lineTo to itself.
                for (int i = 0; i < mCropPoints.size(); i++) {
                    point1 = mCropPoints.get(i);
                    if (i == 0) {
                        path.moveTo(point1.x, point1.y);
                    }

                    path.lineTo(point1.x, point1.y);
                }

                RectF rect = new RectF();
                path.computeBounds(rect, true);
                // The bounding box is rounded to whole pixels; for example, 10.4..99.6 becomes
                // 10..100.
                rect.round(srcRect);
            }
        } else if(mCropMode == CROP_MODE.QUADRANGLE) {
            if (mQuadCropPoints != null) {
                PointF point1 = null;
                path = new Path();
                for (int i = 0; i < 4; i++) {
                    point1 = mQuadCropPoints[i];
                    if (i == 0) {
                        path.moveTo(point1.x, point1.y);
                    }

                    path.lineTo(point1.x, point1.y);
                }

                RectF rect = new RectF();
                path.computeBounds(rect, true);
                rect.round(srcRect);
            }
        }

        int w = srcRect.width();
        int h = srcRect.height();

        // Bitmap.createBitmap throws IllegalArgumentException when the box rounds to zero width or
        // height.
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);

        Rect dstRect = new Rect(0, 0, w, h);
        resultCanvas.drawBitmap(bitmap, srcRect, dstRect, null);

        if(path != null) {
            // Shifts the path from source coordinates into the result bitmap, whose origin is
            // srcRect's top-left; with srcRect at (50, 30), the path moves by (-50, -30).
            int dx = dstRect.left - srcRect.left;
            int dy = dstRect.top - srcRect.top;
            path.offset(dx, dy);
            // Clipping to everything outside the path and clearing with PorterDuff CLEAR makes
            // those pixels fully transparent, while the inside keeps the copied image.
            resultCanvas.clipPath(path, Region.Op.DIFFERENCE);
            resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        }

        return resultBitmap;
    }

    public PointF[] getCroppedQuadPoints() {
        // Returns the array the view itself uses; its screen copy is refreshed from it on the next
        // matrixTuning.
        return mQuadCropPoints;
    }

    public RectF getCropRect() {
        // Image-space crop rectangle, set only in the rectangle modes; it is null otherwise and
        // after a mode change.
        return mCropRect;
    }

    /**
     * With null, places a rectangle one third of the image's size at image pixel (100, 100); for a
     * 900x600 image that is (100, 100)-(400, 300). The size comes from mImagePosRect divided by
     * the scale, so the image must already be fitted.
     */
    private void addCropRect(RectF theRect) {
        float tx = 100.0f;
        float left = tx;
        float width;
        float height;
        float top = tx;

        float[] coeffMatrix = new float[9];
        mBaseMatrix.getValues(coeffMatrix);

        if(theRect == null) {
            width = mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X] / 3;
            height = mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y] / 3;
        } else {
            width = theRect.width();
            height = theRect.height();

            left = theRect.left;
            top = theRect.top;
        }

        mCropRect = new RectF(left, top, left + width, top + height);
        // Screen copy: screen = translation + image * scale, the inverse of the conversion in
        // onTouchEvent.
        mDrawRect = new RectF(
                coeffMatrix[Matrix.MTRANS_X] + left * coeffMatrix[Matrix.MSCALE_X],
                coeffMatrix[Matrix.MTRANS_Y] + top * coeffMatrix[Matrix.MSCALE_Y],
                coeffMatrix[Matrix.MTRANS_X] + (left + width) * coeffMatrix[Matrix.MSCALE_X],
                coeffMatrix[Matrix.MTRANS_Y] + (top + height) * coeffMatrix[Matrix.MSCALE_Y]
        );

        setGuideRect();

        invalidate();
    }

    /**
     * Covers the whole image, from (0, 0) to the intrinsic size, recovered as on-screen size
     * divided by scale.
     */
    private void addEntireRect() {
        float tx = 0;
        float left = tx;
        float top = tx;
        float width;
        float height;

        float[] coeffMatrix = new float[9];
        mBaseMatrix.getValues(coeffMatrix);

        width = mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X];
        height = mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y];


        mCropRect = new RectF(left, top, left + width, top + height);
        mDrawRect = new RectF(
                coeffMatrix[Matrix.MTRANS_X] + left * coeffMatrix[Matrix.MSCALE_X],
                coeffMatrix[Matrix.MTRANS_Y] + top * coeffMatrix[Matrix.MSCALE_Y],
                coeffMatrix[Matrix.MTRANS_X] + (left + width) * coeffMatrix[Matrix.MSCALE_X],
                coeffMatrix[Matrix.MTRANS_Y] + (top + height) * coeffMatrix[Matrix.MSCALE_Y]
        );

        setGuideRect();

        invalidate();
    }

    private void addDrawRect() {
        // Placeholder bounds for LASSO; being non-null sends ACTION_DOWN into the lasso branch,
        // and setDrawRect replaces it when a stroke closes.
        mDrawRect = new RectF(-1,-1,-1,-1);
    }

    /**
     * With null, starts with a rectangle two thirds of the image's size, centred in it: for
     * 900x600 the corners are (150, 100), (750, 100), (750, 500), (150, 500), clockwise from the
     * top-left. A four-element array is copied into a new array that holds the caller's PointF
     * objects, so corner drags change those objects. An array of any other length is kept as
     * given, and the loop below reads its indices 0 to 3.
     */
    private void addQuadrangle(PointF[] quadCropPoints) {
        float left;
        float top;
        float width;
        float height;

        float[] coeffMatrix = new float[9];
        mBaseMatrix.getValues(coeffMatrix);

        if(quadCropPoints == null) {
            width = mImagePosRect.width() / coeffMatrix[Matrix.MSCALE_X];
            height = mImagePosRect.height() / coeffMatrix[Matrix.MSCALE_Y];

            left = width / 3 / 2;
            top = height / 3 / 2;

            mQuadCropPoints = new PointF[] {
                    new PointF(left, top),
                    new PointF(left + width/3 * 2, top),
                    new PointF(left + width/3 * 2, top + height/3 * 2),
                    new PointF(left, top + height/3 * 2)
            };
        } else {
            if(quadCropPoints.length == 4) {
                mQuadCropPoints = new PointF[]{
                        quadCropPoints[0],
                        quadCropPoints[1],
                        quadCropPoints[2],
                        quadCropPoints[3]
                };
            } else {
                mQuadCropPoints = quadCropPoints;
            }
        }

        mQuadDrawPoints = new PointF[4];
        for(int i=0;i<4;i++) {
            mQuadDrawPoints[i] = new PointF(
                    coeffMatrix[Matrix.MTRANS_X] + mQuadCropPoints[i].x * coeffMatrix[Matrix.MSCALE_X],
                    coeffMatrix[Matrix.MTRANS_Y] + mQuadCropPoints[i].y * coeffMatrix[Matrix.MSCALE_Y]
            );
        }

        setQuadGuideRect();

        invalidate();
    }

    /**
     * Drops every shape in both coordinate spaces and sets the mode to NONE.
     */
    private void resetCropMode() {
        mCropMode = CROP_MODE.NONE;

        mCropRect = null;
        mDrawRect = null;
        if(mCropPoints != null) {
            mCropPoints.clear();
            mCropPoints = null;
        }
        if(mDrawPoints != null) {
            mDrawPoints.clear();
            mDrawPoints = null;
        }
        if(mQuadCropPoints != null) {
            mQuadCropPoints = null;
        }
        if(mQuadDrawPoints != null) {
            mQuadDrawPoints = null;
        }

        invalidate();
    }

    /**
     * Fits the drawable inside the view with one uniform scale, centres it, records its screen
     * bounds in mImagePosRect, then tunes the matrix.
     */
    private void initImgPos() {
        mDrawable = getDrawable();

        if(mDrawable == null) return;

        float[] coeffMatrix = new float[9];
        mBaseMatrix.getValues(coeffMatrix);

        float w = getWidth();
        float h = getHeight();

        // Zero size means the view has not been laid out yet; onLayout calls this again later.
        if (w == 0 || h == 0) return;

        float dw = mDrawable.getIntrinsicWidth();
        float dh = mDrawable.getIntrinsicHeight();

        // Uniform scale that fits the whole image: a 1080x1920 view and a 900x600 image give
        // min(1.2, 3.2) = 1.2, so the image shows at 1080x720 with its top-left at (0, 600).
        coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = Math.min(w / dw, h / dh);
        dw = dw * coeffMatrix[Matrix.MSCALE_X];
        dh = dh * coeffMatrix[Matrix.MSCALE_Y];

        coeffMatrix[Matrix.MTRANS_X] = w / 2 - dw / 2;
        coeffMatrix[Matrix.MTRANS_Y] = h / 2 - dh / 2;

        mBaseMatrix.setValues(coeffMatrix);
        setImageMatrix(mBaseMatrix);

        mImagePosRect.set(
                coeffMatrix[Matrix.MTRANS_X],
                coeffMatrix[Matrix.MTRANS_Y],
                coeffMatrix[Matrix.MTRANS_X] + dw,
                coeffMatrix[Matrix.MTRANS_Y] + dh);

        // Tuning afterwards re-projects any existing shape onto the new fit.
        matrixTuning(mBaseMatrix);
    }

    private float spacing(MotionEvent event) {
        // Needs at least two pointers, as at ACTION_POINTER_DOWN.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Clamps baseMatrix in place, stores the result in mCompMatrix and re-projects every shape;
     * callers then show mCompMatrix. It keeps the image covering the view where it is larger,
     * rejects a scale over MAX_SCALE_FACT, and refits an image shown smaller than the view on both
     * sides. It also floors the scale at 1 for an image that fits at its own size, centres any
     * axis shorter than the view, and finally updates the screen copies.
     */
    private void matrixTuning(Matrix baseMatrix) {
        mDrawable = getDrawable();

        if(mDrawable == null) return;

        float width = getWidth();
        float height = getHeight();
        float dw = mDrawable.getIntrinsicWidth();
        float dh = mDrawable.getIntrinsicHeight();

        float[] coeffMatrix = new float[9];
        baseMatrix.getValues(coeffMatrix);
        float[] coeffCompMatrix = new float[9];
        mCompMatrix.getValues(coeffCompMatrix);

        // On-screen size at the current scale.
        float scaleW = coeffMatrix[Matrix.MSCALE_X] * dw;
        float scaleH = coeffMatrix[Matrix.MSCALE_Y] * dh;

        // Translation limits: the right or bottom edge may not pull inside the view, and the left
        // or top edge may not move past 0; axes shorter than the view are centred again further
        // down.
        if (coeffMatrix[Matrix.MTRANS_X] < (width - scaleW)) {
            coeffMatrix[Matrix.MTRANS_X] = (width - scaleW);
        }

        if (coeffMatrix[Matrix.MTRANS_Y] < (height - scaleH)) {
            coeffMatrix[Matrix.MTRANS_Y] = (height - scaleH);
        }

        if (coeffMatrix[Matrix.MTRANS_X] > 0) {
            coeffMatrix[Matrix.MTRANS_X] = 0;
        }

        if (coeffMatrix[Matrix.MTRANS_Y] > 0) {
            coeffMatrix[Matrix.MTRANS_Y] = 0;
        }

        // Reverts scale and translation to the last tuned values.
        if (coeffMatrix[Matrix.MSCALE_X] > MAX_SCALE_FACT || coeffMatrix[Matrix.MSCALE_Y] > MAX_SCALE_FACT) {
            coeffMatrix[Matrix.MSCALE_X] = coeffCompMatrix[Matrix.MSCALE_X];
            coeffMatrix[Matrix.MSCALE_Y] = coeffCompMatrix[Matrix.MSCALE_Y];
            coeffMatrix[Matrix.MTRANS_X] = coeffCompMatrix[Matrix.MTRANS_X];
            coeffMatrix[Matrix.MTRANS_Y] = coeffCompMatrix[Matrix.MTRANS_Y];
        }

        // Image larger than the view at its own size: if it is now shown smaller on both sides,
        // refit it to the view.
        if (dw > width || dh > height) {
            if (scaleW < width && scaleH < height) {
                // A portrait image (dw < dh) is fitted by height, any other by width; if the
                // fitted size, truncated to int, still overflows, the other side's ratio is used.
                // Example: 3000x2000 in a 1080x1920 view fits by width at 0.36, giving 1080x720.
                int big = (dw < dh ? HEIGHT : WIDTH);

                if (big == WIDTH) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = width / dw;
                }

                if (big == HEIGHT) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = height / dh;
                }

                // keep the fitted image inside the view
                float fittedW = (int) (coeffMatrix[Matrix.MSCALE_X] * dw);
                float fittedH = (int) (coeffMatrix[Matrix.MSCALE_Y] * dh);

                if (fittedW > width) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = width / dw;
                }

                if (fittedH > height) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = height / dh;
                }
            }
        } else {
            // Image that fits at its own size: the same refit applies when it is shown smaller on
            // both sides.
            if (scaleW < width && scaleH < height) {
                int big = (dw < dh ? HEIGHT : WIDTH);

                if (big == WIDTH) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = width / dw;
                }

                if (big == HEIGHT) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = height / dh;
                }

                // keep the fitted image inside the view
                float fittedW = (int) (coeffMatrix[Matrix.MSCALE_X] * dw);
                float fittedH = (int) (coeffMatrix[Matrix.MSCALE_Y] * dh);

                if (fittedW > width) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = width / dw;
                }

                if (fittedH > height) {
                    coeffMatrix[Matrix.MSCALE_X] = coeffMatrix[Matrix.MSCALE_Y] = height / dh;
                }
            } else {
                // Otherwise the scale never drops below 1. With 900x600 at 1.2 in a 1080x1920
                // view, scaleW equals the width, so this branch runs and 1.2 stays.
                if (coeffMatrix[Matrix.MSCALE_X] < 1) {
                    coeffMatrix[Matrix.MSCALE_X] = 1;
                }

                if (coeffMatrix[Matrix.MSCALE_Y] < 1) {
                    coeffMatrix[Matrix.MSCALE_Y] = 1;
                }
            }
        }

        // Recomputed because the scale may have changed above.
        scaleW = dw * coeffMatrix[Matrix.MSCALE_X];
        scaleH = dh * coeffMatrix[Matrix.MSCALE_Y];

        // Centres axes shorter than the view; in the example above, y becomes 960 - 360 = 600.
        if (scaleW < width) {
            coeffMatrix[Matrix.MTRANS_X] = (width / 2) - ((scaleW) / 2);
        }

        if (scaleH < height) {
            coeffMatrix[Matrix.MTRANS_Y] = (height / 2) - ((scaleH) / 2);
        }

        baseMatrix.setValues(coeffMatrix);
        mCompMatrix.set(baseMatrix);

        // Rectangle modes: the screen rect and its handles follow the new matrix.
        if(mCropRect != null) {
            mDrawRect.left = coeffMatrix[Matrix.MTRANS_X] + mCropRect.left * coeffMatrix[Matrix.MSCALE_X];
            mDrawRect.top = coeffMatrix[Matrix.MTRANS_Y] + mCropRect.top * coeffMatrix[Matrix.MSCALE_Y];
            mDrawRect.right = coeffMatrix[Matrix.MTRANS_X] + mCropRect.right * coeffMatrix[Matrix.MSCALE_X];
            mDrawRect.bottom = coeffMatrix[Matrix.MTRANS_Y] + mCropRect.bottom * coeffMatrix[Matrix.MSCALE_Y];

            setGuideRect();

            invalidate();
        }

        if(mCropPoints != null) {
            // Each screen point is rebuilt from its image twin at the same index, so the two lists
            // must keep equal length.
            for(int i=0;i<mDrawPoints.size();i++) {
                mDrawPoints.get(i).x = coeffMatrix[Matrix.MTRANS_X] + mCropPoints.get(i).x * coeffMatrix[Matrix.MSCALE_X];
                mDrawPoints.get(i).y = coeffMatrix[Matrix.MTRANS_Y] + mCropPoints.get(i).y * coeffMatrix[Matrix.MSCALE_Y];
            }

            setDrawRect();

            invalidate();
        }

        if(mQuadCropPoints != null) {
            // Quadrangle corners and their handles follow the new matrix.
            for(int i=0;i<4;i++) {
                mQuadDrawPoints[i].x = coeffMatrix[Matrix.MTRANS_X] + mQuadCropPoints[i].x * coeffMatrix[Matrix.MSCALE_X];
                mQuadDrawPoints[i].y = coeffMatrix[Matrix.MTRANS_Y] + mQuadCropPoints[i].y * coeffMatrix[Matrix.MSCALE_Y];
            }

            setQuadGuideRect();

            invalidate();
        }

        // Screen bounds of the shown image, read by onDraw and by the touch clamps.
        if(mImagePosRect != null) {
            mImagePosRect.set(
                    coeffMatrix[Matrix.MTRANS_X],
                    coeffMatrix[Matrix.MTRANS_Y],
                    coeffMatrix[Matrix.MTRANS_X] + scaleW,
                    coeffMatrix[Matrix.MTRANS_Y] + scaleH);
        }
    }

    private void restore(Matrix baseMatrix) {
        // Applies mBaseMatrix as the image matrix before the caller tunes it.
        setImageMatrix(mBaseMatrix);
    }

    /**
     * Writes the screen bounding box of mDrawPoints into mDrawRect, which must be non-null; with
     * no points the box becomes (0, 0, 0, 0).
     */
    private void setDrawRect() {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        PointF pt;

        for (int i = 0; i < mDrawPoints.size(); i++) {
            pt = mDrawPoints.get(i);

            if (i == 0) {
                left = pt.x;
                top = pt.y;
                right = pt.x;
                bottom = pt.y;
            } else {
                if (pt.x < left) left = pt.x;
                if (pt.x > right) right = pt.x;
                if (pt.y < top) top = pt.y;
                if (pt.y > bottom) bottom = pt.y;
            }
        }

        mDrawRect.set(left, top, right, bottom);
    }

    private void setQuadGuideRect() {
        // Builds a square of side 2 x mRegionBorderSize around each screen corner; it is rebuilt
        // whenever a corner moves.
        for(int i=0;i<4;i++) {
            mQuadGuideRects[i] = new RectF(
                    mQuadDrawPoints[i].x - mRegionBorderSize,
                    mQuadDrawPoints[i].y - mRegionBorderSize,
                    mQuadDrawPoints[i].x + mRegionBorderSize,
                    mQuadDrawPoints[i].y + mRegionBorderSize);
        }
    }

    /**
     * Set guide bounding rectangle for manipulating crop range
     */
    private void setGuideRect() {
        // Handles 0 to 2 sit on the top edge (left, middle, right), 3 and 4 at the middle of the
        // left and right edges, and 5 to 7 on the bottom edge; each is a square of side 2 x
        // mRegionBorderSize.
        mGuideRects[0] = new RectF(
                mDrawRect.left - mRegionBorderSize,
                mDrawRect.top - mRegionBorderSize,
                mDrawRect.left + mRegionBorderSize,
                mDrawRect.top + mRegionBorderSize
                );
        mGuideRects[1] = new RectF(
                mDrawRect.left + mDrawRect.width() / 2 - mRegionBorderSize,
                mDrawRect.top - mRegionBorderSize,
                mDrawRect.left + mDrawRect.width() / 2 + mRegionBorderSize,
                mDrawRect.top + mRegionBorderSize
        );
        mGuideRects[2] = new RectF(
                mDrawRect.right - mRegionBorderSize,
                mDrawRect.top - mRegionBorderSize,
                mDrawRect.right + mRegionBorderSize,
                mDrawRect.top + mRegionBorderSize
        );
        mGuideRects[3] = new RectF(
                mDrawRect.left - mRegionBorderSize,
                mDrawRect.top + mDrawRect.height() / 2 - mRegionBorderSize,
                mDrawRect.left + mRegionBorderSize,
                mDrawRect.top + mDrawRect.height() / 2 + mRegionBorderSize
        );
        mGuideRects[4] = new RectF(
                mDrawRect.right - mRegionBorderSize,
                mDrawRect.top + mDrawRect.height() / 2 - mRegionBorderSize,
                mDrawRect.right + mRegionBorderSize,
                mDrawRect.top + mDrawRect.height() / 2 + mRegionBorderSize
        );
        mGuideRects[5] = new RectF(
                mDrawRect.left - mRegionBorderSize,
                mDrawRect.bottom - mRegionBorderSize,
                mDrawRect.left + mRegionBorderSize,
                mDrawRect.bottom + mRegionBorderSize
        );
        mGuideRects[6] = new RectF(
                mDrawRect.left + mDrawRect.width() / 2 - mRegionBorderSize,
                mDrawRect.bottom - mRegionBorderSize,
                mDrawRect.left + mDrawRect.width() / 2 + mRegionBorderSize,
                mDrawRect.bottom + mRegionBorderSize
        );
        mGuideRects[7] = new RectF(
                mDrawRect.right - mRegionBorderSize,
                mDrawRect.bottom - mRegionBorderSize,
                mDrawRect.right + mRegionBorderSize,
                mDrawRect.bottom + mRegionBorderSize
        );
    }

    /*
     *  Convert density scale pixel value to pixel value
     */
    private float convertDpToPixel(Context context, float dpSize) {
        Resources r = context.getResources();
        // DENSITY_DEFAULT is 160 dpi, so 12 dp at 320 dpi gives 24 px.
        float px = dpSize * ((float)r.getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

    /*
     *  Convert pixel value to density scale pixel value
     */
    private float convertPixelsToDp(Context context, float pxSize) {
        Resources r = context.getResources();
        // Inverse of convertDpToPixel: 36 px at 480 dpi gives 12 dp.
        float dp = pxSize / (r.getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);

        return dp;
    }

    /*
     *  Checks whether srcPoint lies within 3px of targetPoint
     *  once the lasso has at least 10 points
     */
    private boolean comparePoint(PointF srcPoint, PointF targetPoint) {
        boolean result = false;
        int boundSize = 3;
        // The bounds are truncated to int and compared strictly, so for a target at (100.7, 50.2)
        // the source x must lie strictly between 97 and 103, and y strictly between 47 and 53.
        int x1 = (int)(targetPoint.x - boundSize);
        int y1 = (int)(targetPoint.y - boundSize);
        int x2 = (int)(targetPoint.x + boundSize);
        int y2 = (int)(targetPoint.y + boundSize);


        if ((x1 < srcPoint.x && srcPoint.x < x2) && (y1 < srcPoint.y && srcPoint.y < y2)) {
            // Below 10 crop points the result is always false, so the first moves of a stroke,
            // which are still near the start, are not taken as closing it; mCropPoints must be
            // non-null.
            result = mCropPoints.size() < 10 ? false : true;
        }

        return result;
    }

    /**
     * Z component of the cross product of two position vectors
     */
    private double crossProductZ(PointF a, PointF b)
    {
        return a.x * b.y - a.y * b.x;
    }

    /**
     * Twice the signed area of triangle a, b, c. Positive means clockwise as seen on screen, where
     * y grows downward: a (0, 0), b (1, 0), c (1, 1) goes right then down and gives 0 + 1 + 0 = 1.
     * Zero means the three points are collinear.
     */
    private double orientation(PointF a, PointF b, PointF c) {
        return crossProductZ(a, b) + crossProductZ(b, c) + crossProductZ(c, a);
    }
}
