/*
 * Draws a framing guide over a camera preview in one of three layouts (grid, centered lattice
 * brackets, or a full crosshair), with the stroke colored by a focus state. Callers change the
 * layout with setOverlayType and the focus state with drawFocus. Each drawFocus call stores the
 * state and requests a redraw, and onDraw rebuilds the whole picture from the current fields and
 * view size on every pass.
 */
package org.apache.cordova.focusleader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraOverlayView extends View {
	private static final String TAG = CameraOverlayView.class.getName();
	// Color definition variables
	private static final int frameColor = Color.argb(0xff, 0, 0, 0), maskColor = Color.argb(0x60, 0, 0, 0),
			foucsNomal = Color.argb(0xff, 0xff, 0xff, 0xff), foucsFail = Color.argb(0xff, 0xff, 0, 0),
			foucsSuccess = Color.argb(0xff, 0, 0xff, 0);

	private Paint paint;// Painting

	/**
	 * Defaults to 0, so the normal color is used until drawFocus is called; any value other than 1
	 * or 2 also draws normal.
	 */
	private int mType;// Focus box state: 0 normal, 1 success, 2 fail
	private int mOverlayType;// Type of coverage layer: grid, crossing, lattice

	public static int TYPE_GRID = 0;// Grid
	public static int TYPE_CROSS = 1;//Crosses
	public static int TYPE_LATTICE = 2;// Lattice

	/**
	 * Initialize defaults
	 */
	public void init() {
		paint = new Paint();
		mOverlayType = TYPE_LATTICE;
	}
	
	public CameraOverlayView(Context context) {
		super(context);
		init();
	}

	public CameraOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public void setOverlayType(int mOverlayType) {
		this.mOverlayType = mOverlayType;
	}

	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		// Draw focal frames and crosses separately according to different situations
		RectF frame;
		// wh is the shorter side, so grid cells stay square. For example, 800x1200 gives wh 800.
		int width = this.getWidth(), height = this.getHeight();
		int wh = (height > width) ? width : height;
		float h_w = wh * 1f;
		float h_h = wh * 1f;
		// Integer division happens before conversion to float, so odd sizes lose half a pixel.
		float margin_w_2 = width / 2, margin_h = height / 2;
		if (mType == 1) {
			paint.setColor(foucsSuccess);
		} else if (mType == 2) {
			paint.setColor(foucsFail);
		} else {
			paint.setColor(foucsNomal);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		if (this.mOverlayType == TYPE_GRID) {
			float cellWidth = h_w * 0.25f;// Width of table grid
			float cellHight = h_h * 0.25f;// Height of Table Grid
			float lineWidth = wh * 0.05f;// Line Width
			float safeWidth = cellWidth * 0.66f;//It stops drawing within this range from Border.
			float safeHeight = cellHight * 0.66f;
			// Starts the row index far enough below zero that rows begin at or just above the top
			// edge. With height 1200 and cell 200, xnum starts at -3 and rows fall at 0, 200 …
			// 1000.
			int xnum = (int) (margin_h / cellHight) * -1;
			float cell_y;
			while ((cell_y = margin_h + xnum * cellHight) < height) {
				// Skips rows within two thirds of a cell of either edge. With safeHeight 132, row
				// 0 is dropped and 200 through 1000 are drawn.
				if (cell_y > 0
				 && Math.abs(0 - cell_y) > safeHeight
				 && Math.abs(height - cell_y) > safeHeight) {
					canvas.drawLine(0 + lineWidth / 2, cell_y, width
							- lineWidth / 2, cell_y, paint);
				}
				xnum++;
			}

			int ynum = (int) (margin_w_2 / cellWidth) * -1;
			float cell_x;
			while ((cell_x = margin_w_2 + ynum * cellWidth) < width) {
				if (cell_x > 0 && Math.abs(0 - cell_x) > safeWidth
						&& Math.abs(width - cell_x) > safeWidth) {
					canvas.drawLine(cell_x, 0 + lineWidth / 2, cell_x, height
							- lineWidth / 2, paint);
				}
				ynum++;
			}

			// The border is inset by half a line width on each side. For 800x1200 with lineWidth
			// 40, it spans 20 to 780 horizontally and 20 to 1180 vertically.
			frame = myRect(margin_w_2, margin_h, width - lineWidth, height - lineWidth);
			canvas.drawRect(frame, paint);

		}else if (this.mOverlayType == TYPE_LATTICE) {
			paint.setStrokeWidth(3.0f);
			// The brackets mark a square whose half-side is a third of the width. For width 900,
			// the corners lie 300 px from the center, and each bracket arm is 50 px long.
			int w=width/3, length = 50;
	        final float left=margin_w_2-w;
	        final float top=margin_h-w;
	        final float right=margin_w_2+w;
	        final float bottom=margin_h+w;

			// center plus sign
			canvas.drawLine(margin_w_2-length/2, margin_h, margin_w_2+length/2, margin_h, paint);
			canvas.drawLine(margin_w_2, margin_h-length/2, margin_w_2, margin_h+length/2, paint);

			// corner brackets
			// top left
			canvas.drawLine(left, top, left+length, top, paint);
			canvas.drawLine(left, top, left, top+length, paint);

			// top right
			canvas.drawLine(right, top, right-length, top, paint);
			canvas.drawLine(right, top, right, top+length, paint);

			// bottom left
			canvas.drawLine(left, bottom, left+length, bottom, paint);
			canvas.drawLine(left, bottom, left, bottom-length, paint);

			// bottom right
			canvas.drawLine(right, bottom, right-length, bottom, paint);
			canvas.drawLine(right, bottom, right, bottom-length, paint);

		}else {
			// Any type other than grid or lattice draws two full-length lines through the view
			// center.
			canvas.drawLine(0, margin_h, width, margin_h, paint);
			canvas.drawLine(margin_w_2, 0, margin_w_2, height, paint);

		}

	}

	/**
	 * Drawing focus selection boxes.
	 *
	 * @param mType
	 *            0: normal box, 1: focus success box, 2: focus failed box.
	 */
	public void drawFocus(int mType) {
		this.mType = mType;
		// invalidate only schedules onDraw, so the new color appears on the next frame.
		this.invalidate();
	}

	/**
	 * Redraw the overlay
	 */
	public void drawCameraFrame() {
		this.invalidate();
	}

	/**
	 * Builds a rectangle from its center point and its full width and height.
	 */
	private RectF myRect(float x, float y, float w, float h) {
		final float w2 = w / 2;
		final float h2 = h / 2;
		return new RectF(x - w2, y - h2, x + w2, y + h2);
	}

}
