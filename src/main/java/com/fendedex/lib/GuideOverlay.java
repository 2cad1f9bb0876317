package com.fendedex.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Drawn over the camera preview: the area outside the detected paper in the detection-area colour,
 * and the paper's outline in the anchor colour. The anchor margin is the outline's thickness; 0
 * turns the outline off.
 */
public class GuideOverlay extends View
{
    private final Paint anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Path corners = new Path();
    private int anchorMarginXY = 4;
    private boolean hasCorners;

    public GuideOverlay(Context context)
    {
        super(context);
        anchorPaint.setStyle(Paint.Style.STROKE);
        anchorPaint.setColor(Color.GREEN);
        anchorPaint.setStrokeWidth(anchorMarginXY);
        maskPaint.setColor(0x80000000);
        corners.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public void setAnchorMarginXY(int margin, boolean redraw)
    {
        anchorMarginXY = margin;
        anchorPaint.setStrokeWidth(margin);
        if (redraw)
            invalidate();
    }

    public int getAnchorMarginXY()
    {
        return anchorMarginXY;
    }

    public void setAnchorColor(int color)
    {
        anchorPaint.setColor(color);
        invalidate();
    }

    public void setDetectionAreaColor(int color)
    {
        maskPaint.setColor(color);
        invalidate();
    }

    // Each point is an {x, y} pair; all zero means nothing was detected.
    public void updateCorners(int[] p1, int[] p2, int[] p3, int[] p4)
    {
        hasCorners = (p1[0] | p1[1] | p2[0] | p2[1] | p3[0] | p3[1] | p4[0] | p4[1]) != 0;
        corners.rewind();
        if (hasCorners)
        {
            corners.moveTo(p1[0], p1[1]);
            corners.lineTo(p2[0], p2[1]);
            corners.lineTo(p3[0], p3[1]);
            corners.lineTo(p4[0], p4[1]);
            corners.close();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!hasCorners)
            return;
        canvas.drawPath(corners, maskPaint);
        if (anchorMarginXY > 0)
        {
            corners.setFillType(Path.FillType.WINDING);
            canvas.drawPath(corners, anchorPaint);
            corners.setFillType(Path.FillType.INVERSE_WINDING);
        }
    }
}
